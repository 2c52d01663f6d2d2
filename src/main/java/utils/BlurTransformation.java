/*
 * Blurs Glide images by shrinking the source by SAMPLING, then running PASSES rounds of a
 * horizontal and a vertical sliding-window box blur over its ARGB pixel array. boxBlur handles one
 * axis per call and swaps its input and output arrays, so each round ends back in pixels. clamp
 * repeats the edge pixels at the borders.
 */
package utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the image: a quarter-size copy gets three box blur passes each
 * way (close to a Gaussian blur).
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;
    private static final int RADIUS = 6;
    private static final int PASSES = 3;

    public BlurTransformation(Activity activity) {
        super(activity);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Integer division with a floor of 1, so a source only 3 pixels wide still gives width 1.
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The blur writes into result, so a mutable copy is made when the scaled bitmap is
        // immutable or is the source itself.
        Bitmap result = small.isMutable() && small != source ? small : small.copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            // Blurs rows from pixels into buffer, then columns from buffer back into pixels.
            boxBlur(pixels, buffer, height, width, 1, width);
            boxBlur(buffer, pixels, width, height, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with RADIUS neighbours on both sides along one axis. lines x length
     * pixels; step is the distance between neighbours on a line, lineStep between line starts.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int step, int lineStep) {
        // RADIUS 6 gives a 13-pixel window, and each channel sum is divided by 13.
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -RADIUS; k <= RADIUS; k++) {
                int p = in[start + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Writes the window's average first, then slides it: the pixel at i-RADIUS leaves
                // and the one at i+RADIUS+1 enters, both clamped to the line's ends.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - RADIUS, length) * step];
                int entering = in[start + clamp(i + RADIUS + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    @Override
    public String getId() {
        // Glide caches results under this id, so it names the settings that shape the output.
        return "BlurTransformation(sampling=" + SAMPLING + ", radius=" + RADIUS + ")";
    }
}
