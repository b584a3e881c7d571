/*
 * ON/OFF switch with no id string, unlike the other on/off enums here; @Keep keeps its names.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum ProgressType {
    ON,
    OFF;
}
