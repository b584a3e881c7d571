/*
 * Output image format; JPEG, with id 0, is the only constant.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum ImageFormatType {
    JPEG(0),
    ;

    private final int id;

    ImageFormatType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
