package com.ixdadex.okao;

/**
 * 顔器官検出クラス.
 * 顔器官検出を行うためのAPIを定義しています。
 */
public final class FacePartsDetection extends OkaoHandle
{
	//! 顔特徴点ポイント指定
	public static final int PT_POINT_LEFT_EYE 			= 0;						///< 左目
	/**
	 * Point indices 0 to 11 are consecutive. KIND_MAX (12) is one past the last, so it works as a
	 * loop bound or per-point array length.
	 */
	public static final int PT_POINT_RIGHT_EYE 			= 1;						///< 右目
	public static final int PT_POINT_MOUTH 				= 2;						///< 口の中心
	public static final int PT_POINT_LEFT_EYE_IN 		= 3;						///< 左目頭
	public static final int PT_POINT_LEFT_EYE_OUT 		= 4;						///< 左目尻
	public static final int PT_POINT_RIGHT_EYE_IN 		= 5;						///< 右目頭
	public static final int PT_POINT_RIGHT_EYE_OUT 		= 6;						///< 右目尻
	public static final int PT_POINT_MOUTH_LEFT 		= 7;						///< 口の左端
	public static final int PT_POINT_MOUTH_RIGHT 		= 8;						///< 口の右端
	public static final int PT_POINT_NOSE_LEFT 			= 9;						///< 鼻の左端
	public static final int PT_POINT_NOSE_RIGHT 		= 10;						///< 鼻の右端
	public static final int PT_POINT_MOUTH_UP 			= 11;						///< 口の上端
	public static final int PT_POINT_KIND_MAX 			= 12;						///< ポイント種類数
	/**
	 * -1 lies outside 0 to 11, so it cannot be mistaken for a point index.
	 */
	public static final int FEATURE_NO_POINT			 = -1;						///< データなし	

	//! 顔特徴点動作モード
	public static final int PT_MODE_DEFAULT 			= 0;						///< 通常の処理モード
	public static final int PT_MODE_FAST 				= 1;						///< 高速処理モード
	public static final int PT_MODE_SUPER_FAST 			= 2;						///< 超高速処理モード

	// 顔特徴点confパラメータ
	public static final int PT_MODE_CONF_DEFAULT 		= 0;						///< 顔特徴点信頼度を読み出すモード
	/**
	 * These share the values 0 and 1 with PT_CONF_USE and PT_CONF_NOUSE, so either pair compiles
	 * where the other is meant.
	 */
	public static final int PT_MODE_CONF_NOUSE 			= 1;						///< 顔特徴点信頼度を読み出さないモード

	// 顔特徴点信頼度機能正否
	public static final int PT_CONF_USE 				= 0;						///< 顔特徴点信頼度機能を使う
	public static final int PT_CONF_NOUSE 				= 1;						///< 顔特徴点信頼度機能を使わない

	//! 方向ラベル
	public static final int PT_POSE_UNKNOWN 			= 0;						///< Yaw角不明
	public static final int PT_POSE_HEAD 				= -180;						///< 頭部Yaw角
	public static final int PT_POSE_LF_PROFILE 			= -90;						///< 左横顔Yaw角
	public static final int PT_POSE_LH_PROFILE 			= -45;						///< 左斜顔Yaw角
	public static final int PT_POSE_FRONT 				= 0;						///< 正面顔Yaw角
	public static final int PT_POSE_RH_PROFILE 			= 45;						///< 右斜顔Yaw角
	public static final int PT_POSE_RF_PROFILE 			= 90;						///< 右横顔Yaw角

	//! DTバージョン
	public static final int DTVERSION_UNKNOWN 			= 0;						///< 不正値 
	/**
	 * IP versions are 10100 and above, and SOFT versions 600 and below. The two families never
	 * overlap, so the value alone shows which one it is.
	 */
	public static final int DTVERSION_IP_V1 			= 10100;
	public static final int DTVERSION_IP_V2 			= 10200;
	public static final int DTVERSION_IP_V3 			= 10300;
	public static final int DTVERSION_SOFT_V3 			= 300;
	public static final int DTVERSION_SOFT_V4 			= 400;
	public static final int DTVERSION_SOFT_V5 			= 500;
	public static final int DTVERSION_SOFT_V6 			= 600;

