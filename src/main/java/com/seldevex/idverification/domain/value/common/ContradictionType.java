/*
 * On/off flag that getId turns into "1" for ON and "0" for OFF.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum ContradictionType {
    ON("1"),
    OFF("0"),
    ;

    private final String id;

    ContradictionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
