/*
 * Which side of the card is photographed: FRONT 0, BACK 1, THICKNESS 2. The ids follow declaration
 * order, and DetectionMode maps each side to a mode.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum IdPhotoDirectionType {
    FRONT(0),
    BACK(1),
    THICKNESS(2),
    ;

    private final int id;

    IdPhotoDirectionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
