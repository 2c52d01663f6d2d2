package utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Small shared helpers: the uid selection of the member and invitee pickers, Uri to file path,
 * map thumbnails and the gradient over feed map images.
 */
public class AndroidUtilities {

    /** Uids ticked in the current member, invitee or join-request picker; each screen clears it. */
    public static final Set<String> selectedUids = new LinkedHashSet<String>();

    /**
     * The file path behind a Uri: a file Uri or a bare path gives its path, a content Uri the
     * media store's data column. Null when it can't be resolved.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = ApplicationLoader.getContext().getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Same placeholder as CompressedCode.getGoogleMapThumbnail. */
    public static Bitmap getGoogleMapThumbnail(String latitude, String longitude) {
        return CompressedCode.getGoogleMapThumbnail(latitude, longitude);
    }

    /** A copy of the bitmap darkened towards the bottom, so text over it stays readable. */
    public static Bitmap addGradient(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, h / 2f, 0, h, 0x00000000, 0x99000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 2f, w, h, paint);
        return result;
    }
}
