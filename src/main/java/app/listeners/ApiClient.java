package app.listeners;

import android.os.Handler;
import android.os.Looper;

import app.location.AppHelper;
import retrofit2.Retrofit;

public final class ApiClient {

    private static Retrofit retrofit;

    private ApiClient() {
    }

    /**
     * One Retrofit for the app's web service. Callbacks run on the main thread, so they may touch
     * views.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppHelper.BASE_URL)
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
