package com.seldevex.idverification.domain.value.common;

public enum ImageRotation {
    VERTICAL(0),
    RIGHT_SIDE(1),
    LEFT_SIDE(2);

    private final int code;

    ImageRotation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ImageRotation fromCode(int code) {
        switch (code) {
            case 0: return VERTICAL;
            case 1: return RIGHT_SIDE;
            case 3: return LEFT_SIDE;
            // Any code not matched above falls back to VERTICAL instead of throwing.
            default: return VERTICAL;
        }
    }
}
