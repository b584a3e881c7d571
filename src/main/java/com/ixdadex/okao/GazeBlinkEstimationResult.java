/*
 * Wraps the native result handle that gaze-blink estimation fills. It is created through
 * GB_CreateResultHandle, which returns null when native creation gives zero. The eye-close-ratio
 * and gaze-direction getters read it back into Int out-parameters and return a status code.
 */
package com.ixdadex.okao;

public final class GazeBlinkEstimationResult extends OkaoHandle {
	static {
		System.loadLibrary("eOkaoGb");
	}

	private GazeBlinkEstimationResult() {

	}

	private native long CreateResultHandle();

	public static GazeBlinkEstimationResult GB_CreateResultHandle() {
		GazeBlinkEstimationResult OkaoGbResultObject = new GazeBlinkEstimationResult();

		OkaoGbResultObject.okaoHandle = OkaoGbResultObject.CreateResultHandle();

		if (OkaoGbResultObject.okaoHandle == 0) {
			OkaoGbResultObject = null;
		}

		return OkaoGbResultObject;
	}

	private native int GB_DeleteResultHandle(long hResult);

	public int GB_DeleteResultHandle() {
		int ret = OkaoErrorCodes.OKAO_ERR_NOHANDLE;

		// Zeroing the handle makes repeat deletes return OKAO_ERR_NOHANDLE.
		if (okaoHandle != 0) {
			ret = GB_DeleteResultHandle(okaoHandle);
			okaoHandle = 0;
		}

		return ret;
	}

	private native int GB_GetEyeCloseRatio(long hResult, Int pnEyeCloseRatio, Int plStatus);

	public int GB_GetEyeCloseRatio(Int pnEyeCloseRatio, Int plStatus) {
		// Getters pass the handle as is, even when deletion has set it to zero.
		long hResult = okaoHandle;
		return GB_GetEyeCloseRatio(hResult, pnEyeCloseRatio, plStatus);
	}

	private native int GB_GetGazeDirection(long hResult, Int plDirection, Int plStatus);

	public int GB_GetGazeDirection(Int plDirection, Int plStatus) {
		long hResult = okaoHandle;
		return GB_GetGazeDirection(hResult, plDirection, plStatus);
	}
}
