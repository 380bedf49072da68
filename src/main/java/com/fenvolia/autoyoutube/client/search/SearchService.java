/*
 * Retrofit description of the search endpoint: GET search under the declared base URL, with a
 * default part=snippet parameter, the read-only YouTube scope, and an RxJava Single of
 * SearchResults as the result. SearchDefaults.search fills selected arguments with defaults,
 * chosen by mask bits, before calling the interface method.
 */
package com.fenvolia.autoyoutube.client.search;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.fenvolia.retrofit.ErrorHandlerPermissionMissing;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import io.reactivex.Single;

import kotlin.jvm.internal.DefaultConstructorMarker;

@RetrofitFenvolia(
	ServiceName = "Search",
	BaseUrl = "https://content.googleapis.com/youtube/v3/",
	ErrorHandler = ErrorHandlerPermissionMissing.class
)
@AuthorizationGoogle(
	Scopes = "https://www.googleapis.com/auth/youtube.readonly"
)
public interface SearchService {

	/**
	 * Each argument becomes the named query parameter. Retrofit leaves out a parameter whose value
	 * is null, so a null videoCategoryId sends no category filter.
	 */
	@GET(
		value = "search"
	)
	@DefaultQueryParameters(
		Parameters = {@DefaultQueryParameter(
			Key = "part",
			Value = "snippet"
		)}
	)
	Single<SearchResults> search(@Query(
		value = "q"
	) String query, @Query(
		value = "order"
	) String order, @Query(
		value = "videoDefinition"
	) String videoDefinition, @Query(
		value = "videoDuration"
	) String videoDuration, @Query(
		value = "videoCategoryId"
	) String videoCategoryId, @Query(
		value = "type"
	) String type, @Query(
		value = "safeSearch"
	) String safeSearch);

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

	public final class SearchDefaults {
		@GET(
			value = "search"
		)
		@DefaultQueryParameters(
			Parameters = {@DefaultQueryParameter(
				Key = "part",
				Value = "snippet"
			)}
		)
		public static Single search(SearchService service, String query, String order, String videoDefinition, String videoDuration, String videoCategoryId, String type, String safeSearch, int mask, Object superMarker) {
			// A non-null superMarker is refused with UnsupportedOperationException before any
			// request is made.
			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: search");
			} else {
				// Bit 1, which stands for query, has no default, so query is always passed as
				// given. For example, mask 34 (2 + 32) sets order to relevance and type to video
				// and keeps the other arguments.
				if ((mask & 2) != 0) {
					order = "relevance";
				}

				if ((mask & 4) != 0) {
					videoDefinition = "any";
				}

				if ((mask & 8) != 0) {
					videoDuration = "any";
				}

				// Bit 16 nulls the category, which then drops out of the request.
				if ((mask & 16) != 0) {
					videoCategoryId = null;
				}

				if ((mask & 32) != 0) {
					type = "video";
				}

				if ((mask & 64) != 0) {
					safeSearch = "none";
				}

				return service.search(query, order, videoDefinition, videoDuration, videoCategoryId, type, safeSearch);
			}
		}
	}

	/**
	 * Shared instance of the empty Companion, built through its marker constructor.
	 */
	Companion companion = new Companion(null);
}
