package com.ixdadex.okao;

/**
 * An int the native methods write their output into.
 */
public class Int {

	private int value;

	public Int() {
		value = 0;
	}

	public int getIntValue() {
		return value;
	}

	public void setIntValue(int value) {
		this.value = value;
	}
}
