/*
 * Builds a single Retrofit on first use from settings captured earlier. initContext stores the
 * debug flag, and the first getInstance call reads it, along with the base URL, to build an OkHttp
 * client with fixed timeouts and an optional logging interceptor. Later changes to either setting
 * do not reach the existing instance, so initContext has to run before the first getInstance.
 */
package com.evrinex.plugin.request;

import android.content.Context;
import android.util.Log;

import com.evrinex.plugin.request.util.GsonUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance of the app: Gson bodies, RxJava 2 return types, base URL from
 * {@link GetInterfaceConfig#getBaseUrl()}. Services are created through {@link #create(Class)}.
 */
public class RetrofitClient {

    private static final String TAG = "RetrofitClient";
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_WRITE_TIMEOUT_SECONDS = 30;

    private static Context context;
    private static boolean debug;
    /**
     * Volatile so a thread that skips the lock still sees a fully built client.
     */
    private static volatile RetrofitClient instance;

    private final Retrofit retrofit;

    /**
     * Called once from the application's onCreate, before the first request.
     *
     * @param debug true logs every request's method, URL, status and time
     */
    public static void initContext(Context context, boolean debug) {
        // The application context is stored when there is one, so an activity passed here is not
        // kept alive; null stays null.
        RetrofitClient.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        RetrofitClient.debug = debug;
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (debug) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Timing around proceed covers the network exchange and any later
                    // interceptors, e.g. a difference of 120000000 ns logs as 120 ms.
                    long start = System.nanoTime();
                    Response response = chain.proceed(request);
                    // Only the status is read; the body is passed on untouched for Retrofit's
                    // converter.
                    Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
                            + " (" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms)");
                    return response;
                }
            });
        }
        // Bodies go through the Gson from GsonUtils, and the RxJava 2 adapter lets service methods
        // return RxJava types.
        retrofit = new Retrofit.Builder()
                .baseUrl(GetInterfaceConfig.getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getInstance().getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /** A Retrofit implementation of the given service interface. */
    public <T> T create(Class<T> service) {
        // Each call builds a new proxy over the same client, so callers may keep the result.
        return retrofit.create(service);
    }
}
