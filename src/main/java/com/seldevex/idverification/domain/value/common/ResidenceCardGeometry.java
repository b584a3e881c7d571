/*
 * Residence card regions in millimetres, read through CardType: a card of 85.6 by 54.0, an
 * all-zero mask rectangle and its own photo rectangle.
 */
package com.seldevex.idverification.domain.value.common;

public class ResidenceCardGeometry {
    // カード領域 [mm]
    public static final CardRect cardSize = new CardRect(0.0, 0.0, 85.6, 54.0);
    // マスク領域 [mm]
    public static final CardRect maskSize = new CardRect(0.0, 0.0, 0.0, 0.0);
    // 写真領域 [mm]
    public static final CardRect pictureSize = new CardRect(61.1, 16.0, 22.5, 29.0);
}
