package com.lanvatia.cube.util;

import android.content.Context;

import java.io.File;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * The app's files directory. A null context throws NullPointerException.
     */
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
