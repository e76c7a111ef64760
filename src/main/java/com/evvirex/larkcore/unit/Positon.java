/*
 * Holds an integer point x, y with a second pair rx, ry and two scale factors.
 * getScaledAbsPosition maps a point from a space of size sw by sh into one of size maxX by maxY
 * and records the factors it used, which the getScaled methods apply with rounding. A point at -1,
 * -1 marks an invalid position.
 */
package com.evvirex.larkcore.unit;

/**
 * 坐标类
 */

public class Positon {

    /**
     * rx and ry stay 0 and both scales stay 1 unless set, so for a two-argument position each
     * getScaled method returns the raw value.
     */
    private int x, y, rx = 0, ry = 0;
    private float scaleX = 1, scaleY = 1;

    /**
     * For x = 100, maxX = 1920 and sw = 960, scaleX is 2 and the stored x is 200; getScaledX on
     * the result multiplies again, giving 400. The int cast truncates, and sw or sh of zero makes
     * the factor infinite.
     */
    public static Positon getScaledAbsPosition(Positon absPos, float maxX, float maxY, float sw, float sh) {
        final float scaleX = maxX / sw;
        final float scaleY = maxY / sh;
        final int x = (int) (absPos.getX() * scaleX);
        final int y = (int) (absPos.getY() * scaleY);
        final int rx = (int) (absPos.getRx() * scaleX);
        final int ry = (int) (absPos.getRy() * scaleY);
        final Positon positon = new Positon(x, y, rx, ry);
        positon.setScale(scaleX, scaleY);
        return positon;
    }

    public static Positon createInValidPosition() {
        return new Positon(-1, -1);
    }

    public Positon(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Positon(int x, int y, int rx, int ry) {
        this.x = x;
        this.y = y;
        this.rx = rx;
        this.ry = ry;
    }

    public int getX() {
        return x;
    }

    public int getScaledX() {
        return Math.round(x * scaleX);
    }

    public int getY() {
        return y;
    }

    public int getScaledY() {
        return Math.round(y * scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public int getRx() {
        return rx;
    }

    public int getRy() {
        return ry;
    }

    public int getScaledRx() {
        return Math.round(rx * scaleX);
    }

    public int getScaledRy() {
        return Math.round(ry * scaleY);
    }

    /**
     * Only x and y are checked; rx and ry play no part.
     */
    public boolean isValid() {
        return x>=0 && y>=0;
    }
}
