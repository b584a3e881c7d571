/*
 * Lists the supported identity cards, each with a string id. Each getter routes to the matching
 * geometry class and returns its shared static millimetre rectangle for the whole card, the masked
 * area or the photo area, rather than a new instance.
 */
package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

@Keep
public enum CardType {
    DRIVER_LICENSE("0"),
    MY_NUMBER_CARD("1"),
    RESIDENCE_CARD("2"),
    ;

    private final String id;

    /**
     * The id is the string form used outside the enum: "0", "1" or "2".
     */
    CardType(String id) {
        this.id = id;
    }

    public CardRect getCardSize() {
        switch (this){
            case DRIVER_LICENSE:
                return DriverLicenseGeometry.cardSize;
            case MY_NUMBER_CARD:
                return MyNumberCardGeometry.cardSize;
            case RESIDENCE_CARD:
                return ResidenceCardGeometry.cardSize;
            default:
                // Reached only if a constant is added without a case here; the other two getters
                // behave the same way.
                throw new IllegalStateException();
        }
    }

    public String getId() {
        return id;
    }

    /**
     * For MY_NUMBER_CARD and RESIDENCE_CARD, all four values of the returned rectangle are 0.0.
     */
    public CardRect getMaskSize() {
        switch (this){
            case DRIVER_LICENSE:
                return DriverLicenseGeometry.maskSize;
            case MY_NUMBER_CARD:
                return MyNumberCardGeometry.maskSize;
            case RESIDENCE_CARD:
                return ResidenceCardGeometry.maskSize;
            default:
                throw new IllegalStateException();
        }
    }

    public CardRect getPictureSize() {
        switch (this){
            case DRIVER_LICENSE:
                return DriverLicenseGeometry.pictureSize;
            case MY_NUMBER_CARD:
                return MyNumberCardGeometry.pictureSize;
            case RESIDENCE_CARD:
                return ResidenceCardGeometry.pictureSize;
            default:
                throw new IllegalStateException();
        }
    }
}
