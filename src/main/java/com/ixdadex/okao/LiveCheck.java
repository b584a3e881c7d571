package com.ixdadex.okao;

/**
 * Wraps one native live-check handle created from a face-detection handle. Frames are fed one at a
 * time through a PreventImpostor_ call matching the image format, and the verdict comes back in
 * pnStatus.
 */
public final class LiveCheck extends OkaoHandle {

	/**
	 * These are the values the PreventImpostor_ calls write to pnStatus. STATUS_ERROR is the only
	 * negative one.
	 */
	public static final int STATUS_CONFIRMING			= 0;
	public static final int STATUS_NOTIMPOSTOR			= 1;
	public static final int STATUS_IMPOSTOR				= 2;
	public static final int STATUS_ERROR				= -1;

	/**
	 * Feature-point kind indices. PTPOINT_KIND_MAX (12) is one past the last index,
	 * PTPOINT_MOUTH_UP (11).
	 */
	public static final int PTPOINT_LEFT_EYE			= 0;
	public static final int PTPOINT_RIGHT_EYE			= 1;
	public static final int PTPOINT_MOUTH				= 2;

	public static final int PTPOINT_LEFT_EYE_IN			= 3;
	public static final int PTPOINT_LEFT_EYE_OUT		= 4;
	public static final int PTPOINT_RIGHT_EYE_IN		= 5;
	public static final int PTPOINT_RIGHT_EYE_OUT		= 6;
	public static final int PTPOINT_MOUTH_LEFT			= 7;
	public static final int PTPOINT_MOUTH_RIGHT			= 8;
	public static final int PTPOINT_NOSE_LEFT			= 9;
	public static final int PTPOINT_NOSE_RIGHT			= 10;
	public static final int PTPOINT_MOUTH_UP			= 11;

	public static final int PTPOINT_KIND_MAX			= 12;
	
	/**
	 * Accepted by SetInputImageInfo and reported back by GetInputImageInfo.
	 */
	public static final int FRAMERATE_LOW				= 0;
	public static final int FRAMERATE_MIDDLE			= 1;
	public static final int FRAMERATE_HIGH				= 2;

	static {
		System.loadLibrary("eOkaoLc");
	}
	
	private LiveCheck() {
		
	}
	
	private native int ClearHandle(long hLCT );
	
	/**
	 * Live Check をクリアします.<BR>
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int ClearHandle() {
		return ClearHandle(okaoHandle);
	}
	
	private native long CreateHandleNative(long hFD);
	
	/**
	 * Unlike the other factories, this never returns null. A failed native create leaves
	 * okaoHandle at 0, so check getOkaoHandle() before use.
	 */
	public static LiveCheck CreateHandle(long hFD) {
		LiveCheck liveCheckObj = new LiveCheck();
		// hFD is passed straight to native code, and no Java object here keeps a reference to it.
		liveCheckObj.okaoHandle = liveCheckObj.CreateHandleNative(hFD);
		return liveCheckObj;
	}
	private native int SetInputImageInfo(long hLCT, int ilFrameRate );
	
	/**
	 * 連続処理の入力画像設定を行います.<BR>
	 * @param lFrameRate			[I] 入力画像のフレームレート(FRAMERATE_LOW/_MIDDLE/_HIGH)
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int SetInputImageInfo(int lFrameRate) {
		return SetInputImageInfo(okaoHandle, lFrameRate);
	}
	
	/**
	 * hImage is the value from Image.getImageHandle(). The image format must match the variant
	 * being called.
	 */
	private native int PreventImpostor_GRAY(long hLCT, long hImage, int ilRotateType, Int pnStatus);
	
