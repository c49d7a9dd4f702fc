package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.brirovio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Keys shared by preferences, intent extras and requests, the server's address, and the helpers
 * several screens call.
 */
public final class AppHelper {

    public static final String BASE_URL = "http://watchpost.example/webservices/";

    // These three are also the request parameter names the server reads.
    public static final String GUARD_ID = "guard_id";
    public static final String EMAIL = "email";
    public static final String CLIENT_ID = "client_id";

    public static final String PANIC_ID = "panic_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String MOBILE = "mobile";
    public static final String ADDRESS = "address";
    public static final String GENDER = "gender";
    public static final String ID_NUMBER = "id_number";
    public static final String PROFILE_PHOTO = "profile_photo";
    public static final String CURRENT_LAT = "current_lat";
    public static final String CURRENT_LONG = "current_long";
    public static final String IS_FROM_ACCEPTED = "is_from_accepted";
    public static final String FROM_HOME = "from_home";
    public static final String ATTACHMENT_IMAGE = "attachment_image";
    public static final String URL_TO_OPEN = "web_url";
    public static final String HIDE_BUTTONS = "hide_buttons";
    public static final String CONTROL_ROOM_CHAT = "control_room_chat";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String AVAILABILITY_FLAG = "availability_flag";
    public static final String STREET_ADDR_ONE = "street_address1";
    public static final String STREET_ADDR_TWO = "street_address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip_code";
    public static final String COUNTRY_CODE = "mobile_code";
    public static final String COUNTRY = "country";
    public static final String VEHICLE_MAKE = "vehicle_make";
    public static final String VEHICLE_MODEL = "vehicle_model";
    public static final String VEHICLE_REG_NO = "vehicle_reg_no";
    public static final String VEHICLE_IMAGE = "vehicle_pic";

    public static final String POWER_LOCK = "brirovio:power_lock";
    public static final String WIFI_LOCK = "brirovio:wifi_lock";
    /**
     * Broadcast action sent once a messaging token has been fetched and stored.
     */
    public static final String SECURE_TOKEN_RECEIVED = "com.brirovio.SECURE_TOKEN_RECEIVED";
    /**
     * Folder that compressed pictures are written to before they are uploaded.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/Secure911/compressed";

    /**
     * Longest side, in pixels, of a compressed picture.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    private AppHelper() {
    }

    public static void showNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_internet_issue)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Scales the picture at path down to at most MAX_IMAGE_SIZE on its longest side and writes it
     * as a JPEG into dir. Returns the new file's path, or path itself when the picture cannot be
     * read or written.
     */
    public static String compressImage(String path, String dir) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }

        // Halves the size while the picture stays at least twice the target, then scales exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);

        File folder = new File(dir);
        folder.mkdirs();
        File target = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies the picture at uri, such as one picked from the gallery, into a new file in dir.
     * Returns the new file's path, or "" when the picture cannot be read.
     */
    public static String copyPicture(Context context, Uri uri, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File target = new File(folder, "PICK_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return target.getAbsolutePath();
    }
}
