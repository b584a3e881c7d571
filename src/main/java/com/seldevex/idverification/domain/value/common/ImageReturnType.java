/*
 * Pairs two string flags, cutout and masked, for each return option. NONE sets neither to "1",
 * WITH_MASK sets only masked, and NO_MASK sets only cutout; no constant sets both.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum ImageReturnType {
    NONE("0", "0"),
    WITH_MASK("0", "1"),
    NO_MASK("1", "0"),
    ;

    private final String cutout;
    private final String masked;

    ImageReturnType(String cutout, String masked) {
        this.cutout = cutout;
        this.masked = masked;
    }

    public String getCutout() {
        return cutout;
    }

    public String getMasked() {
        return masked;
    }
}
