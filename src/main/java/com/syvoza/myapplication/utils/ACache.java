/*
 * Each value lives in its own file, named after the key's hash code, inside a folder that every
 * get(Context) call makes under the internal cache directory. put writes the file whole, and
 * getAsString reads the whole file back. IO errors are printed and swallowed, so a failed put
 * stores nothing and a failed read returns null.
 */
package com.syvoza.myapplication.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Small string cache kept as one file per key in the app's internal cache folder.
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs returns false when the folder already exists; the result is ignored and the
        // instance is made either way.
        dir.mkdirs();
        return new ACache(dir);
    }

    private File file(String key) {
        // The name is the decimal hashCode, which can be negative, e.g. a hash of -5 gives the
        // file "-5".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        FileOutputStream out = null;
        try {
            // Opening a FileOutputStream truncates any earlier value stored under the key.
            out = new FileOutputStream(file(key));
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // The buffer is sized from the file length so one readFully gets the whole value;
            // readFully throws EOFException, an IOException, if fewer bytes arrive.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return new String(bytes, UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
