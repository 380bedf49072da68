/*
 * Lets a preference pick a notification channel through DialogRx.chooseNotificationChannel and
 * stores the chosen channel's id as its text, with title and help text read from string resources.
 */
package com.fenvolia.common.activity;

import android.app.NotificationChannel;

import com.fenvolia.common.AppResources;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForNotificationChannel extends BrowseForRx<NotificationChannel> {

    @Override
    public Single<NotificationChannel> selectItems() {
        return DialogRx.chooseNotificationChannel(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(AppResources.StringIds.notification_channel);
    }

    @Override
    public String getHelpText() {
        return activity.getString(AppResources.StringIds.do_you_want_help_notification_channel);
    }

    @Override
    public String formatItem(NotificationChannel item) {
        return item.getId();
    }

    protected BrowseForNotificationChannel(){
        // Passes a null context, request code 0 and a null preference to BrowseForRx; protected,
        // so only subclasses or the package construct it.
        super(null,0,null);
    }
}
