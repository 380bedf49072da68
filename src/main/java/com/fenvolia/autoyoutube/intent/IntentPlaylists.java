/*
 * Tasker action that fetches one of a channel's lists and turns videos missing from the last fetch
 * into video events. fire looks up the channel, then reads either its activities or the playlist
 * that listType names, collecting each video into a VideoListState keyed by list type and channel
 * id. It compares that state with the previous saved one and stores each new video through
 * LastVideoUpdate. It then saves the state and keeps it in listUpdate, where IntentVideos exposes
 * it as Tasker variables.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.activity.ActivityConfigPlaylists;
import com.fenvolia.autoyoutube.client.YouTubeClient;
import com.fenvolia.autoyoutube.client.activities.Activity;
import com.fenvolia.autoyoutube.client.playlists.Channel;
import com.fenvolia.autoyoutube.client.playlists.PlaylistItem;
import com.fenvolia.autoyoutube.list.VideoListState;
import com.fenvolia.autoyoutube.taskervars.LastVideoUpdate;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;

import java.util.ArrayList;

public class IntentPlaylists extends IntentVideos {
    /**
     * The config_ListType value that lists the channel's activities; the others name one of the
     * channel's lists (its relatedPlaylists).
     */
    private static final String LIST_TYPE_ACTIVITIES = "activities";

    public IntentPlaylists(Context context) {
        super(context);
    }

    public IntentPlaylists(Context context, Intent i) {
        super(context, i);
    }

    @Override
    public void setExtraStringBlurb() {
        super.setExtraStringBlurb();
        // Setting the parent blurb first and reading it back puts the number of results after this
        // class's lines, behind a newline.
        String blurb = "\n" + super.getExtraStringBlurb();
        StringBuilder builder = new StringBuilder();
        appendIfNotNull(builder, "List Type", getListTypeName());
        appendIfNotNull(builder, "Channel ID", getChannelId());
        appendIfNotNull(builder, "Activity Types", getActivityTypeName());
        super.setExtraStringBlurb(builder.append(blurb).toString());
    }

    @Override
    protected void addKeysToList() {
        // The number-of-results key from IntentVideos comes first, then this class's keys.
        super.addKeysToList();
        addStringKey(R.string.config_ListType);
        addStringKey(R.string.config_ChannelId);
        addSetKey(R.string.config_ActivityTypes);
    }

    public String getListType() {
        return getTaskerValue(R.string.config_ListType);
    }

    public String getListTypeName() {
        return getEntryFromListValue(R.array.config_ListType_values, R.array.config_ListType_entries, getListType());
    }

    public String getChannelId() {
        return getTaskerValue(R.string.config_ChannelId);
    }

    public ArrayList<String> getActivityTypes() {
        return getTaskerValueArrayList(R.string.config_ActivityTypes);
    }

    public String getActivityTypeName() {
        return getEntryFromListValue(R.array.config_ActivityTypes_values, R.array.config_ActivityTypes_entries, getActivityTypes());
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigPlaylists.class;
    }

    /**
     * Fetches the list (at most the number of results; activities only of the chosen types, all
     * when none is chosen). Its videos that the list's previous state did not have become new
     * video events; then this state is stored as the previous one.
     */
    @Override
    public ActionFireResult fire() {
        String listType = getListType();
        String channelId = getChannelId();
        // A blank count becomes null, so the services get null rather than an empty string.
        String numberOfResults = Util.isEmpty(getNumberOfResults()) ? null : getNumberOfResults();
        // Keyed like getPrevious below, by list type and channel id.
        VideoListState state = new VideoListState(listType, channelId);
        try {
            // Blocks the calling thread. The channel is checked even for activities, whose listing
            // uses only the channel id; an unknown id fails with code nochannel.
            Channel channel = YouTubeClient.companion.getPlaylistsService().listChannels(channelId).blockingGet().getFirstItem();
            if (channel == null) {
                return new ActionFireResult(false, "nochannel", "No channel with the id " + channelId);
            }
            if (LIST_TYPE_ACTIVITIES.equals(listType)) {
                ArrayList<String> activityTypes = getActivityTypes();
                for (Activity activity : YouTubeClient.companion.getActivitiesService().listActivities(channelId, numberOfResults).blockingGet().getItems()) {
                    // Activities that name no video (e.g. a subscription) are not listed.
                    if ((Util.isEmpty(activityTypes) || activityTypes.contains(activity.getType())) && activity.getVideoId() != null) {
                        state.add(activity.getVideoId(), activity.getSnippet());
                    }
                }
            } else {
                // Other list types are looked up on the channel; a type the channel lacks gives
                // null and a nolist failure.
                String playlistId = channel.getListId(listType);
                if (playlistId == null) {
                    return new ActionFireResult(false, "nolist", "The channel " + channelId + " has no list " + getListTypeName());
                }
                // Every playlist item is added with its video id and snippet; no type filter
                // applies here.
                for (PlaylistItem item : YouTubeClient.companion.getPlaylistsService().listPlaylistItems(playlistId, numberOfResults).blockingGet().getItems()) {
                    state.add(item.getVideoId(), item.getSnippet());
                }
            }
        } catch (Exception e) {
            // Any failure in the fetches becomes an error result, and nothing is compared, stored
            // or saved.
            return new ActionFireResult(e);
        }
        // Each video that getNewVideos reports against the previous state goes to
        // LastVideoUpdate.setLastVideo, which IntentPlaylistEvent reads.
        for (VideoListState.Video video : state.getNewVideos(VideoListState.getPrevious(this.context, listType, channelId))) {
            LastVideoUpdate.setLastVideo(this.context, video);
        }
        state.save(this.context);
        // Keeping the state lets IntentVideos' fillLocalVarsAndValues and getLastReceivedUpdate
        // report this fetch.
        this.listUpdate = state;
        return new ActionFireResult();
    }
}
