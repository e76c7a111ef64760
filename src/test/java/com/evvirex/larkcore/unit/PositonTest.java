/*
 * Checks how Positon scales a point and its r values from one size into another, and how validity
 * is reported.
 */
package com.evvirex.larkcore.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PositonTest {

    @Test
    public void scalesToTheTargetSpace() {
        // The factors are 1920/960=2 for x and 1080/720=1.5 for y. So x goes 100 to 200, y 50 to
        // 75 and rx 7 to 14, while ry is 9×1.5. The scaled getters then apply the factor again,
        // for example x 200×2=400.
        Positon scaled = Positon.getScaledAbsPosition(new Positon(100, 50, 7, 9), 1920, 1080, 960, 720);
        assertEquals(200, scaled.getX());
        assertEquals(75, scaled.getY());
        assertEquals(14, scaled.getRx());
        assertEquals(13, scaled.getRy());    // 13.5 truncated
        assertEquals(2f, scaled.getScaleX(), 0);
        assertEquals(400, scaled.getScaledX());
        assertEquals(20, scaled.getScaledRy()); // 13 * 1.5 = 19.5 rounded
        assertTrue(scaled.isValid());
        assertFalse(Positon.createInValidPosition().isValid());
    }
}
