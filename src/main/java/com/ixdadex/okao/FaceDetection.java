/*
 * Wraps a native detector behind one Java object per detector handle. CreateHandle allocates the
 * native detector and stores the returned value in the inherited okaoHandle field. Every other
 * public instance method passes that value as the first argument to a private native overload of
 * the same name, and DeleteHandle releases it and resets the field to 0. Setters and getters tune
 * the detector before or between Detect_* calls; getters take caller-supplied Int or Rect objects
 * as output holders, and each wrapper returns the native status code unchanged. A Detect_* call
 * hands the native side the handle of a FaceDetectionResult, which the caller then reads through
 * that class.
 */
package com.ixdadex.okao;

//--------------------------------------------------------------------------
//!
//!  顔検出統合ライブラリ用ラッパークラス
//!
//--------------------------------------------------------------------------
public final class FaceDetection extends OkaoHandle {

	//! 検出物体タイプ
	public static final int OBJ_TYPE_UNKNOWN	= 0x000000; //!< 検出物体タイプ：未知
	/**
	 * Apart from OBJ_TYPE_UNKNOWN, which is 0 and sets no bit, each type is a single bit: FACE is
	 * bit 16, DOG bit 19, CAT bit 20, EYE bit 21, PALM bit 22 and FIST bit 23. A value built with
	 * bitwise OR therefore keeps these types apart.
	 */
	public static final int OBJ_TYPE_FACE		= 0x010000; //!< 検出物体タイプ：顔
	public static final int OBJ_TYPE_CAT		= 0x100000; //!< 検出物体タイプ：猫
	public static final int OBJ_TYPE_DOG		= 0x080000; //!< 検出物体タイプ：犬
	public static final int OBJ_TYPE_EYE		= 0x200000; //!< 検出物体タイプ：目
	public static final int OBJ_TYPE_PALM		= 0x400000; //!< 検出物体タイプ：手のひら
	public static final int OBJ_TYPE_FIST		= 0x800000; //!< 検出物体タイプ：握りこぶし

	/**
	 * OBJ_TYPE_HUMAN (bit 17) and OBJ_TYPE_OBJECT (bit 18) fill the two bits between FACE and DOG,
	 * so bits 16 through 23 are all in use.
	 */
	public static final int OBJ_TYPE_HUMAN		= 0x020000;	//!< 検出物体タイプ：上半身
	public static final int OBJ_TYPE_OBJECT 	= 0x040000;	//!< 検出物体タイプ：物体
	/**
	 * OBJ_TYPE_HAND has the same value as OBJ_TYPE_PALM, so a value carrying bit 22 cannot tell
	 * the two names apart, and a comparison against either constant matches both.
	 */
	public static final int OBJ_TYPE_HAND		= 0x400000;	//!< 検出物体タイプ：手

	//! 検出モード
	public static final int DETECTION_MODE_DEFAULT	= 0;	//!< デフォルト
	/**
	 * Detection modes are enumerated values, not bit flags, and go in as the motion argument of
	 * CreateHandle. DETECTION_MODE_MOVIE_A jumps to 16 instead of continuing after 5.
	 */
	public static final int DETECTION_MODE_MOTION1	= 1;	//!< モーション１
	public static final int DETECTION_MODE_MOTION2	= 2;	//!< モーション２
	public static final int DETECTION_MODE_MOTION3	= 3;	//!< モーション３
	/**
	 * These two names are spelled DETECTON, without the second I, and references must use that
	 * exact spelling.
	 */
	public static final int DETECTON_MODE_STILL		= 4;	//!< 静止画顔検出
	public static final int DETECTON_MODE_MOVIE		= 5;	//!< 動画顔検出
	public static final int DETECTION_MODE_MOVIE_A	= 16;	//!< 動画顔検出(A)

	//! 検出密度
	public static final int DENSITY_LOWEST	= 50;	//!< 検出密度：最低
	/**
	 * Densities run from 50 to 200, with DENSITY_NORMAL at 100. They feed the searchDensity
	 * argument of CreateHandle and of SetSearchDensity.
	 */
	public static final int DENSITY_LOW		= 75;	//!< 検出密度：低
	public static final int DENSITY_NORMAL  = 100;	//!< 検出密度：標準
	public static final int DENSITY_HIGH	= 150;	//!< 検出密度：高
	public static final int DENSITY_HIGHEST	= 200;	//!< 検出密度：最高

