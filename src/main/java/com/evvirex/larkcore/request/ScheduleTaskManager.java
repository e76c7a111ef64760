/*
 * Runs a list of Runnables repeatedly on its own background thread, one round per interval.
 * startTask schedules mRound, which runs each task in order unless paused and then posts itself
 * again. stopTask and release end the chain.
 */
package com.evvirex.larkcore.request;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTaskManager {
    /**
     * Only a default. The constructor always replaces mIntervalMs with its argument.
     */
    public static int SCHEDULE_TIME_SECOND_MS = 1000;

    private static String TAG = "Request Manager";
    private boolean mTaskStarted = false;
    private boolean mPause = false;
    private int mIntervalMs = SCHEDULE_TIME_SECOND_MS;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private List<Runnable> mTaskList;

    public ScheduleTaskManager(int intervalMs) {
        mHandlerThread = new HandlerThread("ScheduleTaskManager");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mTaskList = new ArrayList<>();
        mIntervalMs = intervalMs;
    }

    public void clearTask() {
        mTaskList.clear();
    }

    public void addTask(Runnable runnable) {
        mTaskList.add(runnable);
    }

    /**
     * The first round runs one interval after this call, not at once. Removing the pending round
     * first stops repeated calls from starting a second chain.
     */
    public void startTask() {
        mTaskStarted = true;
        mPause = false;
        if (mHandlerThread.isAlive()) {
            mHandler.removeCallbacks(mRound);
            runTask();
        }
    }

    /**
     * Drops the pending round, so no round runs after this.
     */
    public void stopTask() {
        mTaskStarted = false;
        mPause = false;
        mHandler.removeCallbacks(mRound);
    }

    public void release() {
        stopTask();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    /**
     * One round; the same instance each time, so that removeCallbacks finds the pending one.
     */
    private final Runnable mRound = () -> {
        if (!mPause) {
            for (Runnable runnable : mTaskList) {
                runnable.run();
            }
        }
        // Posting again after the tasks makes the period the interval plus the run time. With 1000
        // ms and 300 ms of work, rounds start about 1300 ms apart.
        runTask();
    };

    private void runTask() {
        if (!mTaskStarted) {
            return;
        }
        mHandler.postDelayed(mRound, mIntervalMs);
    }
}
