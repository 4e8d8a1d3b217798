/* Stand-in for the host app's camera-file helper: a new photo path in the app's camera folder. */
package com.jd.dh.common.utils;

import java.io.File;

public class TimLineCameraCacheFileUtil {
    public static String CreateCameraPhotoPath() {
        return new File(FileUtils.getCameraDir(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
