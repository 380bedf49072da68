package com.fenvolia.autoyoutube.client.search;

import b.c.f;
import b.c.t;

import com.fenvolia.retrofit.ErrorHandlerPermissionMissing;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.DefaultQueryParameter;
import com.fenvolia.retrofit.annotation.DefaultQueryParameters;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import io.reactivex.n;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Calls use Google authorization with the read-only YouTube scope, and errors go to the
 * missing-permission handler.
 */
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
	 * The default parameter adds part=snippet to every search, so callers never pass it.
	 */
	@f(
		a = "search"
	)
	@DefaultQueryParameters(
		Parameters = {@DefaultQueryParameter(
			Key = "part",
			Value = "snippet"
		)}
	)
	n<SearchResults> search(@t(
		a = "q"
	) String query, @t(
		a = "order"
	) String order, @t(
		a = "videoDefinition"
	) String videoDefinition, @t(
		a = "videoDuration"
	) String videoDuration, @t(
		a = "videoCategoryId"
	) String videoCategoryId, @t(
		a = "type"
	) String type, @t(
		a = "safeSearch"
	) String safeSearch);

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

	/**
	 * Fills defaults from mask bits. Bit 1 (query) has none, so query always comes from the
	 * caller. For example, mask 34 (2 | 32) sets order to "relevance" and type to "video".
	 */
	public final class SearchDefaults {
		@f(
			a = "search"
		)
		@DefaultQueryParameters(
			Parameters = {@DefaultQueryParameter(
				Key = "part",
				Value = "snippet"
			)}
		)
		public static n search(SearchService service, String query, String order, String videoDefinition, String videoDuration, String videoCategoryId, String type, String safeSearch, int mask, Object superMarker) {
			// A non-null marker means a super call, which is rejected here rather than given
			// defaults.
			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: search");
			} else {
				if ((mask & 2) != 0) {
					order = "relevance";
				}

				if ((mask & 4) != 0) {
					videoDefinition = "any";
				}

				if ((mask & 8) != 0) {
					videoDuration = "any";
				}

				if ((mask & 16) != 0) {
					videoCategoryId = (String) null;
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

	Companion companion = new Companion(null);
}
