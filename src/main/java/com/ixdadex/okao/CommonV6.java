/*
 * Holds a native handle from the "eOkao" library in the okaoHandle field inherited from
 * OkaoHandle. The two static factories return null when native creation yields 0. The
 * memory-backed factory also keeps a memory handle in one static field shared by every instance.
 * DeleteHandle releases the handle together with that memory handle, then zeroes both. Static
 * natives convert between a center point with width and height and four corner points.
 */
package com.ixdadex.okao;

public final class CommonV6 extends OkaoHandle {

 public static final int YUV420FP_ORDER_Y0Y1Y2Y3_CB_CR = 0;
 public static final int YUV420FP_ORDER_Y3Y2Y1Y0_CB_CR = 1;
 public static final int YUV420SP_ORDER_Y0Y1Y2Y3_CBCR = 0;
 public static final int YUV420SP_ORDER_Y0Y1Y2Y3_CRCB = 1;
 public static final int YUV420SP_ORDER_Y3Y2Y1Y0_CBCR = 2;
 public static final int YUV420SP_ORDER_Y3Y2Y1Y0_CRCB = 3;

 public static final int YUV422_ORDER_Y0CBY1CR = 0;
 public static final int YUV422_ORDER_Y0CRY1CB = 1;
 public static final int YUV422_ORDER_Y1CBY0CR = 2;
 public static final int YUV422_ORDER_Y1CRY0CB = 3;
 public static final int YUV422_ORDER_CBY0CRY1 = 4;
 public static final int YUV422_ORDER_CBY1CRY0 = 6;
 public static final int YUV422_ORDER_CRY0CBY1 = 5;
 public static final int YUV422_ORDER_CRY1CBY0 = 7;

 public static final int GRAY_ORDER_Y0Y1Y2Y3 = 0;
 public static final int GRAY_ORDER_Y3Y2Y1Y0 = 1;

 /**
  * Shared by all instances: each CreateHandleMemory call replaces it, and each DeleteHandle on a
  * live handle resets it to 0.
  */
 private static long memoryHandle;

 static {
  System.loadLibrary("eOkao");
 }

 private CommonV6() { }

 public static CommonV6 CreateHandle() {
  CommonV6 h = new CommonV6();
  h.okaoHandle = h.CreateHandleNative();
  return (h.okaoHandle == 0) ? null : h;
 }

 public static CommonV6 CreateHandleMemory(byte[] buffSharedMemory, int sizeSharedMemory, byte[] buffSmallMemory, int sizeSmallMemory) {
  CommonV6 v = new CommonV6();
  // The current value is boxed in the package's Long type and passed to the native call; whatever
  // getLongValue returns afterward is written back to the static field, even when creation fails
  // and null is returned.
  Long tmpMemHandle = new Long(memoryHandle);
  v.okaoHandle = v.CreateHandleMemoryNative(tmpMemHandle, buffSharedMemory, sizeSharedMemory, buffSmallMemory, sizeSmallMemory);

  CommonV6 result = (v.okaoHandle == 0) ? null : v;
  memoryHandle = tmpMemHandle.getLongValue();
  return result;
 }

 public static native int GetVersion(Int verMajor, Int verMinor);

 public static native int ConvertCenterToSquare(Point ptCenter, int width, int height, Point ptLeftTop, Point ptRightTop, Point ptLeftBottom, Point ptRightBottom);

 public static native int ConvertSquareToCenter(Point ptLeftTop, Point ptRightTop, Point ptLeftBottom, Point ptRightBottom, Point ptCenter, Int width, Int height);

 private native long CreateHandleNative();

 private native long CreateHandleMemoryNative(Long memHandle, byte[] buffSharedMemory, int sizeSharedMemory, byte[] buffSmallMemory, int sizeSmallMemory);

 public int DeleteHandle() {
  if (okaoHandle != 0) {
   int res = DeleteHandle(okaoHandle, memoryHandle);
   // Zeroing the handle makes a repeated call return -7 instead of releasing the same native
   // handle twice.
   okaoHandle = 0;
   memoryHandle = 0;

   return res;
  } else {
   // invalid handle
   return -7;
  }
 }

 private native int DeleteHandle(long handle, long memHandle);
}
