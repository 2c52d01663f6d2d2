package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralvatia.onemessenger.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers for images, files, hashes, dates and message popups. Files live under
 * <external storage>/OneMessenger: avatars in "Profile Pics/<name>.nomedia", sent chat files in
 * "File/Sent/<name>.<ext>", location thumbnails in "Location/Sent/<name>.nomedia", product media
 * in "Product/Images/<uuid>.nomedia" (images) or "<uuid>.<ext>" (videos).
 */
public class CompressedCode {

    private static final String ROOT = "OneMessenger";
    private static final String PROFILE_PICS = "Profile Pics";
    private static final String FILE_SENT = "File/Sent";
    private static final String LOCATION_SENT = "Location/Sent";
    private static final String PRODUCT_IMAGES = "Product/Images";
    private static final String CAMERA = "Camera";
    private static final int MEDIA_TYPE_VIDEO = 2;
    private static final Random RANDOM = new Random();

    // ---------- popups ----------

    /**
     * Shows the message in an OK dialog over an activity, or as a toast for any other context.
     * Safe to call from any thread: off the main thread it is posted to the main looper.
     */
    public static void popup(final Context context, final String message) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(activity.getString(R.string.ok), null)
                            .show();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Tells the user the number or e-mail entered is the one the account already has. */
    public static void ShowspopupforAlreadyRegistered(Context context, String value) {
        int msg = value != null && value.contains("@") ? R.string.ownEmail : R.string.ownNumber;
        popup(context, value + "\n" + context.getString(msg));
    }

    // ---------- bitmaps ----------

