/*
 * Tasker action that fetches one video by its configured id and exposes the details. fire blocks
 * on the videos service and turns the first item's snippet and duration into a VideoInfo held in
 * lastUpdate. getLastReceivedUpdate hands that object to the base class for the Tasker variables.
 * getDurationSeconds converts the API's duration text to seconds with durationPattern.
 */
package com.fenvolia.autoyoutube.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.activity.ActivityVideoDetails;
import com.fenvolia.autoyoutube.client.YouTubeClient;
import com.fenvolia.autoyoutube.client.videos.Video;
import com.fenvolia.autoyoutube.taskervars.VideoInfo;
import com.fenvolia.common.tasker.ActionFireResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentVideoDetails extends IntentActionBase {
    /**
     * Minutes are optional and seconds required. The pattern is unanchored and used with find, so
     * it picks the minutes-seconds part out of the surrounding text.
     */
    Pattern durationPattern = Pattern.compile("(([0-9]+)M)?([0-9]+)S");
    /**
     * Null until a fire succeeds.
     */
    VideoInfo lastUpdate;

    public IntentVideoDetails(Context context) {
        super(context);
    }

    public IntentVideoDetails(Context context, Intent i) {
        super(context, i);
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder blurb = new StringBuilder();
        appendIfNotNull(blurb, "Video Id", getVideoId());
        // The blurb shows only the configured video id.
        super.setExtraStringBlurb(blurb.toString());
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        // Parent keys first, then the video id.
        addStringKey(R.string.config_VideoDetailsId);
    }

    public String getVideoId() {
        return getTaskerValue(R.string.config_VideoDetailsId);
    }

    /**
     * The fetched details; before a fetch empty ones, whose class gives the variables the screens
     * list.
     */
    @Override
    protected Object getLastReceivedUpdate() {
        return this.lastUpdate != null ? this.lastUpdate : new VideoInfo();
    }

    @Override
    public ActionFireResult fire() {
        String videoId = getVideoId();
        Video video;
        try {
            // Blocks the calling thread; any exception from the request becomes an error result
            // below.
            video = YouTubeClient.companion.getVideosService().listVideos(videoId).blockingGet().getFirstItem();
        } catch (Exception e) {
            return new ActionFireResult(e);
        }
        if (video == null) {
            // An id that matched nothing fails with code novideo, and lastUpdate keeps its earlier
            // value.
            return new ActionFireResult(false, "novideo", "No video with the id " + videoId);
        }
        this.lastUpdate = new VideoInfo(videoId, video.getSnippet(), getDurationSeconds(video.getDuration()));
        return new ActionFireResult();
    }

    /**
     * The seconds of an ISO-8601 duration read with durationPattern, its minutes and seconds
     * (PT9M12S gives 552; PT45S gives 45). Hours are not read (PT1H2M3S gives 123), and a duration
     * without seconds (PT5M) or none gives null.
     */
    Integer getDurationSeconds(String duration) {
        if (duration == null) {
            return null;
        }
        Matcher matcher = durationPattern.matcher(duration);
        if (!matcher.find()) {
            return null;
        }
        // A missing minutes group counts as 0 minutes.
        int minutes = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0;
        // Group 3 is always present on a match because seconds are required. A digit run too long
        // for an int makes parseInt throw NumberFormatException.
        return minutes * 60 + Integer.parseInt(matcher.group(3));
    }

    @Override
    protected Class<?> getConfigActivity() {
        return ActivityVideoDetails.class;
    }

    @Override
    protected String getVarNamePrefix() {
        // The same ay prefix as the other actions.
        return "ay";
    }
}