    /**
     * Names and parameter types are bound to symbols in eOkaoPt, so renaming or retyping one gives
     * UnsatisfiedLinkError on first use.
     */
    private native long CreateHandleNative(final long memHandle);
    private native int DetectPoint_GRAY(long faceDetHandle, final long pImgHandle, int faceIdx, long pFaceResultHandle);
    private native int DetectPoint_YUV420SP(long faceDetHandle, final long pImgHandle, int faceIdx, long pFaceResultHandle);
    private native int DetectPoint_YUV420FP(long faceDetHandle, final long pImgHandle, int faceIdx, long pFaceResultHandle);
    private native int DetectPoint_YUV422(long faceDetHandle, final long pImgHandle, int faceIdx, long pFaceResultHandle);
	private native int SetPosition(long faceDetHandle, Point lefteye, Point righteye, Point mouth, Point optionPoint, int size, int mode);
	private native int SetPositionFromHandle(long faceDetHandle, long fdResultHandle, int faceIdx);
	private native int SetPositionIP(long faceDetHandle,int degree, int size, int mode, int leftX, int leftY, int rightX, int rightY );
	private native int SetMode( long faceDetHandle, int Mode );
	private native int GetMode( long faceDetHandle, Int Mode );
	private native int SetConfMode( long faceDetHandle, int ConfMode );
	private native int GetConfMode( long faceDetHandle, Int ConfMode );
	private native int DeleteHandle(long faceDetHandle);

	private FacePartsDetection() {
		super();
	}


	/**
	 * インスタンス生成のための唯一のメソッド.
	 *
	 */
	public static FacePartsDetection CreateHandle(final long pMemHandle) {

		FacePartsDetection handle = new FacePartsDetection();
    	// The native result is stored unchecked. A zero handle still yields an object, and its
    	// DeleteHandle returns -7.
    	handle.okaoHandle = handle.CreateHandleNative(pMemHandle);
    	return handle;
	}


	public int DetectPoint_GRAY(final long pImgHandle, int faceIdx, FacePartsDetectionResult pResultHandle)
	{
		// A null pResultHandle throws NullPointerException before the native call. faceIdx is
		// passed through unchecked.
		return DetectPoint_GRAY(okaoHandle, pImgHandle, faceIdx, pResultHandle.getOkaoHandle());
	}

	public int DetectPoint_YUV420SP(final long pImgHandle, int faceIdx, FacePartsDetectionResult pResultHandle)
	{
		// Argument handling is the same as DetectPoint_GRAY; only the native entry point differs.
		return DetectPoint_YUV420SP(okaoHandle, pImgHandle, faceIdx, pResultHandle.getOkaoHandle());
	}

	public int DetectPoint_YUV420FP(final long pImgHandle, int faceIdx, FacePartsDetectionResult pResultHandle)
	{
		return DetectPoint_YUV420FP(okaoHandle, pImgHandle, faceIdx, pResultHandle.getOkaoHandle());
	}

	public int DetectPoint_YUV422(final long pImgHandle, int faceIdx, FacePartsDetectionResult pResultHandle)
	{
		return DetectPoint_YUV422(okaoHandle, pImgHandle, faceIdx, pResultHandle.getOkaoHandle());
	}

    public int DeleteHandle() {
		int result;
		// Clearing the field makes a repeated DeleteHandle return -7 instead of freeing the same
		// native handle twice.
		if (okaoHandle != 0) {
			result = DeleteHandle(okaoHandle);
			okaoHandle = 0;
		} else {
			result = -7;
		}
		return result;
    }

	//--------------------------------------------------------------------------
	//!
	//!  顔周辺情報と顔方向を設定する。
	//!
	//!  @param lefteye   	        (I) (Point) 左目座標 
	//!  @param righteye     		(I) (Point) 右目座標
	//!  @param mouth      			(I) (Point) 口中心座標
	//!  @param optionPoint     	(I) (Point) 追加の座標
	//!  @param size				(I) (int  ) サイズ
	//!  @param mode				(I) (int  ) 顔の向きラベル(PT_POSE_*)
	//!
	//!  @return              実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
    public int SetPosition(Point lefteye, Point righteye, Point mouth, Point optionPoint, int size, int mode)
	{
		// mode takes a PT_POSE_* label. Because PT_POSE_UNKNOWN and PT_POSE_FRONT are both 0,
		// passing 0 cannot choose between them.
		return SetPosition(okaoHandle, lefteye, righteye, mouth, optionPoint, size, mode);
	}
	    
