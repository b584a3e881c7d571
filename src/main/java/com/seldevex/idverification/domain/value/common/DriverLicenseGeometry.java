/*
 * Driver licence regions in millimetres, read through CardType: a card of 85.6 by 53.98, plus
 * masked and photo rectangles.
 */
package com.seldevex.idverification.domain.value.common;

public class DriverLicenseGeometry {
    // カード領域 [mm]
    public static final CardRect cardSize = new CardRect(0.0, 0.0, 85.6, 53.98);
    // マスク領域 [mm]
    public static final CardRect maskSize = new CardRect(12.06, 24.97, 40.48, 10.64);
    // 写真領域 [mm]
    public static final CardRect pictureSize = new CardRect(57.8, 15.04, 24.8, 30.0);
}
