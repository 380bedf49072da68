/*
 * execute runs the search synchronously with the input's values and returns an output that, when
 * applied, copies the results' variable map into the local variables. getOuputClass names
 * SearchResults as the type whose variables that output holds.
 */
package com.fenvolia.autoyoutube.search;

import com.fenvolia.autoyoutube.client.YouTubeClient;
import com.fenvolia.autoyoutube.client.search.SearchResults;
import com.fenvolia.autoyoutube.intent.IntentSearch;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ITaskerDynamicOutput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicExecutionException;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProvider;

/**
 * Runs the search with the input and gives its results as Tasker variables
 * (SearchResults.toVariableMap). A failed request ends the fire with that error.
 */
public class SearchOutputProvider extends TaskerDynamicOutputProvider<InputSearch, IntentSearch> {
    @Override
    public ITaskerDynamicOutput<InputSearch> execute(InputSearch input) {
        SearchResults results;
        try {
            // An empty category means any category, so it is left out of the request.
            String category = Util.isEmpty(input.getCategory()) ? null : input.getCategory();
            results = YouTubeClient.companion.getSearchService().search(input.getQuery(), input.getOrder(), input.getVideoDefinition(), input.getVideoDuration(), category, input.getType(), input.getSafeSearch()).blockingGet();
        } catch (Exception e) {
            // Any failure, including an error rethrown by blockingGet, becomes a
            // TaskerDynamicExecutionException carrying the cause.
            throw new TaskerDynamicExecutionException(e);
        }
        // The request has already finished here; the returned output only copies the finished
        // results' variables.
        return (inputFilled, localVars) -> localVars.putAll(results.toVariableMap());
    }

    @Override
    public Class<? extends Object> getOuputClass(InputSearch input) {
        return SearchResults.class;
    }
}
