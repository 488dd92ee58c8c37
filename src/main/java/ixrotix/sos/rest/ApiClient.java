package ixrotix.sos.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import ixrotix.sos.Const.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit = null;

    /**
     * One Retrofit for ApiInterface's relative paths on Config.baseURL; responses are read with
     * Gson. Replies are handed to the callers on the main thread, as Retrofit does on a device
     * (its callers update views from them).
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
