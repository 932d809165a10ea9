package com.ixleza.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The saved screenshots: PNG files in a "screenshots" folder of the app's external files dir, or
 * of its internal files dir when external storage cannot be written.
 */
public class FileUtils {

    private static final String FOLDER = "screenshots";

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    private File getExternalDir() {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, FOLDER);
    }

    private File getInternalDir() {
        return new File(context.getFilesDir(), FOLDER);
    }

    /**
     * All saved screenshots of both storages, oldest first, so the last one is the latest. Empty
     * when there are none.
     */
    public File[] getImages() {
        ArrayList<File> images = new ArrayList<File>();
        for (File dir : new File[]{getExternalDir(), getInternalDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                images.addAll(Arrays.asList(files));
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return images.toArray(new File[images.size()]);
    }

    /**
     * Loads a saved screenshot by file name from whichever storage holds it, or null.
     */
    public Bitmap getImage(String fileName) {
        File external = getExternalDir();
        File file = external == null ? null : new File(external, fileName);
        if (file == null || !file.exists()) {
            file = new File(getInternalDir(), fileName);
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void deleteImage(File file) {
        file.delete();
    }

    public boolean saveImageToExternalStorage(Bitmap bitmap, String name) {
        return save(getExternalDir(), bitmap, name);
    }

    public boolean saveImageToInternalStorage(Bitmap bitmap, String name) {
        return save(getInternalDir(), bitmap, name);
    }

    private boolean save(File dir, Bitmap bitmap, String name) {
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