	//! 角度に対する設定
	public static final int ROLL_ANGLE_NONE	= 0x000000; //!< 非対応
	/**
	 * Each ROLL_ANGLE_n sets bit n in the low 12 bits and the same bit again 12 places higher. For
	 * example, ROLL_ANGLE_3 = 0x008008 = bit 3 | bit 15. In every roll constant the two 12-bit
	 * halves mirror each other, so masks can be combined with OR.
	 */
	public static final int ROLL_ANGLE_0	= 0x001001;
	public static final int ROLL_ANGLE_1	= 0x002002;
	public static final int ROLL_ANGLE_2	= 0x004004;
	public static final int ROLL_ANGLE_3	= 0x008008;
	public static final int ROLL_ANGLE_4	= 0x010010;
	public static final int ROLL_ANGLE_5	= 0x020020;
	public static final int ROLL_ANGLE_6	= 0x040040;
	public static final int ROLL_ANGLE_7	= 0x080080;
	public static final int ROLL_ANGLE_8	= 0x100100;
	public static final int ROLL_ANGLE_9	= 0x200200;
	public static final int ROLL_ANGLE_10	= 0x400400;
	public static final int ROLL_ANGLE_11	= 0x800800;

	/**
	 * ROLL_ANGLE_ALL sets all 24 bits, which is the OR of ROLL_ANGLE_0 through ROLL_ANGLE_11.
	 */
	public static final int ROLL_ANGLE_ALL	= 0xFFFFFF; //!< 全て対応

	/**
	 * These four names alias the angles at indices 0, 3, 6 and 9, spaced three steps apart. The
	 * UP/LEFT/DOWN/RIGHT group below repeats the same four values, so either spelling gives an
	 * identical mask.
	 */
	public static final int ROLL_ANGLE_U15	= 0x001001; //!< ROLL_ANGLE_0 と同じ
	public static final int ROLL_ANGLE_R15 = 0x008008; //!< ROLL_ANGLE_3 と同じ
	public static final int ROLL_ANGLE_D15	= 0x040040; //!< ROLL_ANGLE_6 と同じ
	public static final int ROLL_ANGLE_L15	= 0x200200; //!< ROLL_ANGLE_9 と同じ

	public static final int ROLL_ANGLE_UP	= 0x001001; //!< ROLL_ANGLE_0 と同じ
	public static final int ROLL_ANGLE_LEFT	= 0x200200; //!< ROLL_ANGLE_9 と同じ
	public static final int ROLL_ANGLE_DOWN	= 0x040040; //!< ROLL_ANGLE_6 と同じ
	public static final int ROLL_ANGLE_RIGHT = 0x008008; //!< ROLL_ANGLE_3 と同じ

	/**
	 * 0x800800 | 0x001001 | 0x002002 = 0x803803, which sets bits 11, 0 and 1 in each half, so the
	 * mask wraps from the last angle index back to the first two.
	 */
	public static final int ROLL_ANGLE_U45	= 0x803803; //!<     ROLL_ANGLE_11, 0, 1 の3つの角度対応
	/**
	 * The low half 0xF1F sets bits 0 to 4 and 8 to 11, which gives the nine angles; indices 5, 6
	 * and 7 are left out.
	 */
	public static final int ROLL_ANGLE_ULR45= 0xF1FF1F; //!<     9つの角度対応

	/**
	 * This equals ROLL_ANGLE_UP | ROLL_ANGLE_RIGHT | ROLL_ANGLE_LEFT: 0x001001 | 0x008008 |
	 * 0x200200 = 0x209209. ROLL_ANGLE_DOWN is not included.
	 */
	public static final int ROLL_ANGLE_ULR15= 0x209209; //!< 上左右の3つの角度対応

	/**
	 * Pose values are enumerated rather than bit flags: 0 means no pose is given, and 1 to 4 run
	 * from front to rear.
	 */
	public static final int POSE_ANGLE_UNSPECIFIED	= 0;	// 姿勢：指定なし
	public static final int POSE_ANGLE_FRONT		= 1;	// 姿勢：前向き
	public static final int POSE_ANGLE_HALF_PROFILE	= 2;	// 姿勢：斜め向き
	public static final int POSE_ANGLE_PROFILE		= 3;	// 姿勢：横向き
	public static final int POSE_ANGLE_REAR			= 4;	// 姿勢：後ろ向き
	/**
	 * POSE_ANGLE_COUNT is 4, the same as POSE_ANGLE_REAR, so it counts the four real poses and
	 * excludes POSE_ANGLE_UNSPECIFIED. A table indexed directly by these values needs COUNT + 1
	 * slots.
	 */
	public static final int POSE_ANGLE_COUNT		= 4;	// 姿勢の種類数

	/**
	 * Yaw labels are signed degrees from -180 to 90. POSE_YAW_UNKNOWN and POSE_YAW_FRONT are both
	 * 0, so a yaw of 0 alone cannot say which of the two was meant.
	 */
	public static final int POSE_YAW_UNKNOWN	= 0;	//< Yaw角不明
	public static final int POSE_YAW_HEAD		= -180;	//< 頭部Yaw角
	public static final int POSE_YAW_LF_PROFILE	= -90;	//< 左横顔Yaw角
	public static final int POSE_YAW_LH_PROFILE	= -45;	//< 左斜顔Yaw角
	public static final int POSE_YAW_FRONT		= 0;	//< 正面顔Yaw角
	public static final int POSE_YAW_RH_PROFILE	= 45;	//< 右斜顔Yaw角
	public static final int POSE_YAW_RF_PROFILE	= 90;	//< 右横顔Yaw角

