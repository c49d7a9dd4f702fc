/*
 * Stand-in for androidx.core's FileProvider (the app's androidx.core is stand-ins, as ContextCompat
 * is): hands a file under the device's external storage to another app, such as the camera, as a
 * content:// Uri, and opens that file for the app the Uri is granted to.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    private static final String EXTERNAL = "external";

    /**
     * Only the external-storage root is mapped here, under the fixed name "external". Androidx
     * reads its roots and their names from the provider's paths XML.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String path = file.getAbsolutePath();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("Not under external storage: " + file);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(EXTERNAL).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String prefix = "/" + EXTERNAL + "/";
        String path = uri.getPath();
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, path.startsWith(prefix) ? path.substring(prefix.length()) : "");
        boolean inside;
        try {
            inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + "/");
        } catch (IOException e) {
            inside = false;
        }
        if (!inside) {
            throw new FileNotFoundException("Not under external storage: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null here, unlike androidx, which gives the MIME type for the file's extension.
        // Likewise query gives null instead of a name-and-size cursor, and delete removes nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
