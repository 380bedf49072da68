/*
 * Holds the seven search parameters as bean properties whose TaskerInput annotations give the
 * order, label, default and choices. Each Options entry is "value:Label": the screen shows the
 * label, and the value is what the getter returns and the request sends. The category's choices
 * come from getCategoryOptions, named in OptionsDynamic, which fetches the category list from the
 * API. SearchOutputProvider reads the getters to build the request.
 */
package com.fenvolia.autoyoutube.search;

import com.fenvolia.autoyoutube.R;
import com.fenvolia.autoyoutube.client.categories.RepositoryCategories;
import com.fenvolia.autoyoutube.client.categories.VideoCategory;
import com.fenvolia.autoyoutube.client.categories.VideoCategoryList;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.common.tasker.dynamic.TaskerInputOption;

import java.util.ArrayList;

/**
 * The parameters of SearchService.search. Option values are the API's own, and the defaults are
 * those of SearchService.SearchDefaults.
 */
public class InputSearch extends TaskerDynamicInput {
    /**
     * Each field holds the raw option value, such as viewCount for the order, never its label.
     */
    private String query;
    private String order;
    private String videoDefinition;
    private String videoDuration;
    private String category;
    private String type;
    private String safeSearch;

    public InputSearch(IntentTaskerActionPluginDynamic intentTasker, TaskerDynamicInput root) {
        super(intentTasker, root);
    }

    /**
     * No DefaultValue and no Options, so the query is free text.
     */
    @TaskerInput(Order = 1, Name = R.string.search_query, Description = R.string.search_query_description)
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * E.g. choosing "View Count" on the screen stores viewCount here.
     */
    @TaskerInput(Order = 2, Name = R.string.search_order, Description = R.string.search_order_description, DefaultValue = R.string.search_order_default,
            Options = {"relevance:Relevance", "date:Date", "rating:Rating", "title:Title", "videoCount:Video Count", "viewCount:View Count"})
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @TaskerInput(Order = 3, Name = R.string.search_video_definition, Description = R.string.search_video_definition_description, DefaultValue = R.string.search_video_definition_default,
            Options = {"any:Any", "high:High", "standard:Standard"})
    public String getVideoDefinition() {
        return videoDefinition;
    }

    public void setVideoDefinition(String videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    /**
     * Only the bucket name, such as medium, is sent; the minute ranges in the labels are there
     * only for reading.
     */
    @TaskerInput(Order = 4, Name = R.string.search_video_duration, Description = R.string.search_video_duration_description, DefaultValue = R.string.search_video_duration_default,
            Options = {"any:Any", "long:Long (over 20 minutes)", "medium:Medium (4 to 20 minutes)", "short:Short (under 4 minutes)"})
    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * A video category id, or empty for any category. The empty default also keeps the default
     * lookup from calling getCategoryOptions on the UI thread.
     */
    @TaskerInput(Order = 5, Name = R.string.search_category, Description = R.string.search_category_description, DefaultValue = R.string.search_category_default,
            OptionsDynamic = "getCategoryOptions")
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @TaskerInput(Order = 6, Name = R.string.search_type, Description = R.string.search_type_description, DefaultValue = R.string.search_type_default,
            Options = {"video:Video", "channel:Channel", "playlist:Playlist"})
    public String getType() {
        return type;
    }

    /**
     * No setter checks its value against the Options list; whatever is set is sent as it is.
     */
    public void setType(String type) {
        this.type = type;
    }

    @TaskerInput(Order = 7, Name = R.string.search_safe_search, Description = R.string.search_safe_search_description, DefaultValue = R.string.search_safe_search_default,
            Options = {"none:None", "moderate:Moderate", "strict:Strict"})
    public String getSafeSearch() {
        return safeSearch;
    }

    public void setSafeSearch(String safeSearch) {
        this.safeSearch = safeSearch;
    }

    /**
     * "Any" first, then the categories the API lists. Blocks on the request, so only the screen's
     * option loader, off the UI thread, calls it.
     */
    public TaskerInputOption[] getCategoryOptions() {
        ArrayList<TaskerInputOption> options = new ArrayList<>();
        // The "Any" choice has the empty value, which SearchOutputProvider leaves out of the
        // request, and a string resource as its label.
        options.add(new TaskerInputOption("", R.string.search_category_any, false));
        // blockingGet waits for the single answer and rethrows its error, so a failed request ends
        // this method with an exception and no options.
        for (VideoCategory category : (VideoCategoryList) new RepositoryCategories().getList(true).blockingGet()) {
            // The category id becomes the stored value and its title the label shown.
            options.add(new TaskerInputOption(category.getId(), category.getTitle(), false));
        }
        // The array order is the display order: Any first, then the categories in the order the
        // API lists them.
        return options.toArray(new TaskerInputOption[options.size()]);
    }
}
