/*
 * Hands out service proxies by passing Client.getClient a ClientArgs subclass that only names the
 * service interface. The companion has one getter per service. Each getter builds fresh args,
 * calls fetch and casts the result to that service type, so getClient must return an instance of
 * the class the args name or the cast fails.
 */
package com.fenvolia.autoyoutube.client;

import com.fenvolia.autoyoutube.client.categories.VideoCategoriesService;
import com.fenvolia.autoyoutube.client.activities.ActivitiesService;
import com.fenvolia.autoyoutube.client.playlists.PlaylistsService;
import com.fenvolia.autoyoutube.client.search.SearchService;
import com.fenvolia.autoyoutube.client.videos.VideosService;
import com.fenvolia.retrofit.Client;
import com.fenvolia.retrofit.args.ClientArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class YouTubeClient extends Client {
    /**
     * Names SearchService for getClient. Its package-private constructor limits creation to this
     * package, where the companion builds one per call. The four args classes below follow the
     * same pattern for their own service.
     */
    public static final class SearchClientArgs extends ClientArgs<SearchService> {
        SearchClientArgs() {
        }

        @Override
        public Class<SearchService> getServiceClass() {
            return SearchService.class;
        }
    }

    public static final class CategoriesClientArgs extends ClientArgs<VideoCategoriesService> {
        CategoriesClientArgs() {
        }

        @Override
        public Class<VideoCategoriesService> getServiceClass() {
            return VideoCategoriesService.class;
        }
    }

    public static final class PlaylistsClientArgs extends ClientArgs<PlaylistsService> {
        PlaylistsClientArgs() {
        }

        @Override
        public Class<PlaylistsService> getServiceClass() {
            return PlaylistsService.class;
        }
    }

    public static final class ActivitiesClientArgs extends ClientArgs<ActivitiesService> {
        ActivitiesClientArgs() {
        }

        @Override
        public Class<ActivitiesService> getServiceClass() {
            return ActivitiesService.class;
        }
    }

    public static final class VideosClientArgs extends ClientArgs<VideosService> {
        VideosClientArgs() {
        }

        @Override
        public Class<VideosService> getServiceClass() {
            return VideosService.class;
        }
    }

    /**
     * Returns getClient's result untyped; each companion getter casts it to the service type.
     */
    public static final Object fetch(ClientArgs clientArgs) {
        return Client.getClient(clientArgs);
    }

    /**
     * Single static instance through which the service getters are reached.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {

        /**
         * Builds a new args object on every call, then fetches and casts; the other getters work
         * the same way.
         */
        public final SearchService getSearchService() {
            return (SearchService) fetch(new SearchClientArgs());
        }

        public final VideoCategoriesService getCategoriesService() {
            return (VideoCategoriesService) fetch(new CategoriesClientArgs());
        }

        public final PlaylistsService getPlaylistsService() {
            return (PlaylistsService) fetch(new PlaylistsClientArgs());
        }

        public final ActivitiesService getActivitiesService() {
            return (ActivitiesService) fetch(new ActivitiesClientArgs());
        }

        public final VideosService getVideosService() {
            return (VideosService) fetch(new VideosClientArgs());
        }


        private Companion() {
        }

        /**
         * Ignores the marker and delegates to the private constructor so the static field can be
         * built.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

}
