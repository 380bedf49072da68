/*
 * Lets a preference pick a text-to-speech language through DialogRx.chooseTtsLanguage and stores
 * the chosen Locale as a language tag, with title and help text read from string resources.
 */
package com.fenvolia.common.activity;

import android.annotation.TargetApi;
import android.os.Build;

import com.fenvolia.common.AppResources;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

import java.util.Locale;

public class BrowseForLanguage extends BrowseForRx<Locale> {

    @Override
    public Single<Locale> selectItems() {
        // The Single from the language dialog is returned as is, so a cancel or error there
        // reaches BrowseForRx unchanged.
        return DialogRx.chooseTtsLanguage(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(AppResources.StringIds.language);
    }

    @Override
    public String getHelpText() {
        return activity.getString(AppResources.StringIds.do_you_want_help_language);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String formatItem(Locale item) {
        // toLanguageTag needs API 21, so earlier versions build the tag by hand. Locale("pt")
        // gives "pt" and Locale("en", "US") gives "en-US" either way.
        if (AndroidVersion.isBefore(Build.VERSION_CODES.LOLLIPOP))
            return item.getLanguage() + (item.getCountry().isEmpty() ? "" : "-" + item.getCountry());
        else
            return item.toLanguageTag();
    }

    protected BrowseForLanguage(){
        // Passes a null context, request code 0 and a null preference to BrowseForRx; only
        // subclasses or the package can construct it.
        super(null,0,null);
    }
}
