/*
 * Wraps a native image handle built from a byte buffer, a width, a height and an image-type code,
 * and mirrors those three values in fields. createImageData accepts only the five IMAGE_* types
 * and returns null for any other type or when native creation gives a zero handle. getImageData
 * copies pixels back out, and deleteImageData frees the handle and zeroes all four fields.
 * getImageHandle supplies the long that methods such as GB_EstimateFromImgHandle take.
 */
package com.ixdadex.okao;

public final class Image {
	// イメージタイプ
	public static final int IMAGE_GRAY		= 1;
	public static final int IMAGE_YUV422	= 2;
	public static final int IMAGE_BGR		= 3;
	public static final int IMAGE_ABGR		= 4;
	public static final int IMAGE_YUV420SP	= 5;

	/**
	 * Nonzero for any instance returned by createImageData; zero after deleteImageData.
	 */
	private long imageHandle;
	private int nWidth;
	private int nHeight;
	private int nDepth;

	// インスタンスは直接生成させない
	private Image() {

	}

	private native long createImage(byte[] imbyBuffer, int lWidth, int lHeight, int lDepth);

	/**
	 * 画像データをクラス構造体に変換します.
	 * 
	 * @param imbyBuffer			[I] 画像データ
	 * @param lWidth				[I] 画像の横幅
	 * @param lHeight				[I] 画像の縦幅
	 * @param lDepth				[I] 画像のタイプ(色幅)
	 * @return	画像データのクラス構造体 : エラーが出た場合はnullが返る
	 */
	public static Image createImageData(byte[] imbyBuffer, int lWidth, int lHeight, int lDepth) {
		Image cImage;

		// Rejects unknown type codes before reaching native code; for example, lDepth 6 returns
		// null.
		switch(lDepth) {
		case IMAGE_GRAY:
		case IMAGE_YUV422:
		case IMAGE_BGR:
		case IMAGE_ABGR:
		case IMAGE_YUV420SP:
			break;
		default:
			return null;
		}
		cImage = new Image();
		cImage.imageHandle = cImage.createImage(imbyBuffer, lWidth, lHeight, lDepth);

		// Dimensions are recorded only on success.
		if(cImage.imageHandle != 0) {
			cImage.nWidth = lWidth;
			cImage.nHeight = lHeight;
			cImage.nDepth = lDepth;
		}
		else {
			cImage = null;
		}

		return cImage;
	}

	private native int deleteImageData(long hImage);

	/**
	 * 画像データのクラス構造体を破棄します.
	 * 
	 * @return	result : OKAO_NORMAL / ...
	 */
	public int deleteImageData() {
		this.nWidth = 0;
		this.nHeight = 0;
		this.nDepth = 0;
		int ret = deleteImageData(imageHandle);
		this.imageHandle = 0;
		return ret;
	}

	public int getDepth() {
		return nDepth;
	}

	public int getHeight() {
		return nHeight;
	}

	private native int getImageData(long hImage, byte[] imbyBuffer);

	/**
	 * 画像データを取り出します.
	 * 
	 * @param imbyBuffer			[O] 画像データ
	 * @return	エラーコード OKAO_NORMAL, OKAO_ERR_..
	 */
	public int getImageData(byte[] imbyBuffer) {
		return getImageData(imageHandle, imbyBuffer);
	}

	public long getImageHandle() {
		return imageHandle;
	}

	public int getWidth() {
		return nWidth;
	}
}
