package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskManagerTest {
    private final AtomicInteger rounds = new AtomicInteger();

    /** One interval on the clock, then the rounds that ran on the manager's thread. */
    private int tick() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Thread.sleep(150);
        return rounds.get();
    }

    @Test
    public void roundsRunPauseSkipsThemStopEndsThem() throws Exception {
        ScheduleTaskManager manager = new ScheduleTaskManager(100);
        manager.addTask(rounds::incrementAndGet);
        manager.startTask();
        assertEquals(0, rounds.get());
        assertEquals(1, tick());
        assertEquals(2, tick());

        manager.setPause(true);
        assertEquals(2, tick());
        manager.setPause(false);
        assertEquals(3, tick());

        manager.stopTask();
        assertEquals(3, tick());
        assertEquals(3, tick());

        // a second start, or a start soon after a stop, keeps one round an interval
        manager.startTask();
        manager.startTask();
        assertEquals(4, tick());
        manager.stopTask();
        manager.startTask();
        assertEquals(5, tick());
        manager.release();
    }
}
