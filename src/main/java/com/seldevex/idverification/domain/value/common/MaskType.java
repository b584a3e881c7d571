/*
 * Plain ON/OFF switch with no id, kept by name under code shrinking.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum MaskType {
    ON,
    OFF;
}
