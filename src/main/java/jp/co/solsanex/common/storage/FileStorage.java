/*
 * Resolves paths under a "tsph" folder inside the app's private files directory. getFile and
 * getTsphDir only build File objects and create nothing on disk, so ensureTsphDir must succeed
 * before anything is written there.
 */
package jp.co.solsanex.common.storage;

import android.content.Context;

import java.io.File;

public class FileStorage {

    public static File getFile(Context context, String filename) {
        File tsphDir = getTsphDir(context);
        return new File(tsphDir, filename);
    }

    /**
     * Returns true when the folder already exists or mkdirs creates it. Returns false when
     * creation fails, for example because a plain file already has that name.
     */
    public static boolean ensureTsphDir(Context context) {
        File tsphDir = new File(getAppFilesDir(context), "tsph");
        if(!tsphDir.isDirectory()) {
            if(tsphDir.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    public static File getAppFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getTsphDir(Context context) {
        return new File(getAppFilesDir(context), "tsph");
    }
}
