/*
 * Copies the first plane of a camera Image into a reused byte array, rotated by a native helper
 * through a direct buffer. Like FrameCropper, 0 and 180 swap, so 0 rotates by 180 and 180 copies
 * unrotated. The width and height reported afterwards match the rotated data.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import android.media.Image;

import com.seldevex.jni.NativeImageUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RotatedFrameBuffer {
    private byte[]      data = new byte[0];
    private ByteBuffer  buffer;
    private int         width = 0;
    private int         height = 0;

    int getHeight() {
        return(height);
    }

    void rotateFrame(Image image, int rotation) {
        ByteBuffer image_buffer = image.getPlanes()[0].getBuffer();
        int size = image_buffer.remaining();

        // Both buffers are reallocated only when the plane size changes, so the array returned by
        // getData is overwritten by the next frame.
        if(size != data.length) {
            data = new byte[size];
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }

        int image_width  = image.getPlanes()[0].getRowStride();
        // Row stride counts as the width; for example, 307200 bytes at stride 640 gives height
        // 480, reported as 480 wide and 640 high for rotation 90.
        int image_height = size / image_width;

        switch(rotation) {
        case 0:
            NativeImageUtil.rotate180Direct(image_buffer,buffer,image_width,image_height);
            this.width = image_width;
            this.height = image_height;
            break;
        case 90:
            NativeImageUtil.rotate90Direct(image_buffer,buffer,image_width,image_height);
            this.width = image_height;
            this.height = image_width;
            break;
        case 180:
            NativeImageUtil.rotate0Direct(image_buffer,buffer,image_width,image_height);
            this.width = image_width;
            this.height = image_height;
            break;
        case 270:
            NativeImageUtil.rotate270Direct(image_buffer,buffer,image_width,image_height);
            this.width = image_height;
            this.height = image_width;
            break;
        default:
            throw new IllegalArgumentException();
        }

        ((Buffer) buffer).position(0);
        // Copies exactly data.length bytes, from the start of the direct buffer.
        buffer.get(data);
    }

    byte[] getData() {
        return(data);
    }

    int getWidth() {
        return(width);
    }
}