	/**
	 * 白黒画像での連続処理を行います.(顔検出付き)<BR>
	 * @param hImage				[I] 画像データのハンドル
	 * @param ilRotateType			[I] 画像の回転角度
	 * @param pnStatus				[O] 判定結果 : STATUS_CONFIRMING/STATUS_NOTIMPOSTOR/STATUS_IMPOSTOR/STATUS_ERROR
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int PreventImpostor_GRAY(long hImage, int ilRotateType, Int pnStatus) {
		return PreventImpostor_GRAY(okaoHandle, hImage, ilRotateType, pnStatus);
	}
	
	private native int PreventImpostor_YUV420FP(long hLCT, long hImage, int ilRotateType, Int pnStatus);
	
	/** 
	 * YUV420FPの画像での連続処理を行います.(顔検出付き)<BR>
	 * @param hImage				[I] 画像データのハンドル
	 * @param ilRotateType			[I] 画像の回転角度
	 * @param pnStatus				[O] 判定結果 : STATUS_CONFIRMING/STATUS_NOTIMPOSTOR/STATUS_IMPOSTOR/STATUS_ERROR
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int PreventImpostor_YUV420FP(long hImage, int ilRotateType, Int pnStatus) {
		return PreventImpostor_YUV420FP(okaoHandle, hImage, ilRotateType, pnStatus);
	}
	
	private native int PreventImpostor_YUV420SP(long hLCT, long hImage, int ilRotateType, Int pnStatus);
	
	/** 
	 * YUV420SPの画像での連続処理を行います.(顔検出付き)<BR>
	 * @param hImage				[I] 画像データのハンドル
	 * @param ilRotateType			[I] 画像の回転角度
	 * @param pnStatus				[O] 判定結果 : STATUS_CONFIRMING/STATUS_NOTIMPOSTOR/STATUS_IMPOSTOR/STATUS_ERROR
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int PreventImpostor_YUV420SP(long hImage, int ilRotateType, Int pnStatus) {
		return PreventImpostor_YUV420SP(okaoHandle, hImage, ilRotateType, pnStatus);
	}
	
	private native int PreventImpostor_YUV422(long hLCT, long hImage, int ilRotateType, Int pnStatus);
	
	/**
	 * YUV422(YUYV)の画像での連続処理を行います.(顔検出付き)<BR>
	 * @param hImage				[I] 画像データのハンドル
	 * @param ilRotateType			[I] 画像の回転角度
	 * @param pnStatus				[O] 判定結果 : STATUS_CONFIRMING/STATUS_NOTIMPOSTOR/STATUS_IMPOSTOR/STATUS_ERROR
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int PreventImpostor_YUV422(long hImage, int ilRotateType, Int pnStatus) {
		return PreventImpostor_YUV422(okaoHandle, hImage, ilRotateType, pnStatus);
	}
	private native int SetTryCount(long hLCT, int ilTryCount);
	
	/**
	 * 連続処理の解析回数を設定します.<BR>
	 * @param lTryCount				[I] 解析回数
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int SetTryCount(int lTryCount) {
		return SetTryCount(okaoHandle, lTryCount);
	}
	
	/**
	 * pptPoint and pnDetectionInfo are each expected to hold nPtPoint_Kind entries, per the
	 * parameter docs.
	 */
	private native int SetFaceCondition(long hLCT, int ilPtPoint_Kind, Point[] pptPoint, int[] pnDetectionInfo, int ilAverage_Y, int ilFaceSize, int ilFaceWidth, int ilFaceHeight);
	
	/**
	 * 静止画の連続処理を行う場合の顔検出に必要なパラメータを設定します.<BR>
	 * @param nPtPoint_Kind			[I] 顔の特徴点数
	 * @param pptPoint				[I] 顔の特徴点座標
	 * @param pnDetectionInfo		[I] 各特徴点の検出状態
	 * @param lAverage_Y			[I] 顔の明るさ
	 * @param lFaceSize				[I] 顔のサイズ
	 * @param lFaceWidth			[I] 顔の幅
	 * @param lFaceHeight			[I] 顔の高さ
	 * @return	エラーコード : OKAO_NORMAL, OKAO_ERR_..
	 */
	public int SetFaceCondition(int nPtPoint_Kind, Point[] pptPoint, int[] pnDetectionInfo, int lAverage_Y, int lFaceSize, int lFaceWidth, int lFaceHeight) {
		return SetFaceCondition(okaoHandle, nPtPoint_Kind, pptPoint, pnDetectionInfo, lAverage_Y, lFaceSize, lFaceWidth, lFaceHeight);
	}
	
	private native int DeleteHandle(long hLCT );
	
	/**
	 * Live Checkハンドルを解放します.
	 * @return エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int DeleteHandle() {
		int ret = OkaoErrorCodes.OKAO_ERR_NOHANDLE;
		
		if ( okaoHandle != 0 ) {
			ret = DeleteHandle( okaoHandle );
			// Zeroing makes a second call return OKAO_ERR_NOHANDLE without reaching native code.
			okaoHandle = 0;
		}

		return ret;
	}
	
	private native int GetInputImageInfo(long hLCT, Int plFrameRate );
	
	/**
	 * 連続処理の入力画像FPS設定を取得します.<BR>
	 * @param plFrameRate			[O] 入力画像のフレームレート(FRAMERATE_LOW/_MIDDLE/_HIGH)
	 * @return	エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int GetInputImageInfo(Int plFrameRate) {
		return GetInputImageInfo(okaoHandle, plFrameRate);
	}
	
	private native int GetTryCount(long hLCT, Int plTryCount);
	
	/**
	 * 連続処理の解析回数を取得します.<BR>
	 * @param plTryCount			[O] 解析回数
	 * @return	エラーコード : OKAO_NORMAL, OKAO_ERR_...
	 */
	public int GetTryCount(Int plTryCount) {
		return GetTryCount(okaoHandle, plTryCount);
	}
	/**
	 * Static, so it can be called before any handle exists.
	 */
	public static native int GetVersion(Int pnVersion, Int pnRevision);
}
