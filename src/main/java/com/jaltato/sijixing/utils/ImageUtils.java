package com.jaltato.sijixing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The downloadable pictures. They are kept under the directory FTPContants.LOGO_NAME beside the
 * external cache dir, by these file names.
 */
public class ImageUtils {
    /** The splash background (update JSON key logo_welcome). */
    public static final String LOGO_FILE_NAME = "logo_welcome.png";
    /** The logo in the Mine page header (update JSON key logo_icon). */
    public static final String LOGO_FILE = "logo_icon.png";
    /** The car picture on the car page (update JSON key logo_car). */
    public static final String CAR_IMAGE_NAME = "logo_car.png";

    /**
     * The picture at path, or null when there is no such file or it is no image.
     */
    public static Bitmap loadBitmap(String path, Context context) {
        if (!new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
