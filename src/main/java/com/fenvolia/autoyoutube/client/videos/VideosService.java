package com.fenvolia.autoyoutube.client.videos;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.fenvolia.autoyoutube.client.ItemListResponse;
import com.fenvolia.retrofit.ErrorHandlerPermissionMissing;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import io.reactivex.Single;

/**
 * Videos by id, with the read-only scope like the other services.
 */
@RetrofitFenvolia(
	ServiceName = "Videos",
	BaseUrl = "https://content.googleapis.com/youtube/v3/",
	ErrorHandler = ErrorHandlerPermissionMissing.class
)
@AuthorizationGoogle(
	Scopes = "https://www.googleapis.com/auth/youtube.readonly"
)
public interface VideosService {

	/**
	 * The snippet and the duration (contentDetails) of the video; no item for an unknown id.
	 */
	@GET("videos")
	@DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "snippet,contentDetails")})
	Single<ItemListResponse<Video>> listVideos(@Query("id") String videoId);
}
