/*
 * Live-check kinds; BLINK, with id 0, is the only constant, and DetectionMode maps it to
 * LIVE_CHECK.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum LiveCheckType {
    BLINK(0),
    ;

    private final int id;

    LiveCheckType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
