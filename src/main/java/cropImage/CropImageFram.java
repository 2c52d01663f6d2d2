/*
 * onCreate drives the whole flow: load asks sourceUri for the picture, reads its bounds, decodes
 * it at a power-of-two sample and turns it by the angle rotation reads from EXIF, then onCreate
 * cuts the centered square and keeps it in cropped for the Done button. Constant.URI and
 * Constant.mFileTemp are read and Constant.mImage is written, so a caller sets the source before
 * starting this activity and reads the image only after RESULT_OK. The source is opened up to
 * three times, once for each pass, since each decode consumes its stream.
 */
package cropImage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvatia.onemessenger.R;

import java.io.IOException;
import java.io.InputStream;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * Crops the picked picture (Constant.URI from the gallery, else the camera file
 * Constant.mFileTemp) to its centered square and shows it. Done leaves the square in
 * Constant.mImage with RESULT_OK; Cancel, or a picture that can't be read, gives RESULT_CANCELED.
 */
public class CropImageFram extends Activity {

    /** Longest side decoded; larger pictures are sampled down. */
    private static final int MAX_SIDE = 2048;

    /**
     * Set once in onCreate before either button can be clicked; the Done listener hands this exact
     * bitmap to Constant.mImage.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Bitmap source = load();
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The square's side is the shorter dimension, taken after rotation, so the crop is
        // centered on the upright picture.
        int side = Math.min(source.getWidth(), source.getHeight());
        // The surplus is split evenly: 3000x2000 gives side 2000 and origin (500, 0); with an odd
        // surplus, such as width 3001, the extra pixel stays on the right.
        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        ((ImageView) findViewById(R.id.crop_preview)).setImageBitmap(cropped);

        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.mImage = cropped;
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private Uri sourceUri() {
        // A non-empty gallery URI wins over the camera file; with neither set this returns null,
        // which load turns into a cancel.
        if (Constant.URI != null && !Constant.URI.isEmpty()) {
            return Uri.parse(Constant.URI);
        }
        return Constant.mFileTemp == null ? null : Uri.fromFile(Constant.mFileTemp);
    }

    /**
     * The picture, sampled down to at most MAX_SIDE and turned upright; null if it can't be read.
     */
    private Bitmap load() {
        Uri uri = sourceUri();
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated before the
            // sample size is known.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A failed bounds decode leaves the sizes non-positive, so a stream that can't be
            // decoded stops here.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubling keeps the sample a power of two: 5000x3000 goes 1, 2, 4, because 5000/2 =
            // 2500 is still above 2048 but 5000/4 = 1250 is not.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            int degrees = rotation(uri);
            if (bitmap != null && degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // At 90 or 270 degrees the width and height swap, and the square crop in onCreate
                // is taken from the swapped sizes.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            ApplicationLoader.trackException(e);
            return null;
        }
    }

    /**
     * Clockwise degrees from the picture's EXIF orientation (camera pictures are often stored
     * sideways).
     */
    private int rotation(Uri uri) throws IOException {
        // The InputStream constructor of ExifInterface needs API 24, so older devices keep the
        // picture as it was decoded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }
}