	public static final int ROTATION_ANGLE_EXT0 = 0x0000;		//!< 機能指定なし
	/**
	 * Like the roll masks, extension values mirror a bit 12 places higher: ROTATION_ANGLE_EXT1 =
	 * 0x1001 sets bits 0 and 12, and EXT2 = 0x2002 sets bits 1 and 13.
	 */
	public static final int ROTATION_ANGLE_EXT1 = 0x1001;
	public static final int ROTATION_ANGLE_EXT2 = 0x2002;
	/**
	 * 0xB00B sets bits 0, 1 and 3 in each half, so it contains EXT1 and EXT2 plus bit 3, which no
	 * other ROTATION_ANGLE constant sets.
	 */
	public static final int ROTATION_ANGLE_EXTALL   = 0xB00B;	//!< 全て

	// 閾値定数
	public static final int THRESHANGLE_15	= 0;
	public static final int THRESHANGLE_45	= 1;
	public static final int THRESHANGLE_75	= 2;
	/**
	 * Up, right, down and left are numbered 0 to 3, the same order in which SetThreshInfo and
	 * GetThreshInfo take their four direction arguments.
	 */
	public static final int THRESHDIRECTION_UP		= 0;
	public static final int THRESHDIRECTION_RIGHT	= 1;
	public static final int THRESHDIRECTION_DOWN	= 2;
	public static final int THRESHDIRECTION_LEFT	= 3;

	// トラッキング精度
	public static final int TRACKING_ACCURACY_HIGH		= 0;		//!< 高精度モード
	/**
	 * Of the two accuracy values, the smaller one (0) is the high-accuracy mode; these are the
	 * values passed to MV_SetAccuracy.
	 */
	public static final int TRACKING_ACCURACY_NORMAL	= 15;		//!< 通常モード


	// 検出方法についての定数
	public static final int DET_METHOD_DETECTED 		= 0x0000;	//!< 標準検出(サーチ)
	/**
	 * The low byte says how a result was found (0 search, 1 tracking, 2 major), bit 0x0100 adds
	 * high accuracy and bit 0x0200 marks TLD. For example, DET_METHOD_TRACKED_HIGH = 0x0001 |
	 * 0x0100 = 0x0101.
	 */
	public static final int DET_METHOD_TRACKED			= 0x0001;	//!< トラッキング
	public static final int DET_METHOD_MAJOR 			= 0x0002;	//!< メジャー検出
	public static final int DET_METHOD_DETECTED_HIGH	= 0x0100;	//!< 標準検出(高精度)
	public static final int DET_METHOD_TRACKED_HIGH		= 0x0101;	//!< トラッキング(高精度)
	/**
	 * DET_METHOD_TRACKED_MIDDLE equals DET_METHOD_TRACKED, and DET_METHOD_ACCURACY_MIDDLE is 0, so
	 * middle accuracy is simply the 0x0100 bit being clear. A test for it must check that the bit
	 * is clear; ANDing with 0 would always yield 0.
	 */
	public static final int DET_METHOD_TRACKED_MIDDLE	= 0x0001;
	public static final int DET_METHOD_ACCURACY_MIDDLE	= 0x0000;
	public static final int DET_METHOD_ACCURACY_HIGH	= 0x0100;
	/**
	 * DET_METHOD_TRACKED_TLD is DET_METHOD_TLD | DET_METHOD_TRACKED (0x0200 | 0x0001), following
	 * the same low-byte-plus-flag layout.
	 */
	public static final int DET_METHOD_TLD				= 0x0200;	//!< TLD標準検出(対象物体)
	public static final int DET_METHOD_TRACKED_TLD		= 0x0201;	//!< TLDトラッキング(対象物体)

	/**
	 * This is static, so it can be called before any handle exists; the static block at the end of
	 * the class has loaded the library by the time it runs.
	 */
	public static native int GetVersion(Int major, Int minor);