    /** Decodes a base64 image string; null when empty or not an image. */
    public static Bitmap StringToBitMap(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes a base64 image string and crops it to a circle; null when it can't be decoded. */
    public static Bitmap StringToBitMapCircle(String encoded) {
        return getCircleBitmap(StringToBitMap(encoded));
    }

    /** The bitmap as a base64 JPEG of the given quality (0-100); "" for a null bitmap. */
    public static String bitmapToString(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales the bitmap down to fit within maxWidth x maxHeight, keeping the aspect ratio. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** The centre square of the bitmap cropped to a circle on transparency; null for null. */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** The circular bitmap with a white ring of borderWidth pixels around it; null for null. */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth) {
        Bitmap circle = getCircleBitmap(bitmap);
        if (circle == null) {
            return null;
        }
        int size = circle.getWidth() + borderWidth * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        canvas.drawBitmap(circle, borderWidth, borderWidth, null);
        return output;
    }

    /** A blurred copy of the bitmap (two box-blur passes), used for thumbnails; null for null. */
    public static Bitmap getBlur(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(2, Math.min(w, h) / 20);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    // Averages each pixel with its neighbours within radius along one direction.
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = horizontal ? src[line * w + k] : src[k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                dst[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static Bitmap drawableToBitmap(BitmapDrawable drawable) {
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * The drawable resource with the text (a file extension) written across its middle, for the
     * icon of a file that has no preview.
     */
    public static BitmapDrawable writeOnDrawableFile(int drawableId, String text, Context context) {
        Drawable icon = context.getResources().getDrawable(drawableId, null);
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        if (text != null && !text.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(h / 5f);
            String label = text.toUpperCase(Locale.ROOT);
            // Long extensions shrink to fit the width.
            float width = paint.measureText(label);
            if (width > w * 0.8f) {
                paint.setTextSize(paint.getTextSize() * w * 0.8f / width);
            }
            canvas.drawText(label, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Stand-in for a map snapshot: no map service can be reached here, so this draws a plain
     * placeholder (grey field with a marker dot) whatever the coordinates.
     */
    public static Bitmap getGoogleMapThumbnail(String latitude, String longitude) {
        int w = 600, h = 300;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffe5e3df);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffdb4437);
        canvas.drawCircle(w / 2f, h / 2f, 14, paint);
        return bitmap;
    }

    // ---------- files ----------

    // <external storage>/OneMessenger/<sub>.
    private static File path(String sub) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT + "/" + sub);
    }

    // The same folder, created when missing; used before writing.
    private static File folder(String sub) {
        File dir = path(sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // Writes the bitmap as PNG for a ".png" name, else as JPEG. Failures are reported, not thrown.
    private static void writeBitmap(File file, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return;
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        } finally {
            closeQuietly(out);
        }
    }

    // Copies the file at srcPath to dest. Failures are reported, not thrown.
    private static void copyFile(String srcPath, File dest) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copyStream(in, out);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Saves an avatar as Profile Pics/<name>.nomedia (JPEG of the given quality). */
    public static void saveImageToExternalStorage(String name, Bitmap bitmap, int quality) {
        writeBitmap(new File(folder(PROFILE_PICS), name + ".nomedia"), bitmap, quality);
    }

    /** The avatar saved as Profile Pics/<name>.nomedia, or null when there is none. */
    public static Bitmap getImageFromFloder(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = new File(path(PROFILE_PICS), name + ".nomedia");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Deletes the avatar Profile Pics/<name>.nomedia, if present. */
    public static void deleteFile(Context context, String name) {
        File file = new File(path(PROFILE_PICS), name + ".nomedia");
        if (file.exists()) {
            file.delete();
        }
    }

    /** Deletes the file at path, if present. */
    public static void deleteFileByPath(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Saves a sent image as File/Sent/<uuid>.<ext>. */
    public static void saveChatFileSending(String uuid, String ext, Bitmap bitmap, int quality) {
        writeBitmap(new File(folder(FILE_SENT), uuid + "." + ext), bitmap, quality);
    }

    /** Copies a sent file to File/Sent/<uuid>.<ext>. */
    public static void saveChatFileSending(String srcPath, Context context, String uuid, String ext) {
        copyFile(srcPath, new File(folder(FILE_SENT), uuid + "." + ext));
    }

    /** Copies a sent video to File/Sent/<uuid>.<ext>. */
    public static void saveChatVideoSending(String srcPath, String uuid, String ext) {
        copyFile(srcPath, new File(folder(FILE_SENT), uuid + "." + ext));
    }

    /** Saves the thumbnail of a sent video as File/Sent/<name>.nomedia, next to the video. */
    public static void saveChatVideoBitmap(String name, Bitmap bitmap, int quality) {
        writeBitmap(new File(folder(FILE_SENT), name + ".nomedia"), bitmap, quality);
    }

    /** Saves the map thumbnail of a sent location as Location/Sent/<name>.nomedia. */
    public static void saveChatLocationSending(String name, Bitmap bitmap, int quality) {
        writeBitmap(new File(folder(LOCATION_SENT), name + ".nomedia"), bitmap, quality);
    }

    /** Saves a product image as Product/Images/<key>.nomedia. */
    public static void saveProductImageSending(String key, Bitmap bitmap, int quality) {
        writeBitmap(new File(folder(PRODUCT_IMAGES), key + ".nomedia"), bitmap, quality);
    }

    /** Copies a product video to Product/Images/<uuid>.<ext>. */
    public static void saveChatVideoProduct(String srcPath, String uuid, String ext) {
        copyFile(srcPath, new File(folder(PRODUCT_IMAGES), uuid + "." + ext));
    }

    /** Adds the bitmap to the device gallery (the media store's Pictures). */
    public static void saveImageToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return;
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    getFileName("IMG"), null);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * A file Uri for the camera to write to: OneMessenger/Camera/VID_<time>.mp4 for
     * MEDIA_TYPE_VIDEO (2), IMG_<time>.jpg for anything else.
     */
    public static Uri getOutputMediaFileUri(int mediaType) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = mediaType == MEDIA_TYPE_VIDEO ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg";
        return Uri.fromFile(new File(folder(CAMERA), name));
    }

    /** A new unique file name: the prefix ("IMG", "VID", "LOC", "FILE"), the time and a random part. */
    public static String getFileName(String prefix) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return prefix + "_" + time + "_" + (1000 + RANDOM.nextInt(9000));
    }

    /** The MIME type by file extension, e.g. "image/jpeg"; null when unknown. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if ((ext == null || ext.isEmpty()) && path.lastIndexOf('.') >= 0) {
            ext = path.substring(path.lastIndexOf('.') + 1);
        }
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type != null ? type : URLConnection.guessContentTypeFromName(path);
    }

    /** A byte count as text, e.g. 1536 gives "1.5 KB". */
    public static String size(Double bytes) {
        double size = bytes == null ? 0 : bytes;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " " + units[0] : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    // ---------- streams and hashes ----------

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, out);
        } finally {
            inputStream.close();
        }
        return out.toString("UTF-8");
    }

    /** Copies everything from in to out; neither stream is closed. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it can't be read. */
    public static String fileToMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------- dates ----------

    /** Sticky-header id of a time in millis: its local date as yyyyMMdd. */
    public static long getDateHeader(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Header text of a day: "Today", "Yesterday" (in the device language), else e.g. "5 March 2024". */
    public static String getDateStatus(long time) {
        if (isTodayOrYesterday(time)) {
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(time));
    }

    /** Time of the last message in the chat list: "h:mm a" today, "Yesterday", else "dd/MM/yy". */
    public static String getDayStringHomeScreen(Date date) {
        long time = date.getTime();
        if (DateUtils.isToday(time)) {
            return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
        }
        if (isTodayOrYesterday(time)) {
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date);
    }

    private static boolean isTodayOrYesterday(long time) {
        return DateUtils.isToday(time) || DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS);
    }
}
