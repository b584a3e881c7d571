/*
 * Default image width 4000 and height 3000, a 4:3 ratio, read through getValue.
 */
package com.seldevex.idverification.domain.value.common;

public enum DefaultImageSize {
    WIDTH(4000),
    HEIGHT(3000),
    ;

    private final int value;

    DefaultImageSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
