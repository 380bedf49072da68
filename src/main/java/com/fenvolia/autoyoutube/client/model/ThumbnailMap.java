/*
 * Holds thumbnails keyed by String and picks the largest by pixel area. Each Map override first
 * checks the argument's type and returns false, null or the given default for a wrong type. Only
 * then does it reach HashMap through a named helper that calls super, so no override calls back
 * into another override. getLargestThumbnail walks entrySet, which goes through that same helper
 * chain.
 */
package com.fenvolia.autoyoutube.client.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map of String keys to Thumbnail values; the overrides accept only those types. Typed, so Gson
 * fills it with Thumbnails.
 */
public final class ThumbnailMap extends HashMap<String, Thumbnail> {
    public boolean containsThumbnail(Thumbnail thumbnail) {
        return super.containsValue(thumbnail);
    }

    /**
     * Calls super so the lookup reaches HashMap directly; calling this.containsKey instead would
     * loop back through the override. The helpers below call super for the same reason.
     */
    public boolean hasKey(String key) {
        return super.containsKey(key);
    }

    public boolean removeIfMatch(String key, Thumbnail thumbnail) {
        return super.remove(key, thumbnail);
    }

    public Thumbnail removeThumbnail(String key) {
        return super.remove(key);
    }

    public Thumbnail getThumbnailOrDefault(String key, Thumbnail defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    public Set entries() {
        return super.entrySet();
    }

    public Thumbnail getThumbnail(String key) {
        return super.get(key);
    }

    public Collection thumbnailValues() {
        return super.values();
    }

    @Override
    public final boolean containsKey(Object key) {
        // A key of another type, including null, gives false without touching the map, even if
        // HashMap holds an entry under a null key.
        return key instanceof String ? this.hasKey((String) key) : false;
    }

    @Override
    public final boolean containsValue(Object value) {
        // A null or non-Thumbnail value gives false without scanning the map.
        return value instanceof Thumbnail ? this.containsThumbnail((Thumbnail) value) : false;
    }

    public int thumbnailCount() {
        return super.size();
    }

    public Set thumbnailKeys() {
        return super.keySet();
    }

    @Override
    public final Set<Map.Entry<String, Thumbnail>> entrySet() {
        return this.entries();
    }

    @Override
    public final Thumbnail get(Object key) {
        // A null or non-String key gives null, even if the map holds an entry under a null key.
        return key instanceof String ? this.getThumbnail((String) key) : null;
    }

    /**
     * A non-String key gives defaultValue.
     */
    @Override
    public final Thumbnail getOrDefault(Object key, Thumbnail defaultValue) {
        return key instanceof String ? this.getThumbnailOrDefault((String) key, defaultValue) : defaultValue;
    }

    @Override
    public final Set<String> keySet() {
        return this.thumbnailKeys();
    }

    @Override
    public final Thumbnail remove(Object key) {
        // A non-String key removes nothing and returns null.
        return key instanceof String ? this.removeThumbnail((String) key) : null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Removes only when both types match and the key currently maps to an equal value;
        // otherwise it returns false and the map is unchanged.
        return key instanceof String && value instanceof Thumbnail ? this.removeIfMatch((String) key, (Thumbnail) value) : false;
    }

    @Override
    public final int size() {
        return this.thumbnailCount();
    }

    @Override
    public final Collection<Thumbnail> values() {
        return this.thumbnailValues();
    }

    // Picks the entry with the largest width * height; missing dimensions count as 0.
    public final Thumbnail getLargestThumbnail() {
        // Iteration follows HashMap order, not insertion order, which decides which entry wins a
        // tie.
        Iterator iterator = this.entrySet().iterator();
        Map.Entry largestEntry;
        // An empty map gives null.
        if (!iterator.hasNext()) {
            largestEntry = null;
        } else {
            Map.Entry entry;
            largestEntry = entry = (Map.Entry) iterator.next();
            Thumbnail value = (Thumbnail) entry.getValue();
            // Each value must be non-null. A missing height or width counts as 0, so a thumbnail
            // missing either one has area 0.
            int height = value.getHeight() != null ? value.getHeight().intValue() : 0;
            Integer width = value.getWidth();
            int maxVal = height * (width != null ? width.intValue() : 0);

            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                Thumbnail otherValue = (Thumbnail) entry.getValue();
                int otherHeight = otherValue.getHeight() != null ? otherValue.getHeight().intValue() : 0;
                Integer otherWidth = otherValue.getWidth();
                int area = (otherWidth != null ? otherWidth.intValue() : 0) * otherHeight;
                // Strict comparison keeps the first-seen entry on ties. For example, after a
                // 120x90 entry (10800), a 480x360 entry (172800) replaces it, but a second 480x360
                // entry would not.
                if (maxVal < area) {
                    largestEntry = entry;
                    maxVal = area;
                }
            }
        }

        // largestEntry is null only when the map is empty.
        return largestEntry != null ? (Thumbnail) largestEntry.getValue() : null;
    }
}
