/*
 * Writes string content to a named file in the app's internal files directory and returns its
 * absolute path. A lazily created holder-class singleton is also exposed.
 */
package com.garderio.longcheng_android.Base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GFileHandle {

    private Context context;
    public void setContext(Context context){
        this.context = context;
    }

    private final String TAG = "GFileHandle";

    private static class SingletonClassInstance {
        private static final GFileHandle instance = new GFileHandle();
    }

    public static GFileHandle defaultFileHandle() {
        return SingletonClassInstance.instance;
    }

    /**
     * An existing file with the same name is deleted first, so each call replaces it; the bytes
     * use the platform default charset.
     */
    public static String writeInternal(Context cxt, String name, String content) throws IOException {
        File parentDirectory = cxt.getFilesDir();
        String path = parentDirectory.getAbsolutePath() + File.separator + name;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = new FileOutputStream(path);
        fos.write(content.getBytes());
        fos.close();
        return path;

    }


}
