/*
 * Wraps a native gaze and blink estimator from the eOkaoGb library, referenced by a long handle.
 * Instances come only from GB_CreateHandle, which returns null if the native side gives a zero
 * handle. Estimation takes raw image bytes or an Image handle and writes into a
 * GazeBlinkEstimationResult handle. Facial points arrive either as arrays or from a
 * FacePartsDetectionResult.
 */
package com.ixdadex.okao;

public final class GazeBlinkEstimation extends OkaoHandle {
	static {
		// Loads the library when the class initializes, so the native methods are bound before any
		// call.
		System.loadLibrary("eOkaoGb");
	}

	private GazeBlinkEstimation() {

	}

	private native long CreateHandle();

	public static GazeBlinkEstimation GB_CreateHandle() {
		GazeBlinkEstimation OkaoGbObject = new GazeBlinkEstimation();

		OkaoGbObject.okaoHandle = OkaoGbObject.CreateHandle();

		if (OkaoGbObject.okaoHandle == 0) {
			OkaoGbObject = null;
		}

		return OkaoGbObject;
	}

	private native int GB_DeleteHandle(long handle);

	public int GB_DeleteHandle() {
		int ret = OkaoErrorCodes.OKAO_ERR_NOHANDLE;

		// Zeroing after delete makes a second call return OKAO_ERR_NOHANDLE rather than reuse the
		// freed handle.
		if (okaoHandle != 0) {
			ret = GB_DeleteHandle(okaoHandle);
			okaoHandle = 0;
		}

		return ret;
	}

	private native int GB_Estimate(long handle, byte[] imbyData, int lWidth, int lHeight, long hResult);

	public int GB_Estimate(byte[] imbyData, int lWidth, int lHeight, GazeBlinkEstimationResult cResult) {
		long handle = okaoHandle;
		long hResult;

		// A null result object returns OKAO_ERR_NOHANDLE without reaching native code; the same
		// check guards GB_SetPointFromHandle.
		if (cResult != null) {
			hResult = cResult.getOkaoHandle();
		} else {
			return OkaoErrorCodes.OKAO_ERR_NOHANDLE;
		}

		return GB_Estimate(handle, imbyData, lWidth, lHeight, hResult);
	}
	
	private native int GB_EstimateFromImgHandle(long handle, long hImage, long hResult);
	
	public int GB_EstimateFromImgHandle(long hImage, GazeBlinkEstimationResult cResult) {
		long handle = okaoHandle;
		long hResult;
		
		if (cResult != null) {
			hResult = cResult.getOkaoHandle();
		} else {
			return OkaoErrorCodes.OKAO_ERR_NOHANDLE;
		}

		return GB_EstimateFromImgHandle(handle, hImage, hResult);
	}

	private native int GB_SetPoint(long handle, int nPtPoint_Kind, Point[] pptPoint, int[] pnDetectionInfo, int lWidth, int lHeight);
	
	/**
	 * Passes the handle as is, with no zero check.
	 */
	public int GB_SetPoint(int nPtPoint_Kind, Point[] pptPoint, int[] pnDetectionInfo, int lWidth, int lHeight) {
		return GB_SetPoint(okaoHandle, nPtPoint_Kind, pptPoint, pnDetectionInfo, lWidth, lHeight);
	}

	public int GB_SetPointFromHandle(FacePartsDetectionResult cFacePartsDetectionResult) {
		long hFacePartsdetectionResult;
		
		if(cFacePartsDetectionResult != null) {
			hFacePartsdetectionResult = cFacePartsDetectionResult.getOkaoHandle();
		}
		else {
			return OkaoErrorCodes.OKAO_ERR_NOHANDLE;
		}
		
		return GB_SetPointFromHandle(okaoHandle, hFacePartsdetectionResult);
	}
	
	private native int GB_SetPointFromHandle(long handle, long hFacePartsdetectionResult);

	public static native int GB_GetVersion(Int piVersion, Int piRevision);
}