	/**
	 * Each private native takes the raw detector handle first, and the public wrapper with the
	 * same name supplies okaoHandle. Because these natives are private, Java callers cannot pass
	 * some other handle value.
	 */
	private native long CreateHandleNative(long memHandle, int motion, int searchDensity);
	/**
	 * Called only from DeleteHandle(), which skips it when the handle is already 0.
	 */
	private native int DeleteHandle(long faceDetHandle);
	private native int SetThreshold(long faceDetHandle, int valueT);
	private native int GetThreshold(long faceDetHandle, Int valueT);
	private native int SetSearchDensity(long faceDetHandle, int searchDensity);
	private native int GetSearchDensity(long faceDetHandle, Int searchDensity);
	private native int SetSizeRange(long faceDetHandle, int minSize, int maxSize);
	private native int GetSizeRange(long faceDetHandle, Int minSize, Int maxSize);
	private native int SetThreshInfo(long faceDetHandle, int mode, int up, int right, int bottom, int left, int roll, int pitch);
	private native int GetThreshInfo(long faceDetHandle, int mode, Int up, Int right, Int bottom, Int left, Int roll, Int pitch);
	private native int MV_SetThreshInfo(long faceDetHandle, int mode, int up, int right, int bottom, int left, int roll, int pitch);
	private native int MV_GetThreshInfo(long faceDetHandle, int mode, Int up, Int right, Int bottom, Int left, Int roll, Int pitch);
	private native int MV_GetMajorSize(long faceDetHandle, Int majorSize);
	private native int MV_SetMajorSize(long faceDetHandle, int majorSize);
	private native int MV_SetMajorAngle(long faceDetHandle, int kind, int angle);
	private native int MV_GetMajorAngle(long faceDetHandle, int kind, Int angle);
	private native int MV_SetMajorSearchCycle(long faceDetHandle, int majorCycle);
	private native int MV_GetMajorSearchCycle(long faceDetHandle, Int majorCycle);
	private native int MV_SetDirectionMask(long faceDetHandle, int directionMask);
	private native int MV_GetDirectionMask(long faceDetHandle, Int directionMask);
	private native int MV_SetDelayCount(long faceDetHandle, int count);
	private native int MV_GetDelayCount(long faceDetHandle, Int count);
	private native int MV_SetLostParam(long faceDetHandle, int count, int rect);
	private native int MV_GetLostParam(long faceDetHandle, Int count, Int rect);
	private native int MV_SetSteadinessParam(long faceDetHandle, int threshold, int maxFrame);
	private native int MV_GetSteadinessParam(long faceDetHandle, Int threshold, Int maxFrame);
	private native int MV_SetSearchCycle(long faceDetHandle, int normal, int med, int low);
	private native int MV_GetSearchCycle(long faceDetHandle, Int normal, Int med, Int low);
	private native int MV_GetAccuracy(long faceDetHandle, Int accuracy);
	private native int MV_SetAccuracy(long faceDetHandle, int accuracy);
	private native int MV_SetAngleExtension(long faceDetHandle, int angleExtension);
	private native int MV_GetAngleExtension(long faceDetHandle, Int angleExtension);
	private native int MV_GetPoseExtension(long faceDetHandle, Int pitch, Int row);
	private native int MV_SetPoseExtension(long faceDetHandle, int pitch, int row);
	/**
	 * The method argument receives what the public Detect_* wrappers call roll, and the last
	 * argument is the native handle of the result object.
	 */
	private native int Detect_GRAYFromImgHandle(long faceDetHandle, long imageHandle, int method, long faceDetResultHandle);
	private native int Detect_YUV420SPFromImgHandle(long faceDetHandle, long imageHandle, int method, long faceDetResultHandle);
	private native int Detect_YUV420FPFromImgHandle(long faceDetHandle, long imageHandle, int method, long faceDetResultHandle);
	private native int Detect_YUV422FromImgHandle(long faceDetHandle, long imageHandle, int method, long faceDetResultHandle);
	/**
	 * Both parameters are plain ints here, while the GetAngle native below takes its second value
	 * as an Int holder.
	 */
	private native int SetAngle(long faceDetHandle, int upAngle, int downAngle);
	private native int GetAngle(long faceDetHandle, int upAngle, Int downAngle);
	private native int SetEdgeMask(long faceDetHandle, Rect edge);
	private native int GetEdgeMask(long faceDetHandle, Rect edge);
	private native int MV_GetTrackingSwapParam(long faceDetHandle, Int result);
	private native int MV_SetTrackingSwapParam(long faceDetHandle, int data);
	private native int MV_GetHeadThreshInfo(long faceDetHandle, Int result);
	private native int MV_SetHeadThreshInfo(long faceDetHandle, int data);
	private native int MV_ToggleTrackingLock(long faceDetHandle, int isLock);
	private native int MV_ResetTracking(long faceDetHandle);
	private native int MV_SetTrackingEdgeMask(long faceDetHandle, Rect edge);
	private native int MV_GetTrackingEdgeMask(long faceDetHandle, Rect edge);


	/**
	 * The constructor is private, so instances come only from CreateHandle, which sets okaoHandle
	 * right after construction.
	 */
	private FaceDetection() {
		super();
	}

