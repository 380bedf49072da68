package com.fenvolia.autoyoutube.client.activities;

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
 * A channel's activities, newest first, with the read-only scope like the other services.
 */
@RetrofitFenvolia(
	ServiceName = "Activities",
	BaseUrl = "https://content.googleapis.com/youtube/v3/",
	ErrorHandler = ErrorHandlerPermissionMissing.class
)
@AuthorizationGoogle(
	Scopes = "https://www.googleapis.com/auth/youtube.readonly"
)
public interface ActivitiesService {

	/**
	 * maxResults is the number of activities asked for; null leaves the API's default.
	 */
	@GET("activities")
	@DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "snippet,contentDetails")})
	Single<ItemListResponse<Activity>> listActivities(@Query("channelId") String channelId, @Query("maxResults") String maxResults);
}
