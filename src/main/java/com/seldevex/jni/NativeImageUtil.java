/*
 * Turns a gray plane clockwise in plain Java. Each method copies width*height bytes out through
 * read, rearranges them in a heap array, and copies the array into dst through write.
 */
package com.seldevex.jni;

import java.nio.ByteBuffer;

/**
 * Rotates an 8-bit image plane of width x height bytes (rows of width bytes, from the source's
 * position) into dst, from index 0. Neither buffer's position changes. The 90 and 270 degree
 * turns (clockwise) give a plane of height x width.
 */
public class NativeImageUtil {

    private NativeImageUtil() {
    }

    public static void rotate0Direct(ByteBuffer src, ByteBuffer dst, int width, int height) {
        byte[] in = read(src, width, height);
        write(dst, in);
    }

    public static void rotate90Direct(ByteBuffer src, ByteBuffer dst, int width, int height) {
        byte[] in = read(src, width, height);
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Source row y becomes output column height-1-y, and each output row is height bytes
            // long. Example: with width 4 and height 2, pixel (3, 0) lands at 3*2+1 = 7.
            int column = height - 1 - y;
            for (int x = 0; x < width; x++) {
                out[x * height + column] = in[row + x];
            }
        }
        write(dst, out);
    }

    public static void rotate180Direct(ByteBuffer src, ByteBuffer dst, int width, int height) {
        byte[] in = read(src, width, height);
        byte[] out = new byte[in.length];
        int last = in.length - 1;
        for (int i = 0; i < in.length; i++) {
            out[last - i] = in[i];
        }
        write(dst, out);
    }

    public static void rotate270Direct(ByteBuffer src, ByteBuffer dst, int width, int height) {
        byte[] in = read(src, width, height);
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Source column x becomes output row width-1-x. Example: with width 4 and height
                // 2, pixel (0, 1) lands at 3*2+1 = 7.
                out[(width - 1 - x) * height + y] = in[row + x];
            }
        }
        write(dst, out);
    }

    private static byte[] read(ByteBuffer src, int width, int height) {
        byte[] in = new byte[width * height];
        // The duplicate shares src's bytes but has its own position, so only the copy advances.
        // src needs width*height bytes left, or get throws BufferUnderflowException.
        ByteBuffer source = src.duplicate();
        source.get(in);
        return in;
    }

    private static void write(ByteBuffer dst, byte[] out) {
        ByteBuffer target = dst.duplicate();
        // clear resets the copy's position to 0 and its limit to capacity. dst needs enough
        // capacity, or put throws BufferOverflowException.
        target.clear();
        target.put(out);
    }
}
