/*
 * Gives a one-shot deadline measured with the wall clock.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

class TimeoutTimer {
    private long start_time = 0;
    private long end_time = 0;

    void start(long timeout) {
        // Once started, further calls are ignored.
        if(end_time != 0) {
            return;
        }

        start_time = System.currentTimeMillis();
        end_time = start_time + timeout;
    }

    boolean isExpired() {
        long now = System.currentTimeMillis();
        // Expired also before start, or when the clock moves backwards.
        return((now >= end_time) || (now < start_time));
    }
}