	//--------------------------------------------------------------------------
	//!
	//! @brief       顔検出ハンドルの生成を行います。
	//!
	//! @param[in]   memHandle        (pointer  ) 使用するメモリハンドルへの
	//!                                           ポインタ
	//! @param[in]   motion           (int      ) 検出モード
	//! @param[in]   searchDensity    (int      ) 検出密度
	//!
	//! @return      顔検出ハンドル
	//!
	//--------------------------------------------------------------------------
	public static FaceDetection CreateHandle(long memHandle, int motion, int searchDensity) {
		// The object is built first because CreateHandleNative is an instance method. If the
		// native call returns 0, the object is still returned, and DeleteHandle later treats it as
		// having no handle.
		FaceDetection handle = new FaceDetection();
		handle.okaoHandle = handle.CreateHandleNative(memHandle, motion, searchDensity);
		return handle;
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔検出ハンドルに割り当てられたメモリの解放等を行います。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!                         ハンドルが無い場合は -7 を返します。
	//!
	//---------------------------------------------------------------------------
	public int DeleteHandle() {
		int result;
		// A zero handle means the detector was never created or has already been deleted. In that
		// case the method returns -7 without reaching native code, so a second call does not pass
		// the freed value again.
		if (okaoHandle != 0) {
			result = DeleteHandle(okaoHandle);
			// The field is cleared whatever status the native release returned, so from here on
			// every other wrapper passes 0 to native code.
			okaoHandle = 0;
		} else {
			result = -7;
		}
		return result;
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出閾値を設定します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int SetThreshold(int valueT) {
		// Like every wrapper below, this forwards okaoHandle with no zero check, so calling it
		// after DeleteHandle passes 0 to the native side.
		return SetThreshold(okaoHandle, valueT);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出閾値を取得します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int GetThreshold(Int valueT) {
		// The Int is an output holder: pass an allocated instance, whose value the native side
		// sets. The returned int is only the status.
		return GetThreshold(okaoHandle, valueT);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出密度を設定します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int SetSearchDensity(int density) {
		// Unlike the density given to CreateHandle, this changes the density of a detector that
		// already exists; DENSITY_NORMAL (100) is one such value.
		return SetSearchDensity(okaoHandle, density);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出密度を取得します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int GetSearchDensity(Int density) {
		// The density currently held by this handle is read into the supplied Int.
		return GetSearchDensity(okaoHandle, density);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索する顔の大きさの範囲を設定します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int SetSizeRange(int minSize, int maxSize) {
		// minSize and maxSize are passed in that order with no check in Java that min is not
		// larger than max; any such rule is applied by the native library.
		return SetSizeRange(okaoHandle, minSize, maxSize);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索する顔の大きさの範囲を取得します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int GetSizeRange(Int minSize, Int maxSize) {
		// The pair set by SetSizeRange is read back into two caller-owned Int holders, minimum
		// first.
		return GetSizeRange(okaoHandle, minSize, maxSize);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出の閾値を設定します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int SetThreshInfo(int threshangle, int up, int right, int down, int left, int roll, int delay) {
		// The seven values go to the native in the same order. The last one, named delay here,
		// lands in the native's parameter named pitch.
		return SetThreshInfo(okaoHandle, threshangle, up, right, down, left, roll, delay);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出の閾値を取得します。
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int GetThreshInfo(int threshangle, Int up, Int right, Int down, Int left, Int roll, Int delay) {
		// threshangle is an input that chooses which setting to read, while the six Int holders
		// are outputs; the last one again maps to the native's pitch slot.
		return GetThreshInfo(okaoHandle, threshangle, up, right, down, left, roll, delay);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキングの閾値を設定します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_SetThreshInfo(int threshangle, int up, int right, int down, int left, int roll, int delay) {
		// The argument layout is the same as SetThreshInfo, but this calls the separate
		// MV_SetThreshInfo native entry.
		return MV_SetThreshInfo(okaoHandle, threshangle, up, right, down, left, roll, delay);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキングの閾値を取得します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_GetThreshInfo(int threshangle, Int up, Int right, Int down, Int left, Int roll, Int delay) {
		// The same mapping applies as in GetThreshInfo: the first int is an input, the rest are
		// output holders.
		return MV_GetThreshInfo(okaoHandle, threshangle, up, right, down, left, roll, delay);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出のサイズを取得します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_GetMajorSize(Int threshold) {
		// The parameter named threshold carries the major-detection size back and is an output
		// holder.
		return MV_GetMajorSize(okaoHandle, threshold);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出のサイズを設定します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_SetMajorSize(int threshold) {
		// The new size is forwarded unchanged; MV_GetMajorSize reads it back through an Int.
		return MV_SetMajorSize(okaoHandle, threshold);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出の角度を設定します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_SetMajorAngle(int kind, int angle) {
		// kind is an input that selects which angle is set, and angle is the new value for that
		// kind.
		return MV_SetMajorAngle(okaoHandle, kind, angle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出の角度を取得します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_GetMajorAngle(int kind, Int angle) {
		// The same kind value selects which angle is read back into the Int holder.
		return MV_GetMajorAngle(okaoHandle, kind, angle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出の検出周期を設定します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_SetMajorSearchCycle(int majorCycle) {
		// The cycle value is passed through as a plain int with no range check in Java.
		return MV_SetMajorSearchCycle(okaoHandle, majorCycle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  メジャー検出の検出周期を取得します。　
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int MV_GetMajorSearchCycle(Int majorCycle) {
		return MV_GetMajorSearchCycle(okaoHandle, majorCycle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキング精度をセットします　<br>
	//!
	//!  @param accuracy (int) 精度指定  <br>
	//!                                 TRACKING_ACCURACY_HIGH   高精度モード <br>
	//!                                 TRACKING_ACCURACY_NORMAL 通常モード
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetAccuracy(int accuracy) {
		// Any int is forwarded unchanged; nothing in Java restricts it to the two
		// TRACKING_ACCURACY constants.
		return MV_SetAccuracy(okaoHandle, accuracy);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出できる方向をセットします　<br>
	//!
	//!  @param directionMask (int) 検出できる方向指定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetDirectionMask(int directionMask) {
		// The mask is passed through as given, with no Java-side check against the ROLL_ANGLE bit
		// layout.
		return MV_SetDirectionMask(okaoHandle, directionMask);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出できる方向を取得します　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetDirectionMask(Int directionMask) {
		return MV_GetDirectionMask(okaoHandle, directionMask);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出のディレイをセットします　<br>
	//!
	//!  @param DelayCount (int) 検出のディレイ設定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetDelayCount(int DelayCount) {
		// The count is forwarded to the native's count parameter unchanged.
		return MV_SetDelayCount(okaoHandle, DelayCount);
	}

	//--------------------------------------------------------------------------
	//!
	//!  検出のディレイを取得します　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetDelayCount(Int DelayCount) {
		return MV_GetDelayCount(okaoHandle, DelayCount);
	}

	//--------------------------------------------------------------------------
	//!
	//!  ロストのパラメータをセットします　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetLostParam(int LostFrameMax, int LostRate) {
		// LostFrameMax and LostRate go to the native's count and rect parameters, in that order.
		return MV_SetLostParam(okaoHandle, LostFrameMax, LostRate);
	}

	//--------------------------------------------------------------------------
	//!
	//!  ロストのパラメータを取得します　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetLostParam(Int LostFrameMax, Int LostRate) {
		return MV_GetLostParam(okaoHandle, LostFrameMax, LostRate);
	}

	//--------------------------------------------------------------------------
	//!
	//!  安定度のパラメータをセットします　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetSteadinessParam(int SteadinessThresh, int SteadinessMax) {
		// SteadinessThresh and SteadinessMax map to the native's threshold and maxFrame
		// parameters, in that order.
		return MV_SetSteadinessParam(okaoHandle, SteadinessThresh, SteadinessMax);
	}

	//--------------------------------------------------------------------------
	//!
	//!  安定度のパラメータを取得します　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetSteadinessParam(Int SteadinessThresh, Int SteadinessMax) {
		return MV_GetSteadinessParam(okaoHandle, SteadinessThresh, SteadinessMax);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索の周期を指定します　<br>
	//!
	//!  @param Normal (int) 通常時の周期設定
	//!  @param Norm_Missing (int) 検出を見失った時の周期設定
	//!  @param Major_Missing (int) メジャー検出中の周期設定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetSearchCycle(int Normal, int Norm_Missing, int Major_Missing) {
		// The three cycles map by position to the native's normal, med and low parameters, so
		// swapping the arguments silently swaps the cycles.
		return MV_SetSearchCycle(okaoHandle, Normal, Norm_Missing, Major_Missing);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索の周期を取得します　<br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetSearchCycle(Int Normal, Int Norm_Missing, Int Major_Missing) {
		return MV_GetSearchCycle(okaoHandle, Normal, Norm_Missing, Major_Missing);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキング精度を取得します　<br>
	//!
	//!  @param accuracy (Int) 精度指定  <br>
	//!                                 TRACKING_ACCURACY_HIGH   高精度モード <br>
	//!                                 TRACKING_ACCURACY_NORMAL 通常モード
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetAccuracy(Int accuracy) {
		// The Int receives the current accuracy value; compare it against TRACKING_ACCURACY_HIGH
		// (0) or TRACKING_ACCURACY_NORMAL (15).
		return MV_GetAccuracy(okaoHandle, accuracy);
	}

	//--------------------------------------------------------------------------
	//!
	//!  角度拡張のモードを設定します<br><br>
	//!
	//!  @param[in] angleExtension 角度拡張モード <br>
	//!                              ROTATION_ANGLE_EXT0 <br>
	//!                              ROTATION_ANGLE_EXT1 <br>
	//!                              ROTATION_ANGLE_EXT2 <br>
	//!                              ROTATION_ANGLE_EXTALL <br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetAngleExtension(int angleExtension) {
		// The constants are bit patterns, so EXT1 | EXT2 gives 0x3003; whether such a combination
		// is allowed is decided by the native side.
		return MV_SetAngleExtension(okaoHandle, angleExtension);
	}

	//--------------------------------------------------------------------------
	//!
	//!  角度拡張のモードを取得します<br><br>
	//!
	//!  @param[out] angleExtension 角度拡張モード <br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetAngleExtension(Int angleExtension) {
		return MV_GetAngleExtension(okaoHandle, angleExtension);
	}

	//--------------------------------------------------------------------------
	//!
	//!  姿勢拡張の角度を取得します<br><br>
	//!
	//!  @param[out] PoseR 上下の角度 <br>
	//!  @param[out] PoseC 左右の角度 <br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_GetPoseExtension(Int PoseR, Int PoseC) {
		// PoseR is filled through the native's pitch parameter and PoseC through its row
		// parameter.
		return MV_GetPoseExtension(okaoHandle, PoseR, PoseC);
	}

	//--------------------------------------------------------------------------
	//!
	//!  姿勢拡張の角度を設定します<br><br>
	//!
	//!  @param[in] PoseR 上下の角度 <br>
	//!  @param[in] PoseC 左右の角度 <br>
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int MV_SetPoseExtension(int PoseR, int PoseC) {
		// PoseR and PoseC go to the native's pitch and row positions, in that order.
		return MV_SetPoseExtension(okaoHandle, PoseR, PoseC);
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔検出を行います。<br>
	//!
	//!  @param[in] grayImgHandle     (pointer  ) 入力画像ハンドルへのポインタ
	//!  @param[in] roll              (int      ) 顔探索する角度の設定
	//!  @param[out] pFaceDetectionResultHandle       (pointer  ) 顔検出結果へのポイ
	//!                                              ンタ
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int Detect_GRAYFromImgHandle(long grayImgHandle, int roll, final FaceDetectionResult pFaceDetectionResultHandle)
	{
		// roll is forwarded into the native's method position. getOkaoHandle() is called on the
		// result object, so a null result throws NullPointerException before any native call. The
		// result object comes from FaceDetectionResult.CreateResultHandle, since its constructor
		// is private.
		return Detect_GRAYFromImgHandle(okaoHandle, grayImgHandle, roll, pFaceDetectionResultHandle.getOkaoHandle());
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔検出を行います。<br>
	//!
	//!  @param[in] grayImgHandle     (pointer  ) 入力画像ハンドルへのポインタ
	//!  @param[in] roll              (int      ) 顔探索する角度の設定
	//!  @param[out] pFaceDetectionResultHandle       (pointer  ) 顔検出結果へのポイ
	//!                                              ンタ
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int Detect_YUV420SPFromImgHandle(long grayImgHandle, int roll, final FaceDetectionResult pFaceDetectionResultHandle)
	{
		// This is identical to Detect_GRAYFromImgHandle except that it calls the YUV420SP native
		// entry; the image parameter keeps the name grayImgHandle.
		return Detect_YUV420SPFromImgHandle(okaoHandle, grayImgHandle, roll, pFaceDetectionResultHandle.getOkaoHandle());
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔検出を行います。<br>
	//!
	//!  @param[in] grayImgHandle     (pointer  ) 入力画像ハンドルへのポインタ
	//!  @param[in] roll              (int      ) 顔探索する角度の設定
	//!  @param[out] pFaceDetectionResultHandle       (pointer  ) 顔検出結果へのポイ
	//!                                              ンタ
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int Detect_YUV420FPFromImgHandle(long grayImgHandle, int roll, final FaceDetectionResult pFaceDetectionResultHandle)
	{
		// This is identical to the other Detect_* wrappers except that it calls the YUV420FP
		// native entry.
		return Detect_YUV420FPFromImgHandle(okaoHandle, grayImgHandle, roll, pFaceDetectionResultHandle.getOkaoHandle());
	}

	//--------------------------------------------------------------------------
	//!
	//!  顔検出を行います。<br>
	//!
	//!  @param[in] grayImgHandle     (pointer  ) 入力画像ハンドルへのポインタ
	//!  @param[in] roll              (int      ) 顔探索する角度の設定
	//!  @param[out] pFaceDetectionResultHandle       (pointer  ) 顔検出結果へのポイ
	//!                                              ンタ
	//!
	//!  @return                実行結果のエラーステータスを返します。
	//!
	//---------------------------------------------------------------------------
	public int Detect_YUV422FromImgHandle(long grayImgHandle, int roll, final FaceDetectionResult pFaceDetectionResultHandle)
	{
		// This is identical to the other Detect_* wrappers except that it calls the YUV422 native
		// entry.
		return Detect_YUV422FromImgHandle(okaoHandle, grayImgHandle, roll, pFaceDetectionResultHandle.getOkaoHandle());
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索をかける顔の傾き角度の範囲を設定します。  <br>
	//!
	//!  @param upAngle (IN) 角度の種類
	//!  @param rollAngle (IN) 傾き角探索範囲指定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int SetAngle(int upAngle, int rollAngle){
		// rollAngle goes into the native's second int position, which the native names downAngle.
		return SetAngle(okaoHandle, upAngle, rollAngle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索をかける顔の傾き角度の範囲を取得します。  <br>
	//!
	//!  @param upAngle (IN) 角度の種類
	//!  @param rollAngle (OUT) 傾き角探索範囲指定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int GetAngle(int upAngle, Int rollAngle) {
		// upAngle is an input here too, choosing which setting to read; only rollAngle is an
		// output holder.
		return GetAngle(okaoHandle, upAngle, rollAngle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索エッジを設定します。  <br>
	//!
	//!  @param rect (IN) 画面の設定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
	public int SetEdgeMask( Rect rect )
	{
		// The Rect object itself is passed to native code, not a copy of its fields.
		return SetEdgeMask(okaoHandle, rect);
	}

	//--------------------------------------------------------------------------
	//!
	//!  探索エッジを取得します。  <br>
	//!
	//!  @param rect (OUT) 画面の設定
	//!
	//!  @return                 実行結果のエラーステータスを返します。<br>
	//!
	//---------------------------------------------------------------------------
    public int GetEdgeMask(Rect rect)
	{
    	// The caller provides the Rect to be filled; this method creates no object of its own.
    	return GetEdgeMask(okaoHandle, rect);
	}

	public int MV_GetTrackingSwapParam(Int result) {
		return MV_GetTrackingSwapParam(okaoHandle, result);
	}

	/**
	 * A single int swap setting is stored on this handle; MV_GetTrackingSwapParam reads it through
	 * an Int holder.
	 */
	public int MV_SetTrackingSwapParam(int data) {
		return MV_SetTrackingSwapParam(okaoHandle, data);
	}

	public int MV_GetHeadThreshInfo(Int result) {
		return MV_GetHeadThreshInfo(okaoHandle, result);
	}

	/**
	 * A single int head-threshold value is stored on this handle; MV_GetHeadThreshInfo reads it
	 * back through an Int holder.
	 */
	public int MV_SetHeadThreshInfo(int data) {
		return MV_SetHeadThreshInfo(okaoHandle, data);
	}

	//! @brief       位置固定のON/OFFを行います。
	//!
	//! @param[in]   mode             (int ) 位置固定モード
	//!                               1 - 位置固定で動作。
	//!                               0 - トラッキング動作。
	//! @return      エラーステータス
	public int MV_ToggleTrackingLock(int mode)
	{
		// The int is passed through unchanged, so values other than 0 and 1 reach native code as
		// given.
		return MV_ToggleTrackingLock(okaoHandle, mode);
	}

	//--------------------------------------------------------------------------
	//!
	//! @brief  トラッキングをクリアします。
	//!
	//! @return      エラーステータス
	public int MV_ResetTracking(){
		// This takes no argument beyond okaoHandle.
		return MV_ResetTracking(okaoHandle);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキングの探索エッジを設定します
	//!
	//!  @param edge (IN) 上下左右の設定
	//!
	//!  @return      エラーステータス
	public int MV_SetTrackingEdgeMask(Rect edge) {
		// This calls a native entry separate from SetEdgeMask, so the tracking edge and the search
		// edge are set by different calls.
		return MV_SetTrackingEdgeMask(okaoHandle, edge);
	}

	//--------------------------------------------------------------------------
	//!
	//!  トラッキングの探索エッジを取得します
	//!
	//!  @param edge (OUT) 上下左右の設定
	//!
	//!  @return      エラーステータス
	public int MV_GetTrackingEdgeMask(Rect edge){
		// The caller-supplied Rect is the output holder for the tracking edge.
		return MV_GetTrackingEdgeMask(okaoHandle, edge);
	}

	  // ロード
	static {
		  // This runs once when the class is initialized, before any native method here can be
		  // called; if the library cannot be found, initialization fails with
		  // UnsatisfiedLinkError. FaceDetectionResult loads the same library name, and the JVM
		  // ignores a repeated load of a name it has already loaded.
		  System.loadLibrary("eOkaoDt");
	}

}
