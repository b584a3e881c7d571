package com.ixdadex.okao;

/**
 * A rectangle in image pixels, passed to and filled in by the native methods.
 */
public class Rect {

	private int left;
	private int top;
	private int right;
	private int bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public String toString() {
		return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}
}
