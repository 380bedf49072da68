// Stand-in for the video web API (see VideoApiServer): computes each answer from the data file.
package com.fenvolia.stubs.videoapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The channels, videos, playlists and categories of videoapi/videos.json, and the v3 answers
 * computed from them.
 */
final class VideoApiData {
    static final String RESOURCE = "videoapi/videos.json";
    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    private final String regionCode;
    private final List<JsonObject> categories = new ArrayList<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();

    private VideoApiData(JsonObject root) {
        regionCode = root.get("regionCode").getAsString();
        for (JsonElement element : root.getAsJsonArray("categories")) {
            categories.add(element.getAsJsonObject());
        }
        putAll(channels, root.getAsJsonArray("channels"));
        putAll(videos, root.getAsJsonArray("videos"));
        putAll(playlists, root.getAsJsonArray("playlists"));
    }

    private static void putAll(Map<String, JsonObject> map, JsonArray array) {
        for (JsonElement element : array) {
            map.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    /**
     * From the class path (stubs/data as a resource root), else from the file that the system
     * property videoapi.data names, by default stubs/data/videoapi/videos.json.
     */
    static VideoApiData load() throws IOException {
        InputStream in = VideoApiData.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null) {
            in = new FileInputStream(System.getProperty("videoapi.data", "stubs/data/" + RESOURCE));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new VideoApiData(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    /**
     * An error answer of the API: {"error": {"code", "message", "errors": [{domain, reason, message}]}}.
     */
    static final class ApiError extends RuntimeException {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }

        JsonObject toJson() {
            JsonObject detail = new JsonObject();
            detail.addProperty("domain", "global");
            detail.addProperty("reason", reason);
            detail.addProperty("message", getMessage());
            JsonArray errors = new JsonArray();
            errors.add(detail);
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", getMessage());
            error.add("errors", errors);
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            return answer;
        }
    }

    JsonObject answer(String resource, Map<String, String> parameters) {
        // part is only checked for being present: search always gives a snippet, and activities
        // always give snippet and contentDetails, whatever part names, whereas the API leaves out
        // every part not asked for, so part=id alone gives no snippet there.
        String[] parts = required(parameters, "part").split(",");
        switch (resource) {
            case "search":
                return search(parameters);
            case "videoCategories":
                return videoCategories(parameters);
            case "videos":
                return videos(parameters, Arrays.asList(parts));
            case "channels":
                return channels(parameters, Arrays.asList(parts));
            case "playlists":
                return playlists(parameters, Arrays.asList(parts));
            case "playlistItems":
                return playlistItems(parameters, Arrays.asList(parts));
            case "activities":
                return activities(parameters);
            default:
                throw new ApiError(404, "notFound", "No such resource: " + resource);
        }
    }

    // ---- search

    /**
     * One search result: a video, channel or playlist, with what the orders sort by.
     */
    private static final class Hit {
        final String type;
        final JsonObject item;
        final int relevance;
        final long viewCount;
        final long likeCount;
        final int videoCount;

        Hit(String type, JsonObject item, int relevance, long viewCount, long likeCount, int videoCount) {
            this.type = type;
            this.item = item;
            this.relevance = relevance;
            this.viewCount = viewCount;
            this.likeCount = likeCount;
            this.videoCount = videoCount;
        }
    }

    private JsonObject search(Map<String, String> parameters) {
        // q is split into plain words that must all match, so the API's query operators, - for NOT
        // and | for OR, are treated here as ordinary words.
        String[] terms = parameters.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (terms.length == 1 && terms[0].isEmpty()) {
            terms = new String[0];
        }
        List<String> types = Arrays.asList(parameters.getOrDefault("type", "video,channel,playlist").split(","));
        for (String type : types) {
            oneOf("type", type, "video", "channel", "playlist");
        }
        String definition = oneOf("videoDefinition", parameters.getOrDefault("videoDefinition", "any"), "any", "high", "standard");
        String duration = oneOf("videoDuration", parameters.getOrDefault("videoDuration", "any"), "any", "short", "medium", "long");
        String categoryId = parameters.get("videoCategoryId");
        String safeSearch = oneOf("safeSearch", parameters.getOrDefault("safeSearch", "moderate"), "none", "moderate", "strict");
        String order = oneOf("order", parameters.getOrDefault("order", "relevance"), "date", "rating", "relevance", "title", "videoCount", "viewCount");
        // Video filters leave only videos, as the API allows them with type=video alone.
        boolean videoFilters = !"any".equals(definition) || !"any".equals(duration) || categoryId != null;

        List<Hit> hits = new ArrayList<>();
        if (types.contains("video")) {
            for (JsonObject video : videos.values()) {
                if (matches(terms, video)
                        && ("any".equals(definition) || definition.equals("high") == "hd".equals(video.get("definition").getAsString()))
                        && ("any".equals(duration) || duration.equals(durationClass(seconds(video.get("duration").getAsString()))))
                        && (categoryId == null || categoryId.equals(video.get("categoryId").getAsString()))
                        && isShown(video, safeSearch)) {
                    hits.add(new Hit("video", video, relevance(terms, video), video.get("viewCount").getAsLong(), video.get("likeCount").getAsLong(), 0));
                }
            }
        }
        // Where a video filter is given together with other types, channels and playlists are
        // quietly dropped in this stub, while the API answers 400 unless type is video alone.
        if (types.contains("channel") && !videoFilters) {
            for (JsonObject channel : channels.values()) {
                if (matches(terms, channel)) {
                    List<JsonObject> uploads = uploadsOf(channel.get("id").getAsString());
                    hits.add(new Hit("channel", channel, relevance(terms, channel), sum(uploads, "viewCount"), sum(uploads, "likeCount"), uploads.size()));
                }
            }
        }
        if (types.contains("playlist") && !videoFilters) {
            for (JsonObject playlist : playlists.values()) {
                if (matches(terms, playlist)) {
                    List<JsonObject> items = videosOf(playlist);
                    hits.add(new Hit("playlist", playlist, relevance(terms, playlist), sum(items, "viewCount"), sum(items, "likeCount"), items.size()));
                }
            }
        }
        hits.sort(comparator(order));

        JsonArray items = new JsonArray();
        JsonObject answer = page("youtube#searchListResponse", parameters, hits.size(), 5);
        for (Hit hit : pageOf(hits, answer)) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#" + hit.type);
            id.addProperty(hit.type + "Id", hit.item.get("id").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("kind", "youtube#searchResult");
            result.add("id", id);
            result.add("snippet", "video".equals(hit.type) ? videoSnippet(hit.item) : "channel".equals(hit.type) ? channelSnippet(hit.item) : playlistSnippet(hit.item));
            items.add(withEtag(result));
        }
        answer.addProperty("regionCode", parameters.getOrDefault("regionCode", regionCode));
        return finish(answer, items);
    }

    private static Comparator<Hit> comparator(String order) {
        Comparator<Hit> byViews = Comparator.comparingLong((Hit hit) -> hit.viewCount).reversed();
        switch (order) {
            case "date":
                return Comparator.comparing((Hit hit) -> hit.item.get("publishedAt").getAsString()).reversed();
            case "rating":
                return Comparator.comparingLong((Hit hit) -> hit.likeCount).reversed();
            case "title":
                return Comparator.comparing((Hit hit) -> hit.item.get("title").getAsString().toLowerCase(Locale.ROOT));
            case "videoCount":
                return Comparator.comparingInt((Hit hit) -> hit.videoCount).reversed().thenComparing(byViews);
            case "viewCount":
                return byViews;
            default:
                return Comparator.comparingInt((Hit hit) -> hit.relevance).reversed().thenComparing(byViews);
        }
    }

    /**
     * Every word of the query begins a word of the title or the description, ignoring case
     * ("cat" finds "cats", not "education").
     */
    private static boolean matches(String[] terms, JsonObject item) {
        String text = item.get("title").getAsString() + " " + item.get("description").getAsString();
        for (String term : terms) {
            if (count(text, term) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each occurrence of a query word counts 3 in the title and 1 in the description.
     */
    private static int relevance(String[] terms, JsonObject item) {
        int score = 0;
        for (String term : terms) {
            score += 3 * count(item.get("title").getAsString(), term) + count(item.get("description").getAsString(), term);
        }
        return score;
    }

    private static int count(String text, String term) {
        Matcher matcher = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(term)).matcher(text.toLowerCase(Locale.ROOT));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * rating "all" is always shown, "mature" not under strict, "restricted" only under none.
     */
    private static boolean isShown(JsonObject video, String safeSearch) {
        String rating = video.get("rating").getAsString();
        return "all".equals(rating) || "none".equals(safeSearch) || ("mature".equals(rating) && "moderate".equals(safeSearch));
    }

    /**
     * short: under 4 minutes, medium: 4 to 20 minutes, long: over 20 minutes.
     */
    private static String durationClass(long seconds) {
        return seconds < 4 * 60 ? "short" : seconds <= 20 * 60 ? "medium" : "long";
    }

    static long seconds(String isoDuration) {
        Matcher matcher = ISO_DURATION.matcher(isoDuration);
        if (!matcher.matches()) {
            throw new IllegalStateException("Bad duration in data: " + isoDuration);
        }
        long[] unit = {86400, 3600, 60, 1};
        long seconds = 0;
        for (int group = 1; group <= 4; group++) {
            if (matcher.group(group) != null) {
                seconds += Long.parseLong(matcher.group(group)) * unit[group - 1];
            }
        }
        return seconds;
    }

    // ---- videoCategories, videos

    private JsonObject videoCategories(Map<String, String> parameters) {
        List<String> ids = parameters.containsKey("id") ? Arrays.asList(parameters.get("id").split(",")) : null;
        // The regionCode value is only checked for being present; every category in the data is
        // listed for any region, while the API lists the categories of the region named.
        if (ids == null && !parameters.containsKey("regionCode")) {
            throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: id, regionCode");
        }
        JsonArray items = new JsonArray();
        for (JsonObject category : categories) {
            if (ids == null || ids.contains(category.get("id").getAsString())) {
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", category.get("title").getAsString());
                snippet.addProperty("assignable", category.get("assignable").getAsBoolean());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#videoCategory");
                item.addProperty("id", category.get("id").getAsString());
                item.add("snippet", snippet);
                items.add(withEtag(item));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#videoCategoryListResponse");
        return finish(answer, items);
    }

    private JsonObject videos(Map<String, String> parameters, List<String> parts) {
        JsonArray items = new JsonArray();
        // Only the id filter is served, so a request using the API's chart or myRating filter
        // instead gets a 400 required error here.
        for (String id : required(parameters, "id").split(",")) {
            JsonObject video = videos.get(id);
            if (video == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id);
            if (parts.contains("snippet")) {
                JsonObject snippet = videoSnippet(video);
                snippet.addProperty("categoryId", video.get("categoryId").getAsString());
                item.add("snippet", snippet);
            }
            if (parts.contains("contentDetails")) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.addProperty("duration", video.get("duration").getAsString());
                contentDetails.addProperty("dimension", "2d");
                contentDetails.addProperty("definition", video.get("definition").getAsString());
                contentDetails.addProperty("caption", "false");
                item.add("contentDetails", contentDetails);
            }
            if (parts.contains("statistics")) {
                JsonObject statistics = new JsonObject();
                for (String count : new String[]{"viewCount", "likeCount", "commentCount"}) {
                    statistics.addProperty(count, video.get(count).getAsString());
                }
                item.add("statistics", statistics);
            }
            items.add(withEtag(item));
        }
        JsonObject answer = page("youtube#videoListResponse", new LinkedHashMap<>(), items.size(), items.size());
        return finish(answer, items);
    }

    // ---- channels, playlists, playlistItems, activities

    /**
     * The channels of the ids; contentDetails names each one's lists (relatedPlaylists): its
     * uploads, which playlistItems serves from its videos. The data has no likes or favorites.
     */
    private JsonObject channels(Map<String, String> parameters, List<String> parts) {
        JsonArray items = new JsonArray();
        // Only id is served here; the API's other channel filters, such as forUsername or mine,
        // give a 400 required error in this stub.
        for (String id : required(parameters, "id").split(",")) {
            JsonObject channel = channels.get(id);
            if (channel == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#channel");
            item.addProperty("id", id);
            if (parts.contains("snippet")) {
                item.add("snippet", channelSnippet(channel));
            }
            if (parts.contains("contentDetails")) {
                JsonObject relatedPlaylists = new JsonObject();
                relatedPlaylists.addProperty("uploads", uploadsPlaylistId(id));
                JsonObject contentDetails = new JsonObject();
                contentDetails.add("relatedPlaylists", relatedPlaylists);
                item.add("contentDetails", contentDetails);
            }
            items.add(withEtag(item));
        }
        JsonObject answer = page("youtube#channelListResponse", new LinkedHashMap<>(), items.size(), items.size());
        return finish(answer, items);
    }

    /**
     * As the API names a channel's uploads: "UU" and the channel id after its "UC".
     */
    private static String uploadsPlaylistId(String channelId) {
        return "UU" + channelId.substring(2);
    }

    /**
     * A channel's uploads as a playlist of the data's shape, newest first; null for any other id.
     */
    private JsonObject uploadsPlaylist(String playlistId) {
        for (String channelId : channels.keySet()) {
            if (uploadsPlaylistId(channelId).equals(playlistId)) {
                List<JsonObject> uploads = uploadsOf(channelId);
                uploads.sort(Comparator.comparing((JsonObject video) -> video.get("publishedAt").getAsString()).reversed());
                JsonArray entries = new JsonArray();
                for (JsonObject video : uploads) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("videoId", video.get("id").getAsString());
                    entry.addProperty("addedAt", video.get("publishedAt").getAsString());
                    entries.add(entry);
                }
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", playlistId);
                playlist.addProperty("channelId", channelId);
                playlist.add("items", entries);
                return playlist;
            }
        }
        return null;
    }

    private JsonObject playlists(Map<String, String> parameters, List<String> parts) {
        List<JsonObject> found = new ArrayList<>();
        if (parameters.containsKey("id")) {
            for (String id : parameters.get("id").split(",")) {
                if (playlists.containsKey(id)) {
                    found.add(playlists.get(id));
                }
            }
        } else {
            // Only id and channelId are served; a request using the API's mine filter instead
            // fails here with a 400 required error on channelId.
            String channelId = required(parameters, "channelId");
            for (JsonObject playlist : playlists.values()) {
                if (channelId.equals(playlist.get("channelId").getAsString())) {
                    found.add(playlist);
                }
            }
        }
        JsonArray items = new JsonArray();
        JsonObject answer = page("youtube#playlistListResponse", parameters, found.size(), 5);
        for (JsonObject playlist : pageOf(found, answer)) {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlist");
            item.addProperty("id", playlist.get("id").getAsString());
            if (parts.contains("snippet")) {
                item.add("snippet", playlistSnippet(playlist));
            }
            if (parts.contains("contentDetails")) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.addProperty("itemCount", playlist.getAsJsonArray("items").size());
                item.add("contentDetails", contentDetails);
            }
            items.add(withEtag(item));
        }
        return finish(answer, items);
    }

    private JsonObject playlistItems(Map<String, String> parameters, List<String> parts) {
        // playlistId is required in this stub, while the API can also look playlist items up by
        // their id alone.
        String playlistId = required(parameters, "playlistId");
        JsonObject playlist = playlists.containsKey(playlistId) ? playlists.get(playlistId) : uploadsPlaylist(playlistId);
        if (playlist == null) {
            throw new ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
        }
        String videoId = parameters.get("videoId");
        List<JsonObject> entries = new ArrayList<>();
        JsonArray playlistEntries = playlist.getAsJsonArray("items");
        for (int position = 0; position < playlistEntries.size(); position++) {
            JsonObject entry = playlistEntries.get(position).getAsJsonObject();
            if (videoId == null || videoId.equals(entry.get("videoId").getAsString())) {
                JsonObject video = videos.get(entry.get("videoId").getAsString());
                JsonObject resourceId = new JsonObject();
                resourceId.addProperty("kind", "youtube#video");
                resourceId.addProperty("videoId", video.get("id").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlistItem");
                // Item ids here are the playlist id, a dot and the position, e.g. the third entry
                // of PLx is PLx.2; the API's playlist item ids are opaque strings.
                item.addProperty("id", playlistId + "." + position);
                if (parts.contains("snippet")) {
                    JsonObject snippet = videoSnippet(video);
                    snippet.addProperty("publishedAt", entry.get("addedAt").getAsString());
                    snippet.addProperty("channelId", playlist.get("channelId").getAsString());
                    snippet.addProperty("channelTitle", channelTitle(playlist));
                    snippet.addProperty("playlistId", playlistId);
                    snippet.addProperty("position", position);
                    snippet.add("resourceId", resourceId);
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    JsonObject contentDetails = new JsonObject();
                    contentDetails.addProperty("videoId", video.get("id").getAsString());
                    contentDetails.addProperty("videoPublishedAt", video.get("publishedAt").getAsString());
                    item.add("contentDetails", contentDetails);
                }
                entries.add(withEtag(item));
            }
        }
        JsonArray items = new JsonArray();
        JsonObject answer = page("youtube#playlistItemListResponse", parameters, entries.size(), 5);
        pageOf(entries, answer).forEach(items::add);
        return finish(answer, items);
    }

    /**
     * A channel's uploads ("upload") and additions to its playlists ("playlistItem"), newest
     * first, within publishedAfter/publishedBefore.
     */
    private JsonObject activities(Map<String, String> parameters) {
        // channelId is required in this stub, while the API can also list the caller's own
        // activities through mine.
        String channelId = required(parameters, "channelId");
        JsonObject channel = channels.get(channelId);
        Instant after = parameters.containsKey("publishedAfter") ? Instant.parse(parameters.get("publishedAfter")) : Instant.MIN;
        Instant before = parameters.containsKey("publishedBefore") ? Instant.parse(parameters.get("publishedBefore")) : Instant.MAX;
        List<JsonObject> found = new ArrayList<>();
        if (channel != null) {
            for (JsonObject video : uploadsOf(channelId)) {
                JsonObject upload = new JsonObject();
                upload.addProperty("videoId", video.get("id").getAsString());
                JsonObject contentDetails = new JsonObject();
                contentDetails.add("upload", upload);
                found.add(activity(channel, video, "upload", video.get("publishedAt").getAsString(), contentDetails));
            }
            for (JsonObject playlist : playlists.values()) {
                if (!channelId.equals(playlist.get("channelId").getAsString())) {
                    continue;
                }
                JsonArray entries = playlist.getAsJsonArray("items");
                for (int position = 0; position < entries.size(); position++) {
                    JsonObject entry = entries.get(position).getAsJsonObject();
                    JsonObject resourceId = new JsonObject();
                    resourceId.addProperty("kind", "youtube#video");
                    resourceId.addProperty("videoId", entry.get("videoId").getAsString());
                    JsonObject playlistItem = new JsonObject();
                    playlistItem.add("resourceId", resourceId);
                    playlistItem.addProperty("playlistId", playlist.get("id").getAsString());
                    playlistItem.addProperty("playlistItemId", playlist.get("id").getAsString() + "." + position);
                    JsonObject contentDetails = new JsonObject();
                    contentDetails.add("playlistItem", playlistItem);
                    found.add(activity(channel, videos.get(entry.get("videoId").getAsString()), "playlistItem", entry.get("addedAt").getAsString(), contentDetails));
                }
            }
        }
        found.removeIf(activity -> {
            Instant published = Instant.parse(activity.getAsJsonObject("snippet").get("publishedAt").getAsString());
            return published.isBefore(after) || !published.isBefore(before);
        });
        found.sort(Comparator.comparing((JsonObject activity) -> activity.getAsJsonObject("snippet").get("publishedAt").getAsString()).reversed());
        JsonArray items = new JsonArray();
        JsonObject answer = page("youtube#activityListResponse", parameters, found.size(), 5);
        pageOf(found, answer).forEach(items::add);
        return finish(answer, items);
    }

    private JsonObject activity(JsonObject channel, JsonObject video, String type, String publishedAt, JsonObject contentDetails) {
        JsonObject snippet = videoSnippet(video);
        snippet.addProperty("publishedAt", publishedAt);
        snippet.addProperty("channelId", channel.get("id").getAsString());
        snippet.addProperty("channelTitle", channel.get("title").getAsString());
        snippet.addProperty("type", type);
        JsonObject activity = new JsonObject();
        activity.addProperty("kind", "youtube#activity");
        // The id is the hex hash of type, video id and time, so two activities with all three
        // equal get the same id.
        activity.addProperty("id", Integer.toHexString((type + video.get("id").getAsString() + publishedAt).hashCode()));
        activity.add("snippet", snippet);
        activity.add("contentDetails", contentDetails);
        return withEtag(activity);
    }

    // ---- snippets

    private JsonObject videoSnippet(JsonObject video) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
        snippet.addProperty("channelId", video.get("channelId").getAsString());
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("description", video.get("description").getAsString());
        snippet.add("thumbnails", videoThumbnails(video));
        snippet.addProperty("channelTitle", channelTitle(video));
        // Always none in this stub, whereas the API reports live or upcoming for broadcasts.
        snippet.addProperty("liveBroadcastContent", "none");
        return snippet;
    }

    private JsonObject channelSnippet(JsonObject channel) {
        String id = channel.get("id").getAsString();
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail("https://yt3.ggpht.com/" + id + "=s88", 88, 88));
        thumbnails.add("medium", thumbnail("https://yt3.ggpht.com/" + id + "=s240", 240, 240));
        thumbnails.add("high", thumbnail("https://yt3.ggpht.com/" + id + "=s800", 800, 800));
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", channel.get("publishedAt").getAsString());
        snippet.addProperty("channelId", id);
        snippet.addProperty("title", channel.get("title").getAsString());
        snippet.addProperty("description", channel.get("description").getAsString());
        snippet.add("thumbnails", thumbnails);
        snippet.addProperty("channelTitle", channel.get("title").getAsString());
        snippet.addProperty("liveBroadcastContent", "none");
        return snippet;
    }

    /**
     * A playlist shows the thumbnails of its first video.
     */
    private JsonObject playlistSnippet(JsonObject playlist) {
        List<JsonObject> items = videosOf(playlist);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", playlist.get("publishedAt").getAsString());
        snippet.addProperty("channelId", playlist.get("channelId").getAsString());
        snippet.addProperty("title", playlist.get("title").getAsString());
        snippet.addProperty("description", playlist.get("description").getAsString());
        snippet.add("thumbnails", items.isEmpty() ? new JsonObject() : videoThumbnails(items.get(0)));
        snippet.addProperty("channelTitle", channelTitle(playlist));
        return snippet;
    }

    /**
     * default, medium and high for every video; standard and maxres only for HD ones.
     */
    private static JsonObject videoThumbnails(JsonObject video) {
        String base = "https://i.ytimg.com/vi/" + video.get("id").getAsString() + "/";
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(base + "default.jpg", 120, 90));
        thumbnails.add("medium", thumbnail(base + "mqdefault.jpg", 320, 180));
        thumbnails.add("high", thumbnail(base + "hqdefault.jpg", 480, 360));
        if ("hd".equals(video.get("definition").getAsString())) {
            thumbnails.add("standard", thumbnail(base + "sddefault.jpg", 640, 480));
            thumbnails.add("maxres", thumbnail(base + "maxresdefault.jpg", 1280, 720));
        }
        return thumbnails;
    }

    private static JsonObject thumbnail(String url, int width, int height) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", url);
        thumbnail.addProperty("width", width);
        thumbnail.addProperty("height", height);
        return thumbnail;
    }

    private String channelTitle(JsonObject owned) {
        JsonObject channel = channels.get(owned.get("channelId").getAsString());
        return channel == null ? "" : channel.get("title").getAsString();
    }

    private List<JsonObject> uploadsOf(String channelId) {
        List<JsonObject> uploads = new ArrayList<>();
        for (JsonObject video : videos.values()) {
            if (channelId.equals(video.get("channelId").getAsString())) {
                uploads.add(video);
            }
        }
        return uploads;
    }

    private List<JsonObject> videosOf(JsonObject playlist) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement entry : playlist.getAsJsonArray("items")) {
            items.add(videos.get(entry.getAsJsonObject().get("videoId").getAsString()));
        }
        return items;
    }

    private static long sum(List<JsonObject> videos, String count) {
        long sum = 0;
        for (JsonObject video : videos) {
            sum += video.get(count).getAsLong();
        }
        return sum;
    }

    // ---- parameters, paging, answers

    private static String required(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "required", "Required parameter: " + name);
        }
        return value;
    }

    private static String oneOf(String name, String value, String... allowed) {
        if (!Arrays.asList(allowed).contains(value)) {
            throw new ApiError(400, "invalidParameter", "Invalid value '" + value + "' for parameter " + name + ", expected one of " + Arrays.toString(allowed));
        }
        return value;
    }

    /**
     * Starts a list answer: kind, pageInfo and the page tokens. maxResults (0 to 50) is the page
     * size; a pageToken "p<offset>" (as nextPageToken gives) is where the page starts.
     */
    private static JsonObject page(String kind, Map<String, String> parameters, int total, int defaultMaxResults) {
        int maxResults;
        int offset;
        try {
            maxResults = parameters.containsKey("maxResults") ? Integer.parseInt(parameters.get("maxResults")) : defaultMaxResults;
            String pageToken = parameters.get("pageToken");
            offset = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken.substring(1));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new ApiError(400, "invalidParameter", "Invalid maxResults or pageToken");
        }
        if (maxResults < 0 || maxResults > 50 || offset < 0) {
            throw new ApiError(400, "invalidParameter", "maxResults must be between 0 and 50");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", kind);
        if (offset + maxResults < total) {
            // Page tokens here are readable offsets, e.g. offset 5 with maxResults 5 gives p10,
            // and any token of the form p plus a number is accepted; the API's page tokens are
            // opaque strings.
            answer.addProperty("nextPageToken", "p" + (offset + maxResults));
        }
        if (offset > 0) {
            answer.addProperty("prevPageToken", "p" + Math.max(0, offset - maxResults));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", total);
        pageInfo.addProperty("resultsPerPage", maxResults);
        answer.add("pageInfo", pageInfo);
        answer.addProperty("offset", offset);
        return answer;
    }

    private static <T> List<T> pageOf(List<T> all, JsonObject answer) {
        int from = Math.min(answer.get("offset").getAsInt(), all.size());
        return all.subList(from, Math.min(all.size(), from + answer.getAsJsonObject("pageInfo").get("resultsPerPage").getAsInt()));
    }

    private static JsonObject finish(JsonObject answer, JsonArray items) {
        answer.remove("offset");
        answer.add("items", items);
        return withEtag(answer);
    }

    private static JsonObject withEtag(JsonObject object) {
        object.addProperty("etag", Integer.toHexString(object.toString().hashCode()));
        return object;
    }
}
