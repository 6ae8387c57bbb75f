/*
 * Lazily builds one Retrofit instance, with BASIC OkHttp request logging and Gson conversion, and
 * caches it so every FilterService call shares it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import timber.log.Timber;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // If setting up the logging interceptor throws, the client is still built, just
            // without request logging.
            try {
                okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
                logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
                okHttpClientBuilder.addInterceptor(logging);
            } catch (Exception e) {
                Timber.e(e);
            }
            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL is read from the system property only on the first call. Later changes
            // to the property have no effect on the cached instance.
            builder.baseUrl(System.getProperty("artbot.base.url", "https://filters.backend.example"));
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(okHttpClientBuilder.build());
            retrofit = builder.build();
        }
        return retrofit;
    }

}