	//--------------------------------------------------------------------------
	//!
	//!  顔検出結果から顔周辺情報と顔方向を設定する。
	//!
	//!  @return              実行結果のエラーステータスを返します。
	//!                       結果ハンドルが null の場合は -7 を返します。
	//!
	//---------------------------------------------------------------------------
    public int SetPositionFromHandle(FaceDetectionResult pDetResultHandle, int faceidx)
	{
    	// A null result object returns -7, the code the delete methods use for a missing handle.
    	// The DetectPoint methods throw NullPointerException in the same case.
    	if( pDetResultHandle == null ) {
    		return -7;
    	} else {
    		return SetPositionFromHandle(okaoHandle, pDetResultHandle.getOkaoHandle(), faceidx);
    	}

	}
	    
	//--------------------------------------------------------------------------
	//!
	//!  顔周辺情報と顔方向を設定する。
	//!
	//!  @param degree   	        (I) (int) 角度 
	//!  @param size      			(I) (int) サイズ
	//!  @param mode     			(I) (int) 向きラベル
	//!  @param leftX				(I) (int) 左目のX座標
	//!	 @param leftY				(I) (int) 左目のY座標
	//!	 @param rightX				(I) (int) 右目のX座標
	//!	 @param rightY				(I) (int) 右目のY座標
	//!
	//!  @return              実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int SetPositionIP(int degree, int size, int mode, int leftX, int leftY, int rightX, int rightY )
	{
		// Eye coordinates are separate ints, left eye before right, X before Y. Swapping any pair
		// changes the position silently.
		return SetPositionIP( okaoHandle, degree, size, mode, leftX, leftY, rightX, rightY );
	}

	//--------------------------------------------------------------------------
	//!
	//! @brief      顔特徴点動作モードを指定します。
	//! 
	//!  @param[in]  e_mode    (int ) 顔特徴点動作モード
	//!                                PT_MODE_DEFAULT    通常処理  <br>
	//!                                PT_MODE_FAST       高速処理  <br>
	//!                                PT_MODE_SUPER_FAST 超高速処理  <br>
	//!
	//!  @return      エラーステータス
	//!
	//---------------------------------------------------------------------------
	public int SetMode(int e_mode)
	{
		return SetMode(okaoHandle, e_mode);
	}
	
	//! @brief      顔特徴点動作モードを取得します。
	//!
	//!  @param[out]  e_mode   (Int ) 顔特徴点動作モード
	//!                                PT_MODE_DEFAULT    通常処理  <br>
	//!                                PT_MODE_FAST       高速処理  <br>
	//!                                PT_MODE_SUPER_FAST 超高速処理  <br>
	//!
	//!  @return      エラーステータス
	//!
	//---------------------------------------------------------------------------
	public int GetMode(Int e_mode)
	{
		return GetMode(okaoHandle, e_mode);
	}
	
	//--------------------------------------------------------------------------
	//!
	//!  顔特徴点検出の信頼度読み出しの機能をセットします.<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int SetConfMode(int ConfMode)
	{
		// ConfMode takes the PT_MODE_CONF_* values shown in GetConfMode.
		return SetConfMode(okaoHandle, ConfMode);
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔特徴点検出の信頼度読み出しの機能のモードを取得します<br>
	//! 
	//!  @param[out]  ConfMode  (Int ) 顔特徴点信頼度検出機能モード
	//!                                PT_MODE_CONF_DEFAULT  信頼度を読み出す  <br>
	//!                                PT_MODE_CONF_NOUSE    信頼度を読み出さない  <br>
	//!
	//!  @return      エラーステータス
	//!
	//---------------------------------------------------------------------------
	public int GetConfMode(Int ConfMode)
	{
		return GetConfMode( okaoHandle, ConfMode );
	}

    //--------------------------------------------------------------------------
    //!
    //! @brief      バージョンを取得する。
    //!
    //!  @param majorVersion       (Int) メジャーバージョン
    //!  @param minorVersion       (Int) マイナーバージョン
    //!
    //---------------------------------------------------------------------------
	public static native int GetVersion( Int majorVersion, Int minorVersion );

	  // ロード
	static {
		  // This is a different library from the detection classes; only FacePartsDetectionResult
		  // loads it as well.
		  System.loadLibrary("eOkaoPt");
	}
}
