/*
 * Retrofit interface for the YouTube videoCategories endpoint, with Google authorization in the
 * read-only scope and a default part=snippet query parameter. The nested defaults class fills in
 * the region code for callers that leave it out, as CategoriesDataSource does.
 */
package com.fenvolia.autoyoutube.client.categories;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.fenvolia.retrofit.ErrorHandlerPermissionMissing;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import io.reactivex.Single;

@RetrofitFenvolia(ErrorHandler = ErrorHandlerPermissionMissing.class, BaseUrl = "https://content.googleapis.com/youtube/v3/", ServiceName = "Categories")
@AuthorizationGoogle(Scopes = "https://www.googleapis.com/auth/youtube.readonly")
public interface VideoCategoriesService {
    @GET("videoCategories")
    @DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "snippet")})
    Single<CategoryListResponse> listCategories(@Query("regionCode") String regionCode);

    final class VideoCategoriesDefaults {
        // Bit 1 of the mask selects the default region "US".
        @GET("videoCategories")
        @DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "snippet")})
        public static Single listCategories(VideoCategoriesService service, String regionCode, int mask, Object superMarker) {
            // A non-null marker stops the call; CategoriesDataSource passes null.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: list");
            }
            // With mask 1, which CategoriesDataSource passes, any given region is replaced by US,
            // even a non-null one; mask 0 passes the caller's region through unchanged.
            if ((mask & 1) != 0) {
                regionCode = "US";
            }
            return service.listCategories(regionCode);
        }
    }
}
