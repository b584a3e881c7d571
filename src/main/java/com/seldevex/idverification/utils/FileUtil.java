/*
 * Handles app-private file storage and image encoding. Persistence files live under
 * "Data/Persistence/" in the app's files directory, which is created on demand. Bitmaps can be
 * JPEG-compressed into byte arrays, and whole files are written or read as byte arrays.
 */
package com.seldevex.idverification.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldevex.idverification.domain.value.common.ImageFormatType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 永続ストレージのフォルダを取得します
     *
     * @param context
     * @return
     */
    private static File getPersistenceDir(Context context) {

        File dir = new File(context.getFilesDir(), "Data/Persistence/");
        // The folder is created if missing on every lookup, so callers can open the returned file
        // directly.
        ensureDirectory(dir);
        return dir;
    }


    /**
     * 永続ストレージのファイルを取得します
     *
     * @param context
     * @param name
     * @return
     */
    public static File getPersistenceFile(Context context, String name) {

        return new File(getPersistenceDir(context), name);
    }


    /**
     * ディレクトリの存在を保証します
     *
     * @param dir
     * @return
     */
    private static boolean ensureDirectory(File dir) {

        if (dir.isDirectory()) return true;

        // mkdirs also creates missing parent folders and returns false if creation fails.
        return dir.mkdirs();
    }


    /**
     * ビットマップデータをJPEG圧縮して返却します
     *
     * @param bitmap        ビットマップ
     * @param jpegQuality   圧縮品質
     * @return
     */
    public static byte[] compressJpeg(Bitmap bitmap, int jpegQuality) {

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality runs from 0 to 100, where 100 keeps the most detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);

        return outputStream.toByteArray();
    }


    /**
     * ビットマップデータを圧縮します
     *
     * @param bitmap
     * @param imageFormatType
     * @param quality
     * @return
     */
    public static byte[] compressBitmap(Bitmap bitmap, ImageFormatType imageFormatType, int quality) {

        if (imageFormatType == ImageFormatType.JPEG) {
            return compressJpeg(bitmap, quality);
        }

        // Any format other than JPEG gives null, so callers must check the result.
        return null;
    }


    /**
     * バイトデータを書き込み
     *
     * @param file
     * @param data
     * @return
     */
    public static boolean writeBytes(File file, byte[] data) throws IOException {

        // Overwrites any existing file. Failures surface as IOException rather than a false
        // return, and the stream is closed either way.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data);
        }

        return true;
    }


    /**
     * データを読み込み
     *
     * @param file
     * @return
     */
    public static byte[] readBytes(File file) throws IOException {

        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized from available(), which for a freshly opened file reports its
            // length, and is filled by one read.
            byte[] buf = new byte[stream.available()];
            stream.read(buf);
            return buf;
        }
    }
}
