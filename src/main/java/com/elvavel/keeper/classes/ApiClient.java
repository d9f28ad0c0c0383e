/*
 * Builds one shared Retrofit instance, created lazily, for the malware classification service.
 * Gson converts JSON bodies, and callbacks are posted to the main looper. Callers create service
 * interfaces such as MalwareApi from it.
 */
package com.elvavel.keeper.classes;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {



    /**
     * Null until the first getRetrofit call, then reused for every later call. baseUrl is read
     * only at that first build, so changing it afterwards has no effect.
     */
    private static Retrofit retrofit = null;
    // The system property "keeper.api.url" points the app at another malware service.
    private static String baseUrl =  System.getProperty("keeper.api.url", "http://203.0.113.10:8081/api/v1/");


    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(GsonConverterFactory.create());
            // Callbacks run on the main thread, as Retrofit does by itself only on a device's VM.
            builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);


                // A default OkHttpClient, with no added timeouts or interceptors.
                OkHttpClient httpClient = new OkHttpClient();

                builder.client(httpClient);


            retrofit = builder.build();
        }

        return retrofit;
    }
}
