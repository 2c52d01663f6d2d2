package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Fits chat background images to the screen.
 */
public class BitmapUtil {

    /**
     * Scales the bitmap to cover width x height and crops the middle, keeping the aspect ratio.
     * Null when the bitmap is null or the size is not positive.
     */
    public static Bitmap decodeByteArrayWithCenterCrop(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0 || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - src.getWidth() * scale) / 2f, (height - src.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
