package com.fenvolia.autoyoutube.client.categories;

import com.fenvolia.autoyoutube.client.model.Snippet;

/**
 * One item of the videoCategories answer: its id, and its title inside the snippet. Declares no
 * equals, so list lookups match by identity.
 */
public final class VideoCategory {
    private String id;
    private Snippet snippet;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return snippet != null ? snippet.getTitle() : null;
    }
}
