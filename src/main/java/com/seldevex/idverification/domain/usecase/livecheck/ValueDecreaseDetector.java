package com.seldevex.idverification.domain.usecase.livecheck;

class ValueDecreaseDetector {

    private int lastValue;

    ValueDecreaseDetector() {
        lastValue = -1;
    }

    /**
     * Reset detected values.
     */
    void reset() {
        lastValue = -1;
    }

    /**
     * Check if the value passed has decreased (compared to the previous value).
     *
     * @param value Value
     * @return true If value decreased, false if not
     */
    boolean isDecreasing(int value) {
        // Starting from -1, the first call after reset returns false for any value of -1 or more.
        int last = lastValue;
        lastValue = value;
        return value < last;
    }
}
