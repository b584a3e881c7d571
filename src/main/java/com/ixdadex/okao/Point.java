package com.ixdadex.okao;

/**
 * A point in image pixels, passed to and filled in by the native methods.
 */
public class Point {

	private int x;
	private int y;

	public Point() {
		x = 0;
		y = 0;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
