/*
 * Declares the Retrofit endpoints the loader uses. One is a multipart image upload answered with
 * an ImageId. One is a JSON transform request answered with raw response bytes. The last fetches a
 * map of filter groups from a full URL.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.Map;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageId;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageIdAndFilter;

public interface ApiService {

    @Multipart
    @POST("/upload")
    Call<ImageId> uploadImage(@Part MultipartBody.Part file);

    @Headers("Content-Type: application/json")
    @POST("/transform")
    Call<ResponseBody> transformImage(@Body ImageIdAndFilter body);

    @GET
    Call<Map<String, FilterGroup>> fetchFilterGroups(@Url String url);
}
