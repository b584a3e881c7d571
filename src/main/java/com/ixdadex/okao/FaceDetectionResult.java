/*
 * Owns one native result buffer whose handle FaceDetection's Detect_* methods receive.
 * CreateResultHandle allocates it, and GetResultCount reports how many entries it holds.
 * GetResultInfo and GetRawResultInfo copy one entry into a caller-supplied DetectionInfo, and
 * DeleteResultHandle frees the buffer and resets the handle to 0.
 */
package com.ixdadex.okao;

//--------------------------------------------------------------------------
//!
//! 顔検出 統合ライブラリ用結果格納用ハンドルラッパークラス
//!
//--------------------------------------------------------------------------
public final class FaceDetectionResult extends OkaoHandle {

	private native long CreateResultHandleNative(long memHandle);
	private native int DeleteResultHandle(long faceDetResultHandle);
	private native int GetResultCount(long faceDetResultHandle, Int resultCount);
	private native int GetResultInfo(long faceDetResultHandle,int face,DetectionInfo detectionInfo);
	private native int GetRawResultInfo(long faceDetResultHandle,int face,DetectionInfo detectionInfo);
	
	private FaceDetectionResult() {
		super();
	}
	
    //--------------------------------------------------------------------------
    //!
    //!  結果ハンドルの生成を行います。
    //!
    //!  @param[in]   memHandle      (pointer  ) memory handle of this function
    //!
    //!  @return                顔検出結果ハンドル
    //!
    //---------------------------------------------------------------------------
    public static FaceDetectionResult CreateResultHandle(long memHandle) {
    	FaceDetectionResult handle = new FaceDetectionResult();
    	// The native value is stored as returned; if it is 0, DeleteResultHandle later returns -7.
    	handle.okaoHandle = handle.CreateResultHandleNative(memHandle);
    	return handle;
    }
	
    //--------------------------------------------------------------------------
    //!
    //!  顔検出結果ハンドルに割り当てられたメモリの解放等を行います。
    //!
    //!  @return              実行結果のエラーステータスを返します。
    //!                       ハンドルが無い場合は -7 を返します。
    //!
    //---------------------------------------------------------------------------
    public int DeleteResultHandle() {
		int result;
		if (okaoHandle != 0) {
			result = DeleteResultHandle(okaoHandle);
			// Zeroing after the release stops a second call from freeing the same native value;
			// that call returns -7 instead.
			okaoHandle = 0;
		} else {
			result = -7;
		}
		return result;
    }

    //--------------------------------------------------------------------------
    //!
    //!  顔検出数を取得します。
    //!
    //!  @param[out] pCount       (Int ) 顔検出数
    //!
    //!  @return              実行結果のエラーステータスを返します。
    //!
    //---------------------------------------------------------------------------
    public int GetResultCount(Int pCount)
    {
    	return GetResultCount(okaoHandle, pCount);
    }

    //--------------------------------------------------------------------------
    //!
    //!  各顔の検出情報を取得します。
    //!
    //!  @param[in]  face             (int ) face number
    //!  @param[out] pDetectionInfo  (DetectionInfo) 顔情報格納先
    //!
    //!  @return              実行結果のエラーステータスを返します。
    //!
    //---------------------------------------------------------------------------
    public int GetResultInfo(final int face, DetectionInfo pDetectionInfo)
    {
    	// Call GetResultCount first to learn how many entries exist; which face numbers are valid
    	// is decided by the native side.
    	return GetResultInfo(okaoHandle, face, pDetectionInfo );
    }

    //--------------------------------------------------------------------------
    //!
    //!  各顔の生の検出情報を取得します。
    //!
    //!  @param[in]  face             (int ) face number
    //!  @param[out] pDetectionInfo  (DetectionInfo) 顔情報格納先
    //!
    //!  @return              実行結果のエラーステータスを返します。
    //!
    //---------------------------------------------------------------------------
    public int GetRawResultInfo(final int face, DetectionInfo pDetectionInfo)
    {
    	// This takes the same arguments as GetResultInfo but calls a separate native entry for the
    	// raw form of the entry.
    	return GetRawResultInfo(okaoHandle, face, pDetectionInfo );
    }
    
	  // ロード
	static {
		  // This loads the same library as FaceDetection; whichever class initializes first
		  // performs the load, and the later call is ignored.
		  System.loadLibrary("eOkaoDt");
	}

}
