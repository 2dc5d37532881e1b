/*
 * Builds the path of the creations folder under the app's external files directory, without
 * touching the disk.
 */
package com.elvirix.motiononphoto.brush;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the videos it creates.
 */
public class CreationFiles {

    /**
     * The creation folder in the app's external files dir. It is not created here.
     */
    public static File getCreationFolder(Context context) {
        return new File(context.getExternalFilesDir(null), "creations");
    }
}
