/*
 * Estimates a frame rate by counting tick calls in one-second windows of wall-clock time. getFps
 * returns the count of the last window that closed, and reset starts a new window with a zero
 * rate.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

class FrameRateCounter {

    private int lastFps;
    private int frameCount;
    private long windowEnd;

    FrameRateCounter() {
        lastFps = 0;
        frameCount = 0;
        windowEnd = 0;
    }

    /**
     * Count a captured image frame.
     */
    void tick() {
        frameCount++;
        long now = System.currentTimeMillis();
        // The tick that closes a window is counted in it. Because windowEnd starts at zero, the
        // first tick after construction reports 1 unless reset has set a real window.
        if (now > windowEnd) {
            lastFps = frameCount;
            frameCount = 0;
            windowEnd = now + 1000;
        }
    }

    /**
     * Get captured image frame rate.
     *
     * @return FPS
     */
    int getFps() {
        return lastFps;
    }

    /**
     * Reset FPS counter.
     */
    void reset() {
        lastFps = 0;
        frameCount = 0;
        windowEnd = System.currentTimeMillis() + 1000;
    }

}
