package com.seldevex.idverification.domain.value.common;

/**
 * An area on a card in mm. The four values are passed to RectangleShapes.createRectangle as
 * x, y, width and height.
 */
public class CardRect {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public CardRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
