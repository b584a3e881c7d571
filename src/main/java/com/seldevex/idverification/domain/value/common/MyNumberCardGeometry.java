/*
 * My Number card regions in millimetres, read through CardType: a card of 85.6 by 54.0, an
 * all-zero mask rectangle and a photo rectangle.
 */
package com.seldevex.idverification.domain.value.common;

public class MyNumberCardGeometry {
    // カード領域 [mm]
    public static final CardRect cardSize = new CardRect(0.0, 0.0, 85.6, 54.0);
    // マスク領域 [mm]
    public static final CardRect maskSize = new CardRect(0.0, 0.0, 0.0, 0.0);
    // 写真領域 [mm]
    public static final CardRect pictureSize = new CardRect(3.0, 18.5, 22.0, 27.0);
}
