package com.ixdadex.okao;

/**
 * A long the native methods read and write back (CommonV6.CreateHandleMemory). Shadows
 * java.lang.Long inside this package.
 */
public class Long {

	private long value;

	public Long(long value) {
		this.value = value;
	}

	public long getLongValue() {
		return value;
	}
}
