package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;

import g.b0;
import g.d0;
import g.v;
import g.w;

import j.b_2;
import j.d_2;
import j.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageId;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageIdAndFilter;

/**
 * Static wrappers around ApiService. Every call is asynchronous, and each callback may be null.
 */
public class FilterService {

    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }

    /**
     * Sends the bitmap as a JPEG at quality 100 in the multipart part "file". If compression
     * throws, the empty array is still sent. The callback fires only for a successful response
     * with a non-null body. A non-successful response is dropped silently. A transport failure
     * shows a toast and clears the FaceEditState label.
     */
    public static void uploadImage(final Context context, Bitmap bitmap, final UploadCallback callback) {
        ApiService apiService = RetrofitClient.getClient().a(ApiService.class);

        byte[] body = new byte[0];
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            body = stream.toByteArray();
        } catch (Exception e) {
            l.a.a_2.a(e);
        }

        w.b_2 filePart = w.b_2.a("file", "filename",
                b0.a(v.b("image/jpg"), body));

        b_2<ImageId> call = apiService.uploadImage(filePart);
        l.a.a_2.b("uploadImage request %s", call.a());
        call.a(new d_2<ImageId>() {
            @Override
            public void a(b_2<ImageId> call_, r<ImageId> response) {
                if (response.c()) {
                    ImageId imageId = response.a();
                    if (imageId != null) {
                        l.a.a_2.b("imageId %s", imageId.getImageId());
                        if (callback != null) callback.onUploaded(imageId);
                    }
                }
            }

            @Override
            public void a(b_2<ImageId> call_, Throwable t) {
                l.a.a_2.a(t, "uploadImage onFailure");
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                FaceEditState.getInstance().setLabel("");
            }
        });
    }

    public interface FilterCallback {
        void onSuccess(d0 responseBody);

        void onError(Throwable throwable, String message);
    }

    /**
     * Success needs a successful status and a non-null body that is not JSON. A JSON body, a
     * failing status or a transport error goes to onError. A successful response with a null body
     * reaches neither callback.
     */
    public static void setFilter(String imageId, String filterName,
                                 final FilterCallback callback) {
        ApiService apiService = RetrofitClient.getClient().a(ApiService.class);
        ImageIdAndFilter body = new ImageIdAndFilter(imageId, filterName);
        b_2<d0> call = apiService.transformImage(body);
        l.a.a_2.b("setFilter request %s", call.a());
        call.a(new d_2<d0>() {
            @Override
            public void a(b_2<d0> call_, r<d0> response) {
                l.a.a_2.a("response.isSuccessful() %s", response.c());
                if (response.c()) {
                    d0 responseBody = response.a();
                    if (responseBody != null) {
                        // A body without a media type is passed to onSuccess.
                        v mediaType = responseBody.d();
                        if (mediaType != null) {
                            try {
                                // A JSON body is reported as an error
                                if (mediaType.toString().startsWith("application/json")) {
                                    if (callback != null) callback.onError(null, responseBody.f());
                                    return;
                                }
                            } catch (IOException e) {
                                // If reading the JSON text fails, neither callback is called.
                                l.a.a_2.a(e);
                                return;
                            }
                        }
                        if (callback != null) callback.onSuccess(responseBody);
                    }
                } else {
                    l.a.a_2.b("response is not successful %s", response.toString());
                    // For a 404 the request URL is only logged. A failure to read it is logged
                    // too, and onError still follows.
                    if (response.b() == HttpURLConnection.HTTP_NOT_FOUND) {
                        try {
                            String url = response.e().E().g();
                            l.a.a_2.b("Page Not Found: %s", url);
                        } catch (Exception e) {
                            l.a.a_2.a(e, "response.raw().request().url()");
                        }
                    }
                    if (callback != null) {
                        // The throwable is null here, and the message carries the status, e.g.
                        // "response.code 500".
                        callback.onError(null, "response.code " + response.b());
                    }
                }
            }

            @Override
            public void a(b_2<d0> call_, Throwable t) {
                l.a.a_2.a(t, "setFilter onFailure");
                if (callback != null) callback.onError(t, t.getMessage());
            }
        });
    }

    public interface GroupsCallback {
        void onGroupsLoaded(Map<String, FilterGroup> filterGroups);
    }

    /**
     * The full URL is given per call rather than relying on the client's base URL. The toast is
     * prepared before the call and shown only for a non-successful status, e.g. "Error code: 503".
     * Transport failures are only logged, and the callback never learns of an error.
     */
    public static void loadFilterGroups(final Context context,
                                        final GroupsCallback callback) {
        ApiService apiService = RetrofitClient.getClient().a(ApiService.class);
        String url = "https://backend.example/cdn2/selfix_filters_with_without_cartoons.json";
        b_2<Map<String, FilterGroup>> call = apiService.fetchFilterGroups(url);
        l.a.a_2.b("getFiltersInGroups request %s", call.a());
        final com.github.johnpersano.supertoasts.library.SuperToast superToast =
                com.github.johnpersano.supertoasts.library.SuperActivityToast.create(context, new Style(), 1);
        superToast.setDuration(3500);
        superToast.setFrame(2);
        superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        superToast.setAnimations(4);
        call.a(new d_2<Map<String, FilterGroup>>() {
            @Override
            public void a(b_2<Map<String, FilterGroup>> call_, r<Map<String, FilterGroup>> response) {
                int statusCode = response.b();
                l.a.a_2.a("HTTP status code %s", statusCode);
                if (response.c()) {
                    Map<String, FilterGroup> body = response.a();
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
            public void a(b_2<Map<String, FilterGroup>> call_, Throwable t) {
                l.a.a_2.a(t, "getFiltersInGroups onFailure");
            }
        });
    }

}
