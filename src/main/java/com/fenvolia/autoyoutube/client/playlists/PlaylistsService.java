package com.fenvolia.autoyoutube.client.playlists;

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
 * A channel's lists and their items, with the read-only scope like the other services.
 */
@RetrofitFenvolia(
	ServiceName = "Playlists",
	BaseUrl = "https://content.googleapis.com/youtube/v3/",
	ErrorHandler = ErrorHandlerPermissionMissing.class
)
@AuthorizationGoogle(
	Scopes = "https://www.googleapis.com/auth/youtube.readonly"
)
public interface PlaylistsService {

	/**
	 * The channel with the ids of its lists (contentDetails.relatedPlaylists); no item for an
	 * unknown id.
	 */
	@GET("channels")
	@DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "contentDetails")})
	Single<ItemListResponse<Channel>> listChannels(@Query("id") String channelId);

	/**
	 * maxResults is the number of items asked for; null leaves the API's default.
	 */
	@GET("playlistItems")
	@DefaultQueryParameters(Parameters = {@DefaultQueryParameter(Key = "part", Value = "snippet")})
	Single<ItemListResponse<PlaylistItem>> listPlaylistItems(@Query("playlistId") String playlistId, @Query("maxResults") String maxResults);
}
