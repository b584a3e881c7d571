/*
 * Upper image limits of 5000 for width and 5000 for height, read through getValue.
 */
package com.seldevex.idverification.domain.value.common;

public enum MaxImageSize {
    WIDTH(5000),
    HEIGHT(5000),
    ;

    private final int value;

    MaxImageSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
