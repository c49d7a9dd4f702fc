package app.listeners;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class RequestParts {

    private RequestParts() {
    }

    public static RequestBody createTextPart(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The file as a form part named name, or null, which Retrofit leaves out, when there is no such
     * file.
     */
    public static MultipartBody.Part createFilePart(File file, String name) {
        if (!file.isFile()) {
            return null;
        }
        return MultipartBody.Part.createFormData(name, file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
    }
}
