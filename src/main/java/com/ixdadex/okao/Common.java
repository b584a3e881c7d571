/*
 * Static native bindings to the "eOkaoCo" library. They cover allocation and release of working
 * memory areas, conversions between BGR, YUV422, gray and RGB-with-alpha byte buffers, a version
 * query, and corner points taken from a DetectionInfo.
 */
package com.ixdadex.okao;

public final class Common {

	static {
		// Runs once when the class is initialized, before any native method here is first called;
		// a failed load throws UnsatisfiedLinkError.
		System.loadLibrary("eOkaoCo");	
		
	}	
	
	public static native int setWMemoryArea(int nWMemAre);
	public static native int freeWMemoryArea();
	public static native int setBMemoryArea(int nBMemAre);
	public static native int freeBMemoryArea();
	/**
	 * Each conversion takes the source buffer first, the image width and height next, and the
	 * destination buffer last.
	 */
	public static native int convertImgBGRtoYUV422(byte[] bBGRImg, int nWidth, int nHeight, byte[] bYUVImg); 	
	public static native int convertImgYUV422toBGR(byte[] bYUVImg, int nWidth, int nHeight, byte[] bBGRImg);
	
	public static native int convertImgBGRtoGRAY(byte[] bBGRImg, int nWidth, int nHeight, byte[] bGrayImg);
	public static native int convertImgRGBALPHAtoGRAY(byte[] bRGBALPHAImg, int nWidth, int nHeight, byte[] bGrayImg);
    public static native int convertImgYUV422toGRAY(byte[] bYUV422Img, int nWidth, int nHeight, byte[] bGrayImg);
    
    
    public static native int getVersion(Int vMajor, Int vMinor);
	public static native int getRectangleFromInfo(DetectionInfo ptDetectionInfo, Point pptLeftTop, Point pptRightTop, Point pptLeftBottom, Point pptRightBottom);
}
