/*
 * Provides touchpad data types: Position holds an x/y reading tagged with a device type whose rest
 * point depends on that type, and SwipeDataHelper groups several such positions with timing and
 * flag fields for one touch gesture. Each helper position is built with the helper's type and then
 * reset to that type's rest point.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

public class Utils {

    public static class Position {
        // support device
        public static final int G2_TYPE = 0;
        public static final int CV1_TYPE = 0;
        public static final int CV2_TYPE = 1;

        public int x = 0;
        public int y = 0;
        /**
         * -1 matches no type constant, so reset leaves such a position unchanged and isZeroValue
         * returns false.
         */
        int deviceType = -1;

        public Position(
            int positionX,
            int positionY,
            int type
        ) {
            x = positionX;
            y = positionY;
            deviceType = type;
        }

        public String toString() {
            return " " + x + " " + y;
        }

        /**
         * Compares coordinates only and ignores deviceType; taking a Position parameter, it
         * overloads rather than overrides Object.equals.
         */
        public boolean equals(Position p) {
            return ((p.x == x) && (p.y == y));
        }

        /**
         * True only at the rest point of the position's own type: type 1 at (128,128) is zero,
         * type 0 at (128,128) is not.
         */
        public boolean isZeroValue() {
            if (deviceType == G2_TYPE && x == 0 && y == 0) {
                return true;
            }
            if (deviceType == CV2_TYPE && x == 128 && y == 128) {
                return true;
            }
            return false;
        }

        public void reset() {
            if (deviceType == G2_TYPE) {
                x = 0;
                y = 0;
            } else if (deviceType == CV2_TYPE) {
                x = 128;
                y = 128;
            }
        }

        /**
         * Returns null when device types differ, so callers must check; otherwise type 1 (130,120)
         * minus (128,128) gives (2,-8).
         */
        public Position sub(Position p) {
            if (this.deviceType != p.deviceType) {
                return null;
            }
            return new Position(
                this.x - p.x,
                this.y - p.y,
                deviceType
            );
        }
    }

    public static class SwipeDataHelper {
        /**
         * Direction codes start at 1, so swipeDirectionState's initial and reset value 0 matches
         * none of them.
         */
        public static final int UP = 1;
        public static final int DOWN = 2;
        public static final int LEFT = 3;
        public static final int RIGHT = 4;

        public Position touchPosition;
        public boolean touchClock = false;                // touch state
        public long    startTime = 0;                     // touch start time
        public long    endTime   = 0;                     // touch end time
        public boolean isVertical = false;
        public boolean isHorizontal = false;
        public int type = 0;
        public Position touchDownPosition;
        public Position touchUpPosition;

        public boolean rockerState = false;                 //Rocker touch state

        public Position swipeData;

        public float rtime = 1.0f;

        public int swipeDirectionState = 0;

        public SwipeDataHelper(int type) {
            this.type = type;
            // These zeros are provisional; the reset calls below move each position to its type's
            // rest point, such as (128,128) for CV2_TYPE.
            touchPosition = new Position(
                0,
                0,
                type
            );
            touchDownPosition = new Position(
                0,
                0,
                type
            );
            touchUpPosition = new Position(
                0,
                0,
                type
            );
            swipeData       = new Position(
                0,
                0,
                type
            );
            touchPosition.reset();
            touchDownPosition.reset();
            touchUpPosition.reset();
            swipeData.reset();
        }
        /**
         * Returns every field but type to its starting value, so one helper can be reused across
         * gestures.
         */
        public void reset() {
            touchPosition.reset();
            touchDownPosition.reset();
            touchUpPosition.reset();
            swipeData.reset();
            startTime = 0;
            endTime = 0;
            isVertical = false;
            isHorizontal = false;
            touchClock = false;
            rockerState = false;
            swipeDirectionState = 0;
            rtime = 1.0f;
        }
        /**
         * Prints only swipeData's coordinates, not timing or flags.
         */
        public String toString() {
            return " " + swipeData.toString();
        }
    }
}
