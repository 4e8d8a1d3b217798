/* Stand-in for the host app's IM core (jimcore): bitmap helpers over BitmapFactory. */
package jd.cdyjy.jimcore.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
    /** {width, height} of the image file, or null when it cannot be read. */
    public static int[] getBtimapWidthAndHeight(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 && o.outHeight > 0 ? new int[]{o.outWidth, o.outHeight} : null;
    }

    /** Decodes the file, sampled down to about the given size. */
    public static Bitmap loadBitmapFromPath(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        int[] size = getBtimapWidthAndHeight(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        if (size != null && width > 0 && height > 0) {
            while (size[0] / (o.inSampleSize * 2) >= width || size[1] / (o.inSampleSize * 2) >= height) {
                o.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(path, o);
    }
}
