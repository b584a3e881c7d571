/*
 * Holds one native buffer for facial feature-point results. CreateResultHandle allocates it,
 * GetResult copies points and confidence values into caller arrays, GetFaceDirection reads three
 * angles, and DeleteResultHandle frees it and sets the handle to 0.
 */
package com.ixdadex.okao;

/**
 * 顔器官検出結果のクラス.
 */
public final class FacePartsDetectionResult extends OkaoHandle
{
	private native long CreateResultHandleNative(final long pMemHandle);
	private native int GetResult(long featurePtResultHandle, int index, Point[] pt, int[] likeli);
	private native int DeleteResultHandle(long featurePtResultHandle);
    private native int GetFaceDirection( long featurePtResultHandle, Int yawAngle, Int rollAngle, Int pitchAngle );

	private FacePartsDetectionResult() {
		super();
	}

    /**
     * インスタンス生成のための唯一のメソッド.
     *
     */
    public static FacePartsDetectionResult CreateResultHandle(final long pMemHandle) {
    	FacePartsDetectionResult handle = new FacePartsDetectionResult();
    	handle.okaoHandle = handle.CreateResultHandleNative(pMemHandle);
    	return handle;
    }

	/**
	 * 顔器官検出の結果を取得します。
	 *
	 * @param pointKind 取得するポイント数.
	 * @param pt        特徴点座標の格納先.
	 * @param likeli    特徴点信頼度の格納先.
	 *
	 * @return  実行結果のエラーステータスを返します。
	 */
  public int GetResult(int pointKind, Point[] pt, int[] likeli)
  {
    // pt and likeli are arrays the caller allocates and fills through native code; size them for
    // the number of points requested.
    return GetResult(okaoHandle, pointKind, pt, likeli);
  }

  /**
   * Deletes the result handle.
   * 結果ハンドルに割り当てられたメモリの解放等を行います.
   *
   * @return 実行結果のエラーステータスを返します。ハンドルが無い場合は -7 を返します。
   */
  public int DeleteResultHandle() {
	int result;
	if (okaoHandle != 0) {
		result = DeleteResultHandle(okaoHandle);
		// The handle is cleared after release so that a repeated call returns -7.
		okaoHandle = 0;
	} else {
		result = -7;
	}
	return result;
  }


	/**
	 *
	 * 特徴点結果より、顔の上下左右角度を取得します。 <br>
	 *
	 * @return      エラーステータス
	 */
  public int GetFaceDirection( Int yawAngle, Int rollAngle, Int pitchAngle )
  {
    return (GetFaceDirection(okaoHandle, yawAngle, rollAngle, pitchAngle));
  }

  // ロード
static {
  System.loadLibrary("eOkaoPt");
}

}
