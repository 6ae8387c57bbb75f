/*
 * Wraps the three ApiService calls in static asynchronous helpers. One uploads a bitmap for an
 * image id, one asks the backend to apply a named filter to an image id, and one fetches the
 * filter catalogue. Each helper creates its ApiService from the shared RetrofitClient, enqueues
 * the call, and reports through its own small callback interface. A null callback is skipped. The
 * upload path also writes to the FaceEditState singleton, resetting its uploaded image id when the
 * upload fails.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageId;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageIdAndFilter;

public class FilterService {

    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }

    /**
     * Sends the bitmap as a JPEG at quality 100 in the multipart part "file". If compression
     * throws, the empty array is still sent. The callback fires only for a successful response
     * with a non-null body. A transport failure, or a non-successful response (with its status,
     * e.g. "Error code: 500"), shows a toast and clears the FaceEditState uploadedImageId.
     */
    public static void uploadImage(final Context context, Bitmap bitmap, final UploadCallback callback) {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        byte[] body = new byte[0];
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            body = stream.toByteArray();
        } catch (Exception e) {
            Timber.e(e);
        }

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", "filename",
                RequestBody.create(MediaType.parse("image/jpg"), body));

        Call<ImageId> call = apiService.uploadImage(filePart);
        Timber.i("uploadImage request %s", call.request());
        // Retrofit on Android runs these callbacks on the main thread, which is what lets
        // onFailure show a Toast directly.
        call.enqueue(new Callback<ImageId>() {
            @Override
            public void onResponse(Call<ImageId> call_, Response<ImageId> response) {
                if (response.isSuccessful()) {
                    ImageId imageId = response.body();
                    // A successful response with no body ends quietly: no callback, no toast, and
                    // the stored image id is left as it was.
                    if (imageId != null) {
                        Timber.i("imageId %s", imageId.getImageId());
                        if (callback != null) callback.onUploaded(imageId);
                    }
                } else {
                    // HTTP errors reuse onFailure so they get the same toast and id reset as a
                    // network failure.
                    onFailure(call_, new IOException("Error code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ImageId> call_, Throwable t) {
                Timber.e(t, "uploadImage onFailure");
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                FaceEditState.getInstance().setUploadedImageId("");
            }
        });
    }

    /**
     * onError gets a null throwable when the server answered with an error (a JSON body or a
     * non-2xx code), and the real exception for transport or read failures.
     */
    public interface FilterCallback {
        void onSuccess(ResponseBody responseBody);

        void onError(Throwable throwable, String message);
    }

    /**
     * Posts the image id and filter name to /transform. A 2xx body that is not JSON goes to
     * onSuccess, and a JSON body goes to onError with its text. A non-2xx response goes to onError
     * as, for example, "response.code 500", and a transport failure goes to onError with the
     * exception. A 2xx with no body calls nothing.
     */
    public static void setFilter(String imageId, String filterName,
                                 final FilterCallback callback) {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        ImageIdAndFilter body = new ImageIdAndFilter(imageId, filterName);
        Call<ResponseBody> call = apiService.transformImage(body);
        Timber.i("setFilter request %s", call.request());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call_, Response<ResponseBody> response) {
                Timber.d("response.isSuccessful() %s", response.isSuccessful());
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        MediaType mediaType = responseBody.contentType();
                        // A body without a content type skips the JSON check and is treated as a
                        // successful image.
                        if (mediaType != null) {
                            try {
                                // A JSON body is reported as an error
                                if (mediaType.toString().startsWith("application/json")) {
                                    // string() reads the whole body and closes it, so the body
                                    // cannot be handed on after this.
                                    if (callback != null) callback.onError(null, responseBody.string());
                                    return;
                                }
                            } catch (IOException e) {
                                // If reading the JSON text fails, onError gets the exception.
                                Timber.e(e);
                                if (callback != null) callback.onError(e, e.toString());
                                return;
                            }
                        }
                        // The body is passed unread, and the receiver is responsible for reading
                        // and closing it.
                        if (callback != null) callback.onSuccess(responseBody);
                    }
                } else {
                    Timber.i("response is not successful %s", response.toString());
                    // A 404 also logs the URL that was requested, then falls through to the same
                    // onError as any other error code.
                    if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        try {
                            String url = response.raw().request().url().toString();
                            Timber.i("Page Not Found: %s", url);
                        } catch (Exception e) {
                            Timber.e(e, "response.raw().request().url()");
                        }
                    }
                    if (callback != null) {
                        callback.onError(null, "response.code " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call_, Throwable t) {
                Timber.e(t, "setFilter onFailure");
                // getMessage() may be null, so receivers should not rely on the message text.
                if (callback != null) callback.onError(t, t.getMessage());
            }
        });
    }

    public interface GroupsCallback {
        void onGroupsLoaded(Map<String, FilterGroup> filterGroups);
    }

    /**
     * Fetches the catalogue with a GET and hands the parsed map to onGroupsLoaded when the
     * response succeeds with a body. An HTTP error shows a SuperToast such as "Error code: 404"
     * and does not call the callback.
     */
    public static void load(final Context context,
                                        final GroupsCallback callback) {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        // The system property, when set, replaces the default catalogue URL. Because the value
        // goes through @Url, the client's base URL is not applied to it.
        String url = System.getProperty("artbot.catalogue.url", "https://backend.example/cdn2/selfix_filters_with_without_cartoons.json");
        Call<Map<String, FilterGroup>> call = apiService.fetchFilterGroups(url);
        Timber.i("getFiltersInGroups request %s", call.request());
        // The error toast is built before the request is enqueued, so the response handler only
        // sets its text and shows it. The duration is 3500 ms.
        final com.github.johnpersano.supertoasts.library.SuperToast superToast =
                com.github.johnpersano.supertoasts.library.SuperActivityToast.create(context, new Style(), 1);
        superToast.setDuration(3500);
        superToast.setFrame(2);
        superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        superToast.setAnimations(4);
        call.enqueue(new Callback<Map<String, FilterGroup>>() {
            @Override
            public void onResponse(Call<Map<String, FilterGroup>> call_, Response<Map<String, FilterGroup>> response) {
                int statusCode = response.code();
                Timber.d("HTTP status code %s", statusCode);
                if (response.isSuccessful()) {
                    Map<String, FilterGroup> body = response.body();
                    if (body != null) {
                        if (callback != null) {
                            callback.onGroupsLoaded(body);
                        }
                    }
                } else {
                    String errorMessage = "Error code: " + statusCode;
                    superToast.setText(errorMessage);
                    superToast.show();
                }
            }

            @Override
            public void onFailure(Call<Map<String, FilterGroup>> call_, Throwable t) {
                // A transport failure is only logged: no toast, and the callback is never invoked.
                Timber.e(t, "getFiltersInGroups onFailure");
            }
        });
    }

}
