/*
 * Mutable int width and height, built from two ints or from an android.util.Size; the public
 * fields stay writable after construction.
 */
package com.seldevex.idverification.domain.usecase.utility;

import android.util.Size;

public class IntSize {
    public int width = 0;
    public int height = 0;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public IntSize(Size size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }
}
