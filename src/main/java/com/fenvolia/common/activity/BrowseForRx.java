/*
 * Connects a picker to a settings field. browse first checks that the preference is enabled, then
 * runs the subclass's selectItems. It turns the chosen item into text with formatItem on the main
 * thread, stores that text in the preference when there is one, and emits it. Subclasses supply
 * the picking, the formatting, and the title and help text, and they use the stored activity and
 * request code.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.preference.EditTextPreference;

import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;

/**
 * Fills an EditTextPreference of a settings screen by letting the user pick a value: selectItems
 * picks it, formatItem turns it into the preference's text.
 */
public abstract class BrowseForRx<T> {
    // Subclasses made without a screen (the no-argument pickers) set these themselves.
    protected Activity activity;
    protected int requestCode;
    protected EditTextPreference preference;

    public BrowseForRx(Activity activity, int requestCode, EditTextPreference preference) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.preference = preference;
    }

    public EditTextPreference getPreference() {
        return preference;
    }

    /**
     * Browsing follows the preference: a disabled preference cannot be filled.
     */
    protected boolean isEnabled() {
        // With no preference there is nothing to follow, so browsing is allowed.
        return preference == null || preference.isEnabled();
    }

    public abstract Single<T> selectItems();

    public abstract String formatItem(T item);

    public abstract String getTitle();

    public abstract String getHelpText();

    /**
     * Lets the user pick, writes the formatted choice into the preference and emits it; ends as
     * cancelled when browsing is not enabled.
     */
    public Single<String> browse() {
        if (!isEnabled()) {
            return Single.error(DialogRx.newCancelledException());
        }
        // The map step writes to the preference, so it is moved to the main thread first.
        return RxExtensionsKt.observeOnMainThread(selectItems()).map(item -> {
            String text = formatItem(item);
            if (preference != null) {
                preference.setText(text);
            }
            return text;
        });
    }
}
