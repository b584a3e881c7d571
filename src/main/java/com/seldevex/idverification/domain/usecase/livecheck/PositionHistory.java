/*
 * Keeps up to the last 300 x and y positions and tells whether the newest one lies near the low
 * end of those seen. addSample appends pairs and trims the oldest entries, and reset empties both
 * lists. isWithinRange recomputes its bound from tolerancePercent on each call, so setTolerance
 * takes effect at the next check.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import java.util.LinkedList;

class PositionHistory {

    private LinkedList<Integer> xValues;
    private LinkedList<Integer> yValues;
    private int tolerancePercent = 0;

    PositionHistory() {
        xValues = new LinkedList<>();
        yValues = new LinkedList<>();
    }

    void setTolerance(int percent) {
        tolerancePercent = percent;
    }

    /**
     * Add new values to the history.
     */
    void addSample(Integer x, Integer y) {
        // A -1 in either coordinate skips the whole pair, so the two lists keep equal sizes.
        if (x == -1 || y == -1) {
            return;
        }

        xValues.addLast(x);
        yValues.addLast(y);

        if (xValues.size() > 300) {
            xValues.removeFirst();
        }
        if (yValues.size() > 300) {
            yValues.removeFirst();
        }
    }

    /**
     * Are recent x/y values within tolerance range?
     *
     * @return true if within range, false if out of range
     */
    boolean isWithinRange() {
        // An empty history counts as out of range.
        if (xValues.size() == 0 || yValues.size() == 0) {
            return false;
        }

        Integer lastX = xValues.getLast();
        Integer lastY = yValues.getLast();

        int xLower = Integer.MAX_VALUE;
        int yLower = Integer.MAX_VALUE;
        int xUpper = Integer.MIN_VALUE;
        int yUpper = Integer.MIN_VALUE;

        for (Integer x : xValues) {
            if (x > xUpper) {
                xUpper = x;
            }
            if (x < xLower) {
                xLower = x;
            }
        }
        for (Integer y : yValues) {
            if (y > yUpper) {
                yUpper = y;
            }
            if (y < yLower) {
                yLower = y;
            }
        }

        // The bound is the minimum plus tolerancePercent of the span. With x from 100 to 200 and
        // 50 percent the bound is 150, so a latest x of 160 fails. With 0 percent the latest value
        // must equal the minimum.
        xUpper = xLower + (xUpper - xLower) * tolerancePercent / 100;
        yUpper = yLower + (yUpper - yLower) * tolerancePercent / 100;

        // No lower bound is checked, because the latest value is part of the history and cannot be
        // below its minimum.
        return !(lastX > xUpper || lastY > yUpper);
    }

    /**
     * Reset history.
     */
    void reset() {
        xValues.clear();
        yValues.clear();
    }

}
