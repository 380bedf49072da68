/*
 * Lets a preference pick an installed icon pack through DialogRx.chooseIconPack and stores the
 * chosen pack's package name as its text, with title and help prompt read from string resources.
 */
package com.fenvolia.common.activity;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForIconPack extends BrowseForRx<IconPack> {

    @Override
    public Single<IconPack> selectItems() {
        return DialogRx.chooseIconPack(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(AppResources.StringIds.icon_pack);
    }

    @Override
    public String getHelpText() {
        return activity.getString(AppResources.StringIds.do_you_want_help_icon_pack);
    }

    @Override
    public String formatItem(IconPack item) {
        return item.packageName;
    }

    protected BrowseForIconPack(){
        // Passes a null context, request code 0 and a null preference to BrowseForRx; being
        // protected, it can only be reached from subclasses or the package.
        super(null,0,null);
    }
}
