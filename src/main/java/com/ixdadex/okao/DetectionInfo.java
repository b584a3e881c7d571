/*
 * Mutable holder for one detection result: integer attributes plus a center Point, read and
 * written through getter and setter pairs that do no checks. It is passed to
 * Common.getRectangleFromInfo.
 */
package com.ixdadex.okao;

public class DetectionInfo {

	private int nDetectorType;
	private int nObjectType;
	private int nID;
	private int nConfidence;
	/**
	 * Starts as a fresh Point rather than null, so GetptCenter returns an object until SetptCenter
	 * is given null.
	 */
	private Point ptCenter = new Point();
	private int nWidth;
	private int nHeight;
	private int nAngle;
	private int nPose;
	private int nDetectionMethod;
	private int nHoldCount;
	
	/**
	 * Java already zeroes int fields, so these assignments change nothing; ptCenter keeps the
	 * Point from its initializer.
	 */
	public DetectionInfo() {
		nDetectorType = 0;
		nObjectType = 0;
		nID = 0;
		nConfidence = 0;
		nWidth = 0;
		nHeight = 0;
		nAngle = 0;
		nPose = 0;
		nDetectionMethod = 0;
		nHoldCount = 0;
	}

	public int GetAngle() { return nAngle; }
	public int GetConfidence() { return nConfidence; }
	public int GetDetectionMethod() { return nDetectionMethod; }
	public int GetDetectorType() { return nDetectorType; }
	public int GetHeight() { return nHeight; }
	public int GetHoldCount() { return nHoldCount; }
	public int GetID() { return nID; }
	public int GetObjectType() { return nObjectType; }
	public int GetPose() { return nPose; }
	public int GetWidth() { return nWidth; }
	/**
	 * Returns the stored Point itself, so changing it changes this object's center.
	 */
	public Point GetptCenter() { return ptCenter; }
	
	public void SetAngle(int nAngle)
	{
		this.nAngle = nAngle;
	}
	public void SetConfidence(int nConfidence)
	{
		this.nConfidence = nConfidence;
	}
	public void SetDetectionMethod(int nDetectionMethod)
	{
		this.nDetectionMethod = nDetectionMethod;
	}	
	public void SetDetectorType(int nDetectorType)
	{
		this.nDetectorType = nDetectorType;
	}	
	public void SetHeight(int nHeight)
	{
		this.nHeight = nHeight;
	}
	public void SetHoldCount(int nHoldCount)
	{
		this.nHoldCount = nHoldCount;
	}
	public void SetID(int nID)
	{
		this.nID = nID;
	}
	public void SetObjectType(int nObjectType)
	{
		this.nObjectType = nObjectType;
	}
	public void SetPose(int nPose)
	{
		this.nPose = nPose;
	}
	public void SetWidth(int nWidth)
	{
		this.nWidth = nWidth;
	}
	public void SetptCenter(Point ptCenter)
	{
		// Keeps the passed reference without copying, and accepts null.
		this.ptCenter = ptCenter;
	}
}
