/*
 * Base holding the native handle as a long, zero meaning none.
 */
package com.ixdadex.okao;

public class OkaoHandle {

	protected long okaoHandle = 0;

	public long getOkaoHandle() {
		return okaoHandle;
	}

}
