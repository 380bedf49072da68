/*
 * Represents one installed icon pack. On request it parses the pack's appfilter XML into a
 * component-to-drawable map and collects the background, mask and overlay bitmaps and the scale
 * factor that the file names. Parsing runs on a background thread through loadEntries. A completed
 * parse is cached, so later calls only rebuild IconEntry items from the map. The pack's Resources
 * are fetched once through the manager's context and reused for parsing and for every bitmap
 * lookup by drawable name.
 */
package com.fenvolia.common.iconpack;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvolia.common.dialogs.icons.ResourceNames;

import com.fenvolia.reactive.rx.util.BackgroundThreads;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {
    private IconPackManager provider;
    public String label;
    public String packageName;
    /**
     * Null until loadResources fetches the pack's Resources, then reused for every later lookup.
     */
    Resources resources;
    private boolean loaded;
    /**
     * Maps a component string to its drawable name; when a component appears more than once, the
     * first item keeps its place.
     */
    private HashMap<String, String> entries;
    private int entryCount;
    private List<Bitmap> backgrounds;
    private Bitmap mask;
    private Bitmap upon;
    /**
     * Stays 1.0 unless a scale tag whose first attribute is factor is parsed.
     */
    private float scale;
    private static Drawable placeholderDrawable = null;

    public IconPack(IconPackManager provider) {
        this.resources = null;
        this.loaded = false;
        this.entries = new HashMap<>();
        this.backgrounds = new ArrayList<Bitmap>();
        this.mask = null;
        this.upon = null;
        this.scale = 1.0f;
        this.provider = provider;
    }

    /**
     * One appfilter item; its name and URI are built from the owning pack's package name and the
     * drawable name.
     */
    public class IconEntry {
        private IconPack owner;
        private String drawable;
        private String key;

        public IconEntry(IconPack owner, String key, String drawable) {
            this.owner = owner;
            this.key = key;
            this.drawable = drawable;
        }

        public String getIconName() {
            return ResourceNames.getFullName(owner.packageName, drawable).toString();
        }

        /**
         * The icon as an android.resource URI, the form image loading takes.
         */
        public String getUri() {
            return ResourceNames.getIconUri(owner.packageName, drawable).toString();
        }

        public  String getDrawableName(){
            return drawable;
        }
    }

    /**
     * Makes one IconEntry per map entry. The map is iterated when the Observable is subscribed, so
     * the items reflect the map at that moment.
     */
    private Observable<IconEntry> buildEntries() {
        return Observable.fromIterable(entries.entrySet()).map(new Function<Map.Entry<String, String>, IconEntry>() {
            @Override
            public IconEntry apply(Map.Entry<String, String> stringStringEntry) throws Exception {
                return new IconEntry(IconPack.this, stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        });
    }


    /**
     * Throws when the package isn't installed; callers treat that as having no data.
     */
    private Resources loadResources() throws PackageManager.NameNotFoundException {
        if (this.resources == null) {
            resources = this.provider.getContext().getPackageManager().getResourcesForApplication(this.packageName);
        }
        return resources;
    }

    public Observable<IconEntry> getEntries() {
        return loadEntries(false);
    }

    /**
     * With reload false after a completed parse, this emits the cached entries without touching
     * the XML. Otherwise it parses on a background thread. Any failure other than a failed asset
     * open is swallowed and leaves loaded false, so the next call parses again. Entries gathered
     * before the failure are still emitted.
     */
    public Observable<IconEntry> loadEntries(boolean reload) {
        return BackgroundThreads.observeObservableBackground().flatMap(new Function<Object, Observable<IconEntry>>() {
            @Override
            public Observable<IconEntry> apply(Object o) throws Exception {
                if (!reload && loaded) {
                    return buildEntries();
                } else {
                    PackageManager manager = provider.getContext().getPackageManager();
                    InputStream assetStream = null;
                    try {
                        Resources resourcesForApplication = loadResources();
                        XmlPullParser parser = null;


                        // Prefer the packaged appfilter xml resource, fall back to assets/appfilter.xml
                        int appfilterid = resourcesForApplication.getIdentifier("appfilter", "xml", packageName);
                        // getIdentifier yields 0 when the pack has no xml/appfilter resource.
                        if (appfilterid > 0) {
                            parser = resourcesForApplication.getXml(appfilterid);
                        } else {
                            try {
                                assetStream = resourcesForApplication.getAssets().open("appfilter.xml");
                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                factory.setNamespaceAware(true);
                                parser = factory.newPullParser();
                                parser.setInput(assetStream, "utf-8");
                            } catch (IOException exceptionIn) {
                                // A pack with neither source leaves parser null: nothing is
                                // parsed, yet the pack counts as loaded with no entries.
                                parser = null;
                            }
                        }
                        if (parser != null) {
                            int eventType = parser.getEventType();

                            while (eventType != XmlPullParser.END_DOCUMENT) {

                                if (eventType == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("iconback")) {
                                        // Each attribute whose name starts with img adds one
                                        // background, in attribute order; drawables that fail to
                                        // load are skipped.
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            if (parser.getAttributeName(i).startsWith("img")) {
                                                String drawableName = parser.getAttributeValue(i);
                                                Bitmap iconback = loadBitmap(drawableName);
                                                if (iconback != null) {
                                                    backgrounds.add(iconback);
                                                }
                                            }
                                        }
                                    } else if (parser.getName().equals("iconmask")) {
                                        // Mask, overlay and scale read only the first attribute,
                                        // and only when it carries the expected name.
                                        if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0).equals("img1"))) {
                                            String drawableName = parser.getAttributeValue(0);
                                            mask = loadBitmap(drawableName);
                                        }
                                    } else if (parser.getName().equals("iconupon")) {
                                        if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0).equals("img1"))) {
                                            String drawableName = parser.getAttributeValue(0);
                                            upon = loadBitmap(drawableName);
                                        }
                                    } else if (parser.getName().equals("scale")) {
                                        if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0).equals("factor"))) {
                                            // A factor that isn't a number throws, ends the parse
                                            // through the generic catch and leaves the pack
                                            // unloaded.
                                            scale = Float.valueOf(parser.getAttributeValue(0)).floatValue();
                                        }
                                    } else if (parser.getName().equals("item")) {
                                        String component = null;
                                        String drawable = null;
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            if (parser.getAttributeName(i).equals("component")) {
                                                component = parser.getAttributeValue(i);
                                            } else if (parser.getAttributeName(i).equals("drawable")) {
                                                drawable = parser.getAttributeValue(i);
                                            }
                                        }
                                        // An item without a component attribute is stored under a
                                        // null key, which HashMap accepts.
                                        if (!entries.containsKey(component)) {
                                            entries.put(component, drawable);
                                            entryCount += 1;
                                        }
                                    }
                                }
                                eventType = parser.next();
                            }

                        }
                        loaded = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    } catch (XmlPullParserException xmlParse) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the asset stream can throw, which then fails the Observable.
                        if (assetStream != null) {
                            assetStream.close();
                        }
                    }
                    return buildEntries();
                }
            }
        });
    }


    /**
     * Looks the name up as a drawable in the pack and returns a mutable copy of its bitmap, so
     * callers can draw on it without altering the pack's own bitmap. Returns null when the package
     * is missing, the name is unknown, or the drawable isn't a BitmapDrawable, such as a vector or
     * shape.
     */
    public Bitmap loadBitmap(String drawableName) {
        Bitmap result = null;

        Resources myResources;
        try {
            myResources = loadResources();
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }

        int id = myResources.getIdentifier(drawableName, "drawable", packageName);

        if (id > 0) {
            Drawable d = myResources.getDrawable(id);
            if (d instanceof BitmapDrawable) {
                Bitmap sourceBitmap = ((BitmapDrawable) d).getBitmap();
                return sourceBitmap.copy(sourceBitmap.getConfig(), true);
            }
        }
        return null;
    }


}
