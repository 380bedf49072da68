/*
 * Holds the settings of one Android notification, turns them into a Notification.Builder and posts
 * the result. Callers fill the object through chained setters and then call notifyAutomaticType.
 * That method picks a media, big-picture, list, big-text or basic layout from the fields that are
 * set. On API 16 and later each layout starts from getNotificationBuilderAction, which applies
 * text, icons, sound, lights, actions, wearable pages, color and, on Android 8 and later, a
 * channel from createNotificationChannel. Posting goes through notify, which attaches custom
 * RemoteViews and keys the notification by tag and id; passing sync as true builds without
 * posting. Static helpers cover channel settings screens, companion device association, foreground
 * service notifications and vibration pattern parsing.
 */
package com.fenvolia.common8;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Notification.Action;
import android.app.Notification.Builder;
import android.app.Notification.WearableExtender;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.widget.RemoteViews;

import com.fenvolia.common.App;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.DisplayUtil;
import com.fenvolia.common.FileUtil;
import com.fenvolia.common.IntentFactory;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.R;
import com.fenvolia.common.UrlUtil;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common.service.DeleteImageService;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.activity.ActivityRunIntentWithUnlockedScreen;
import com.fenvolia.icons.IconInfo;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.util.BackgroundThreads;
import com.fenvolia.reactive.rx.util.DialogRx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

@SuppressLint("NewApi")
@TargetApi(21)
public class NotificationInfo {
	/**
	 * Process-wide counter for notification ids when no id string is set. getNewOrGivenId
	 * pre-increments it, so the first id it hands out is 2. It is not persisted, so it starts
	 * again at 1 whenever the process restarts.
	 */
	private static int VARIABLE_AUTO_ID = 1;
	/**
	 * Shared by every media-style notification in the process. notifyMediaButtons creates it on
	 * first use and then reuses it for each later media notification.
	 */
	private static MediaSession mediaSession;
	/**
	 * Key of the RemoteInput attached by addReplyAction. Whatever receives the reply intent must
	 * read the typed text under this same key.
	 */
	public static final String KEY_TEXT_REPLY = "key_text_reply";
	/**
	 * Preference key read by getShouldUseStatusBarIconClass. When the stored value is false, no
	 * bitmap icons are used for the small icon, the reply button or the action buttons.
	 */
	public static final String PREF_KEY_SHOULDUSESTATUSBARICONCLASS = "SHOULDUSESTATUSBARICONCLASS";
	public static final String ASSOCIATE_DEVICE_TITLE = "Associate Device";
	public static final String GETTING_DEVICES = "Getting devices...";
	/**
	 * Request code that associateDeviceForChannels passes to startIntentSenderForResult.
	 * handeAssociationForChannelsActivityResult only reacts to this value, so the two must stay in
	 * step.
	 */
	public static final int REQUEST_CODE_ASSOCIATE = 149;

	/**
	 * Copied into the notification extras on API 19 and later. putExtra adds string values only.
	 */
	private Bundle extras;
	private String iconUrl;
	private transient Drawable iconDrawable;
	private String pictureUrl;
	private String pictureFileName;
	/**
	 * Lines of text. The first line is the main content text, and more than one line makes
	 * notifyAutomaticType choose the list layout.
	 */
	private String[] texts;
	/**
	 * Zero means unset. getIconResource then reports the launcher icon, which getIconDrawable
	 * refuses to load as a large icon.
	 */
	private int iconResource;
	private String title;
	private String touchUrl;
	private boolean hasShare;
	private transient Bitmap statusBarIconBitmap;
	/**
	 * Holds either an image source or a short text, and isSourceIcon decides which. The bitmap is
	 * rebuilt on every builder run unless statusBarIconBitmap is already set.
	 */
	private String statusBarIconSource;

	/**
	 * Fallback channel id for notifications that set no channelId.
	 */
	public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "Default Notifications";

	public String getAction1IconSource() {
		return action1IconSource;
	}

	public NotificationInfo setAction1IconSource(String action1IconSource) {
		this.action1IconSource = action1IconSource;
		return this;
	}

	public String getAction2IconSource() {
		return action2IconSource;
	}

	public NotificationInfo setAction2IconSource(String action2IconSource) {
		this.action2IconSource = action2IconSource;
		return this;
	}

	public String getAction3IconSource() {
		return action3IconSource;
	}

	public NotificationInfo setAction3IconSource(String action3IconSource) {
		this.action3IconSource = action3IconSource;
		return this;
	}

	public String getAction4IconSource() {
		return action4IconSource;
	}

	public NotificationInfo setAction4IconSource(String action4IconSource) {
		this.action4IconSource = action4IconSource;
		return this;
	}

	public String getAction5IconSource() {
		return action5IconSource;
	}

	public NotificationInfo setAction5IconSource(String action5IconSource) {
		this.action5IconSource = action5IconSource;
		return this;
	}

	private String action1IconSource;
	private String action2IconSource;
	private String action3IconSource;
	private String action4IconSource;
	private String action5IconSource;
	private String action1Label;
	private String action2Label;
	private String action3Label;
	private String action4Label;
	private String action5Label;
	private String wearableContentIconSource;
	/**
	 * Raw intents for the five buttons. Each becomes a PendingIntent through
	 * getActionPendingIntent, using the matching intent type and unlock flag. When the matching
	 * pending intent field is set, that pending intent wins instead.
	 */
	private transient Intent action1;
	private transient Intent action2;
	private transient Intent action3;
	private transient Intent action4;
	private transient Intent action5;
	/**
	 * Content (tap) intent. When both this and actionPending are null, tapping opens touchUrl
	 * instead.
	 */
	private transient Intent action;
	private transient Intent actionDelete;
	private transient boolean deleteUnlockScreen;

	public String getStatusBarIconSource() {
		return statusBarIconSource;
	}

	public NotificationInfo setStatusBarIconSource(String statusBarIconSource) {
		this.statusBarIconSource = statusBarIconSource;
		return this;
	}

	/**
	 * Ready-made pending intents. When set, they are used as given, and the raw intent and intent
	 * type of that button are ignored.
	 */
	private transient PendingIntent action1Pending;
	private transient PendingIntent action2Pending;
	private transient PendingIntent action3Pending;
	private transient PendingIntent action4Pending;
	private transient PendingIntent action5Pending;
	/**
	 * Supplies the small icon resource. getStatusBarIcon fills in the launcher icon when this is
	 * null.
	 */
	private IconInfo statusBarIcon;
	private IconInfo action1Icon;
	private IconInfo action2Icon;
	private IconInfo action3Icon;
	private IconInfo action4Icon;
	private IconInfo action5Icon;

	public PendingIntent getActionPending() {
		return actionPending;
	}

	public NotificationInfo setActionPending(PendingIntent actionPending) {
		this.actionPending = actionPending;
		return this;
	}

	private transient PendingIntent actionPending;

	public String getWearableContentIconSource() {
		return wearableContentIconSource;
	}

	public NotificationInfo setWearableContentIconSource(String wearableContentIconSource) {
		this.wearableContentIconSource = wearableContentIconSource;
		return this;
	}

	public PendingIntent getAction1Pending() {
		return action1Pending;
	}

	public NotificationInfo setAction1Pending(PendingIntent action1Pending) {
		this.action1Pending = action1Pending;
		return this;
	}

	public PendingIntent getAction2Pending() {
		return action2Pending;
	}

	public NotificationInfo setAction2Pending(PendingIntent action2Pending) {
		this.action2Pending = action2Pending;
		return this;
	}

	public PendingIntent getAction3Pending() {
		return action3Pending;
	}

	public NotificationInfo setAction3Pending(PendingIntent action3Pending) {
		this.action3Pending = action3Pending;
		return this;
	}

	public PendingIntent getAction4Pending() {
		return action4Pending;
	}

	public NotificationInfo setAction4Pending(PendingIntent action4Pending) {
		this.action4Pending = action4Pending;
		return this;
	}

	public PendingIntent getAction5Pending() {
		return action5Pending;
	}

	public NotificationInfo setAction5Pending(PendingIntent action5Pending) {
		this.action5Pending = action5Pending;
		return this;
	}

	public PendingIntent getActionDeletePending() {
		return actionDeletePending;
	}

	public NotificationInfo setActionDeletePending(PendingIntent actionDeletePending) {
		this.actionDeletePending = actionDeletePending;
		return this;
	}

	private transient PendingIntent actionDeletePending;

	public NotificationInfoActionType getAction1IntentType() {
		return action1IntentType;
	}

	public NotificationInfo setAction1IntentType(NotificationInfoActionType action1IntentType) {
		this.action1IntentType = action1IntentType;
		return this;
	}

	public NotificationInfoActionType getAction2IntentType() {
		return action2IntentType;
	}

	public NotificationInfo setAction2IntentType(NotificationInfoActionType action2IntentType) {
		this.action2IntentType = action2IntentType;
		return this;
	}

	public NotificationInfoActionType getAction3IntentType() {
		return action3IntentType;
	}

	public NotificationInfo setAction3IntentType(NotificationInfoActionType action3IntentType) {
		this.action3IntentType = action3IntentType;
		return this;
	}

	public NotificationInfoActionType getAction4IntentType() {
		return action4IntentType;
	}

	public NotificationInfo setAction4IntentType(NotificationInfoActionType action4IntentType) {
		this.action4IntentType = action4IntentType;
		return this;
	}

	public NotificationInfoActionType getAction5IntentType() {
		return action5IntentType;
	}

	public NotificationInfo setAction5IntentType(NotificationInfoActionType action5IntentType) {
		this.action5IntentType = action5IntentType;
		return this;
	}

	public boolean getActionDeleteUnlockScreen() {
		return deleteUnlockScreen;
	}

	public NotificationInfo setActionDeleteUnlockScreen(boolean actionDeleteUnlockScreen) {
		this.deleteUnlockScreen = actionDeleteUnlockScreen;
		return this;
	}

	public boolean getActionUnlockScreen() {
		return actionUnlockScreen;
	}

	public NotificationInfo setActionUnlockScreen(boolean actionUnlockScreen) {
		this.actionUnlockScreen = actionUnlockScreen;
		return this;
	}

	public boolean getAction1UnlockScreen() {
		return action1UnlockScreen;
	}

	public NotificationInfo setAction1UnlockScreen(boolean action1UnlockScreen) {
		this.action1UnlockScreen = action1UnlockScreen;
		return this;
	}

	public boolean getAction2UnlockScreen() {
		return action2UnlockScreen;
	}

	public NotificationInfo setAction2UnlockScreen(boolean action2UnlockScreen) {
		this.action2UnlockScreen = action2UnlockScreen;
		return this;
	}

	public boolean getAction3UnlockScreen() {
		return action3UnlockScreen;
	}

	public NotificationInfo setAction3UnlockScreen(boolean action3UnlockScreen) {
		this.action3UnlockScreen = action3UnlockScreen;
		return this;
	}

	public boolean getAction4UnlockScreen() {
		return action4UnlockScreen;
	}

	public NotificationInfo setAction4UnlockScreen(boolean action4UnlockScreen) {
		this.action4UnlockScreen = action4UnlockScreen;
		return this;
	}

	public boolean getAction5UnlockScreen() {
		return action5UnlockScreen;
	}

	public NotificationInfo setAction5UnlockScreen(boolean action5UnlockScreen) {
		this.action5UnlockScreen = action5UnlockScreen;
		return this;
	}

	public String getAction1Label() {
		return action1Label;
	}

	public NotificationInfo setAction1Label(String action1Label) {
		this.action1Label = action1Label;
		return this;
	}

	public String getAction2Label() {
		return action2Label;
	}

	public NotificationInfo setAction2Label(String action2Label) {
		this.action2Label = action2Label;
		return this;
	}

	public String getAction3Label() {
		return action3Label;
	}

	public NotificationInfo setAction3Label(String action3Label) {
		this.action3Label = action3Label;
		return this;
	}

	public String getAction4Label() {
		return action4Label;
	}

	public NotificationInfo setAction4Label(String action4Label) {
		this.action4Label = action4Label;
		return this;
	}

	public String getAction5Label() {
		return action5Label;
	}

	public NotificationInfo setAction5Label(String action5Label) {
		this.action5Label = action5Label;
		return this;
	}

	/**
	 * All seven intent types default to Service, and init resets them to Service again. A caller
	 * must therefore set a type after construction, or after init on a deserialized object.
	 */
	private transient NotificationInfoActionType actionIntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType deleteIntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action1IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action2IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action3IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action4IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action5IntentType = NotificationInfoActionType.Service;
	/**
	 * When true, the tap or button goes through ActivityRunIntentWithUnlockedScreen, which
	 * receives the original pending intent as an extra.
	 */
	private transient boolean actionUnlockScreen = false;
	private transient boolean action1UnlockScreen = false;
	private transient boolean action2UnlockScreen = false;
	private transient boolean action3UnlockScreen = false;
	private transient boolean action4UnlockScreen = false;
	private transient boolean action5UnlockScreen = false;

	/**
	 * Large icon edge in pixels. getNotificationIconSize computes it once from 64 dp and caches it
	 * here.
	 */
	private Integer notificationIconSize = null;
	private String id;
	private String ticker;
	/**
	 * Uses the legacy -2 to 2 scale. It feeds setPriority and the default of getImportance. It
	 * also decides whether vibration goes through the builder (priority 0 or more) or through
	 * Vibrator directly (below 0).
	 */
	private int priority;
	/**
	 * Kept as a string and parsed with Util.parseInt at build time, falling back to 100 for the
	 * maximum and 0 for the progress.
	 */
	private String maxProgress;
	private String progress;
	private boolean indeterminateProgress;
	private String contentInfo;
	private String subText;
	/**
	 * Also a string, parsed with fallback 0 before setNumber.
	 */
	private String number;
	private long[] vibrationPattern;
	/**
	 * Each addAction call increments this and nothing here resets it, so repeated builds on one
	 * object keep adding to the count.
	 */
	private int countActions;

	private boolean persistent;
	/**
	 * -1 means unset. getLedOn and getLedOff replace it with 500 and store that value.
	 */
	private int ledOn = -1;
	private String ledColor;
	private int ledOff = -1;
	private boolean dismissOnTouch;
	private transient boolean localOnly;
	private String color;
	private Integer colorResId;
	private Boolean colorize;

	/**
	 * May hold an http URL. The builder downloads it to a file and then replaces this field with
	 * the local path.
	 */
	private transient Uri sound;
	/**
	 * setRemoteViewsIfNeeded applies these after build, replacing the content views the builder
	 * produced.
	 */
	private transient RemoteViews collapsedView;
	private transient RemoteViews expandedView;

	public NotificationInfoActionType getActionIntentType() {
		return actionIntentType;
	}

	public NotificationInfo setActionIntentType(NotificationInfoActionType actionIntentType) {
		this.actionIntentType = actionIntentType;
		return this;
	}

	public NotificationInfoActionType getDeleteIntentType() {
		return deleteIntentType;
	}

	public NotificationInfo setDeleteIntentType(NotificationInfoActionType deleteIntentType) {
		this.deleteIntentType = deleteIntentType;
		return this;
	}

	/**
	 * init sets both context and me. Builder code reads text, title and icons through me, so setMe
	 * redirects those reads to another object.
	 */
	private transient Context context;
	private transient NotificationInfo me;

	public String getIconUrl() {
		return iconUrl;
	}

	public NotificationInfo setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}

	/**
	 * Lazily loads the drawable for iconResource and caches it. With no explicit resource,
	 * getIconResource yields the launcher icon, which is skipped; the result then stays null and
	 * no large icon comes from it.
	 */
	public Drawable getIconDrawable() {
		if (this.iconDrawable == null) {
			int resource = this.getIconResource();
			if (resource != 0 && resource != R.drawable.ic_launcher) {
				this.iconDrawable = this.context.getResources().getDrawable(resource);
			}
		}
		return this.iconDrawable;
	}

	public NotificationInfo setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
		return this;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	/**
	 * Keeps pictureFileName in step with the URL, because the cache lookup, sharing and deletion
	 * of the picture all use that name.
	 */
	public NotificationInfo setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
		this.setPictureFileName(this.getUrlFileName());
		return this;
	}

	/**
	 * Returns the first line and replaces a null first entry with an empty string in place. With
	 * no texts at all it returns an empty string, so callers never receive null.
	 */
	public String getText() {
		String firstLine = "";
		if (texts != null) {
			if (texts[0] == null) {
				texts[0] = "";
			}
			firstLine = texts[0];
		}
		return firstLine;
	}

	public NotificationInfo setText(String text) {
		return setTexts(new String[] { text });
	}

	private CharSequence formattedText;

	public CharSequence getFormattedText() {
		return formattedText;
	}

	/**
	 * Also stores the plain string as the text, so the layout choice and the ticker see the same
	 * words while the builder shows the styled version.
	 */
	public NotificationInfo setFormattedText(CharSequence formattedText) {
		this.formattedText = formattedText;
		if(formattedText!=null) this.setText(formattedText.toString());
		return this;
	}

	public CharSequence getFormattedTextExpanded() {
		return formattedTextExpanded;
	}

	/**
	 * Also stores the plain string as textExpanded, which makes notifyAutomaticType pick the
	 * big-text layout. notifyBigText then prefers this styled version over the plain one.
	 */
	public NotificationInfo setFormattedTextExpanded(CharSequence formattedTextExpanded) {
		this.formattedTextExpanded = formattedTextExpanded;
		if(formattedTextExpanded!=null) this.setTextExpanded(formattedTextExpanded.toString());
		return this;
	}

	private CharSequence formattedTextExpanded;

	public String[] getTexts() {
		return texts;
	}

	public NotificationInfo setTexts(String[] texts) {
		this.texts = texts;
		return this;
	}

	/**
	 * Example: after setIconResource(0), or with no resource ever set, this returns
	 * R.drawable.ic_launcher.
	 */
	public int getIconResource() {
		return iconResource == 0 ? R.drawable.ic_launcher : iconResource;
	}

	public NotificationInfo setIconResource(int iconResource) {
		this.iconResource = iconResource;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public NotificationInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Uses the application instance as context, so the object can be built where no Activity or
	 * Service is at hand.
	 */
	public NotificationInfo() {
		this(App.getInstance());
	}

	/**
	 * Builds and posts on a background thread, because building can load images and download sound
	 * files.
	 */
	public void notifyAutomaticType() {
		BackgroundThreads.runInBackground(new Runnable() {

			@Override
			public void run() {
				notifyAutomaticType(false);
			}
		});
	}

	/**
	 * The callback runs on the same background thread after posting. It may receive null when no
	 * layout produced a notification.
	 */
	public void notifyAutomaticType(ResultCallback<Notification> onNotificationCreated) {
		BackgroundThreads.runInBackground(new Runnable() {

			@Override
			public void run() {
				Notification notification = notifyAutomaticType(false);
				onNotificationCreated.run(notification);
			}
		});
	}

	/**
	 * Picks one layout in a fixed order. Media comes first, when action 4 or 5 exists on API 21+
	 * or media is forced. Next is big picture, when a picture URL or bitmap is set, then list for
	 * more than one text. Big text follows, for a first line over 30 characters, a newline, or an
	 * expanded text or title; basic is the fallback. Example: texts {"a","b"} with no picture
	 * gives the list layout. With sync true the notification is built but not posted.
	 */
	public Notification notifyAutomaticType(boolean sync) {
		Notification notification;
		if (((AndroidVersion.isAtLeast(21) && (this.hasAction4() || this.hasAction5())) || (getForceMediaNotification()))) {
			notification = this.notifyMediaButtons(sync);
		} else if ((this.getPictureUrl() != null) || this.getPictureBitmap() != null) {
			notification = this.notifyBigPicture(sync);
		} else if (this.getTexts() != null && this.getTexts().length > 1) {
			notification = this.notifyList(sync);
		} else if (this.getTexts() != null && (this.getText().length() > 30 || this.getText().contains("\n") || this.getTextExpanded() != null || this.getTitleExpanded() != null)) {
			notification = this.notifyBigText(sync);
		} else {
			notification = this.notifyBasic(sync);
		}
		if (notification != null) {
			// Vibration for negative priority happens here directly, because
			// getNotificationBuilderAction only calls setVibrate for priority 0 or more. This step
			// runs even when sync is true.
			if (this.priority < 0 && this.vibrationPattern != null && this.vibrationPattern.length > 0) {
				Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(this.vibrationPattern, -1);
			}
		}
		return notification;
	}

	/**
	 * A button counts as present when either its raw intent or its pending intent is set.
	 */
	private boolean hasAction4() {
		return this.getAction4() != null || this.getAction4Pending() != null;
	}

	private boolean hasAction1() {
		return this.getAction1() != null || this.getAction1Pending() != null;
	}

	private boolean hasAction2() {
		return this.getAction2() != null || this.getAction2Pending() != null;
	}

	private boolean hasAction3() {
		return this.getAction3() != null || this.getAction3Pending() != null;
	}

	private boolean hasAction5() {
		return this.getAction5() != null || this.getAction5Pending() != null;
	}

	private Notification notify(int id, Notification notification) {
		return notify(id, notification, false);
	}

	/**
	 * Remote views are attached before posting, so custom layouts replace the built ones. With a
	 * tag set, the notification is keyed by tag plus id, and cancelling it later needs that same
	 * tag.
	 */
	private Notification notify(int id, Notification notification, boolean sync) {
		setRemoteViewsIfNeeded(notification);
		if (!sync) {
			NotificationManager notificationManager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String tag = getTag();
			if (tag == null) {
				notificationManager.notify(id, notification);
			} else {
				notificationManager.notify(tag, id, notification);
			}
			Long timeout = getTimeout();
			// Before Android 8 the timeout is applied by a background job that cancels the notification
			if (AndroidVersion.isBefore(26)) {
				// Only notifications with a non-empty id string get the cancel job. On Android 8
				// and later the builder's setTimeoutAfter covers the timeout instead.
				String idLocal = getId();
				if (timeout != null && Util.isNotEmpty(idLocal)) {
					App.getJobManager()
							.addJobInBackground(new NotificationCancelJob(timeout
																					  , idLocal));
				}
			}
		}
		return notification;
	}

	/**
	 * Runs after build, so these views win over the layout chosen by the style. The expanded view
	 * needs API 16.
	 */
	private void setRemoteViewsIfNeeded(Notification notification) {
		RemoteViews collapsedView = this.getCollapsedView();
		RemoteViews expandedView = this.getExpandedView();
		if (collapsedView != null) {
			notification.contentView = collapsedView;
		}
		if (expandedView != null) {
			if (AndroidVersion.isAtLeast(16)) {
				notification.bigContentView = expandedView;
			}
		}
	}

	private void notify(Notification notification) {
		this.notify(notification, false);
	}

	/**
	 * The id is the hash of the id string, or the next in-memory counter value when no id string
	 * is set.
	 */
	private Notification notify(Notification notification, boolean sync) {
		return this.notify(this.getNewOrGivenId(), notification, sync);
	}

	public static String getAssociateDeviceText() {
		return "Starting in Android 8, " + Util.getAppName()
				+ " needs to be able to manage notification categories to function properly.\n\nTo manage notification categories, Android needs AutoNotification to be associated with a device (any device), so please accept the association request that will show up after this.\n\nDon't ask me why Android needs this, I really have no idea... :P\n\nIMPORTANT: For some reason your GPS needs to be on for this to work. You can disable it afterwards.";
	}

	public static void cancelNotification(Context context, String tag) {
		Util.cancelNotification(context, tag);
	}

	/**
	 * Builds a notification whose tap launches an activity for the given action string, and posts
	 * it in the background.
	 */
	public static void notifyGetFullVersion(Context context, String id, String title, String text,
											String action) {
		new NotificationInfo(context).setTitle(title).setText(text).setId(id)
									 .setAction(IntentFactory.create(action))
									 .setActionIntentType(NotificationInfoActionType.Activity)
									 .notifyAutomaticType();
	}

	/**
	 * A deserialized object has no context. init supplies it and resets the intent types, and this
	 * must happen before any build call.
	 */
	public static NotificationInfo fromJson(Context context, String json) {
		NotificationInfo info = JsonHelper.getInstance().fromJson(json, NotificationInfo.class);
		info.init(context);
		return info;
	}

	@TargetApi(20)
	public static Builder addReplyAction(Builder builder, NotificationInfo info, String[] replyChoices) {
		if (!AndroidVersion.isBefore(20)) {
			String replyLabel = info.getReplyLabel();
			Intent replyAction = info.getReplyAction();
			PendingIntent replyActionPending = info.getReplyActionPending();
			if (replyLabel != null && (replyAction != null || replyActionPending != null)) {
				RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(replyLabel)
						.setAllowFreeFormInput(true);
				if (replyChoices != null && replyChoices.length > 0) {
					remoteInputBuilder.setChoices(replyChoices);
				}
				RemoteInput remoteInput = remoteInputBuilder.build();
				PendingIntent replyPendingIntent = getActionPendingIntent(replyAction,
						NotificationInfoActionType.Service, replyActionPending, false);
				Action.Builder actionBuilder = null;
				// canUseIconsInStatusBar is only true on API 23 and later, where the Icon-based
				// Action.Builder exists. The bundled reply drawable is used when no bitmap loads.
				if (canUseIconsInStatusBar()) {
					Bitmap replyIconBitmap = ImageManager.getImage(info.getContext(), info.getReplyIcon());
					if (replyIconBitmap != null) {
						actionBuilder = new Action.Builder(Icon.createWithBitmap(replyIconBitmap), replyLabel,
								replyPendingIntent);
					}
				}
				builder.addAction((actionBuilder == null
						? new Action.Builder(R.drawable.reply, replyLabel, replyPendingIntent) : actionBuilder)
						.addRemoteInput(remoteInput).build());
			}
		}
		return builder;
	}

	public Bundle getExtras() {
		return extras;
	}

	/**
	 * Creates the bundle on first use. getNotificationBuilderAction copies it into the
	 * notification on API 19 and later.
	 */
	public NotificationInfo putExtra(String key, String value) {
		if (extras == null) extras = new Bundle();
		extras.putString(key, value);
		return this;
	}

	protected static CharSequence htmlDetect(String text) {
		return html(false, text);
	}

	/**
	 * Null stays null, and text starting with % becomes empty. Text is parsed as HTML when forced
	 * or when it holds a closing or self-closing tag. Example: "<b>Hi</b>" contains "</" and is
	 * parsed, while "a < b" is returned unchanged unless force is true.
	 */
	protected static CharSequence html(boolean force, String text) {
		CharSequence result = text;
		if (text == null) {
			result = null;
		} else if (text.startsWith("%")) {
			result = "";
		} else if (force || text.contains("</") || text.contains("/>")) {
			result = Html.fromHtml(text);
		}
		return result;
	}

	/**
	 * Forces HTML parsing when useHtml is set; otherwise tag detection decides.
	 */
	private CharSequence html(String text) {
		return html(isUseHtml(), text);
	}

	public String getTextExpanded() {
		return textExpanded;
	}

	public NotificationInfo setTextExpanded(String textExpanded) {
		this.textExpanded = textExpanded;
		return this;
	}

	public String getIconUrlExpanded() {
		return iconUrlExpanded;
	}

	public NotificationInfo setIconUrlExpanded(String iconUrlExpanded) {
		this.iconUrlExpanded = iconUrlExpanded;
		return this;
	}

	public String getTitleExpanded() {
		return titleExpanded;
	}

	public NotificationInfo setTitleExpanded(String titleExpanded) {
		this.titleExpanded = titleExpanded;
		return this;
	}

	/**
	 * A given PendingIntent always wins. Otherwise the intent is wrapped as a service, activity or
	 * broadcast according to actionType, each with a fresh request code from getAutoId, so earlier
	 * PendingIntents for equal intents are not reused. With unlockScreen true, the result is
	 * wrapped again in an activity PendingIntent that carries it as EXTRA_INTENT_TO_RUN, so the
	 * tap starts that activity first.
	 */
	public static PendingIntent getActionPendingIntent(Intent action,
														  NotificationInfoActionType actionType, PendingIntent pendingAction, boolean unlockScreen) {
		App context = App.getInstance();
		final PendingIntent pendingIntent =
				pendingAction != null ? pendingAction
									  : actionType == NotificationInfoActionType.Service ? PendingIntent
																									 .getService(context, getAutoId(context), action,
																												 0)
																					  : actionType == NotificationInfoActionType.Activity ? PendingIntent
																																												 .getActivity(
																																														 context,
																																														 getAutoId(
																																																 context),
																																														 action,
																																														 0)
																																															  : PendingIntent
																																																		.getBroadcast(
																																																				context,
																																																				getAutoId(
																																																						context),
																																																				action,
																																																				0);
		// Runs the pending intent through an activity that unlocks the screen first
		return unlockScreen ? PendingIntent.getActivity(context, getAutoId(context), new Intent(
				context, ActivityRunIntentWithUnlockedScreen.class
		).putExtra(ActivityRunIntentWithUnlockedScreen.EXTRA_INTENT_TO_RUN, pendingIntent), 0)
							: pendingIntent;
	}

	/**
	 * Searches the existing channels for channelId and opens that channel's system settings page.
	 * If no such channel was created yet, it shows a message instead.
	 */
	public static void configureMyNotificationChannel(Activity activity, String channelId) {
		if (CollectionUtil.findFirst(activity, getNotificationChannels(), new ResultRegistry() {
			@Override
			public Object call(Object o) throws Exception {
				return hasId((NotificationChannel) o);
			}

			public Boolean hasId(NotificationChannel channel) throws Exception {
				return channel.getId().equals(channelId);
			}
		}) == null) {
			Util.showMessage(activity, "No notification channel with the id \"" + channelId + "\" exists yet.");
		} else {
			configureNotificationChannel(activity, App.getInstance().getPackageName(), channelId);
		}
	}

	/**
	 * Opens the per-channel settings screen through the platform's channel settings action,
	 * passing the channel id and package as extras.
	 */
	public static void configureNotificationChannel(Context context, String packageName, String channelId) {
		Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
		intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
		intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
		Util.startActivity(context, false, intent, new Util.StartActivityOptions());
	}

	/**
	 * Maps the legacy priority scale to labels. Any value outside -2..2, and 0 itself, reads as
	 * "Normal".
	 */
	public static String getPriorityText(int priority) {
		String priorityText = "Normal";
		switch (priority) {
			case -2:
				priorityText = "Min";
				break;
			case -1:
				priorityText = "Low";
				break;
			case 1:
				priorityText = "High";
				break;
			case 2:
				priorityText = "Max";
				break;
			default:
				break;
		}
		return priorityText;
	}

	public static void deleteNotificationChannel(String channelId) {
		((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
				.deleteNotificationChannel(channelId);
	}

	public static List<NotificationChannel> getNotificationChannels() {
		return ((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannels();
	}

	/**
	 * Splits on commas and trims each token. Example: "0, 200, 100" gives {0, 200, 100}. "0,x"
	 * throws while parsing and yields null, as do null and empty input.
	 */
	public static long[] parseVibrationPattern(String vibrationPatternStr) {
		try {
			if (vibrationPatternStr != null && !vibrationPatternStr.equals("")) {
				StringTokenizer tokenizer = new StringTokenizer(vibrationPatternStr, ",");
				ArrayList<Long> values = new ArrayList<>();
				while (tokenizer.hasMoreElements()) {
					values.add(Long.parseLong(tokenizer.nextToken().trim()));
				}
				long[] pattern = new long[values.size()];
				Iterator<Long> iterator = values.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					pattern[i] = iterator.next();
					i++;
				}
				return pattern;
			}
		} catch (Exception ex) {
			// an invalid pattern is treated as no pattern
		}
		return null;
	}

	/**
	 * Opens the app-level notification settings screen for packageName from the application
	 * instance.
	 */
	public static void configureNotificationChannels(String packageName) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
		intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
		App.getInstance().startActivity(intent);
	}

	@TargetApi(26)
	public static void associateDeviceForChannels(Activity activity) {
		if (!AndroidVersion.isBefore(26)) {
			CompanionDeviceManager companionDeviceManager = activity.getSystemService(CompanionDeviceManager.class);
			if (companionDeviceManager.getAssociations().size() == 0) {
				BackgroundThreads.runInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							Boolean accepted = DialogRx.showDialogOk(activity, ASSOCIATE_DEVICE_TITLE,
									NotificationInfo.getAssociateDeviceText()).blockingGet();
							DialogProgress progressDialog = DialogProgress.show(activity, GETTING_DEVICES);
							companionDeviceManager.associate(new AssociationRequest.Builder().setSingleDevice(false).build(),
									new CompanionDeviceManager.Callback() {
										@Override
										public void onDeviceFound(IntentSender chooserLauncher) {
											progressDialog.dismiss();
											Intent fillInIntent = new Intent();
											try {
												activity.startIntentSenderForResult(chooserLauncher, REQUEST_CODE_ASSOCIATE,
														fillInIntent, 0, 0, 0);
											} catch (IntentSender.SendIntentException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(CharSequence error) {
											Util.showMessage(activity, error.toString());
											progressDialog.dismiss();
										}
									}, null);
						} catch (Throwable e) {
							DialogRx.showErrorToast(e);
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the success dialog only for this request code with RESULT_OK. A cancelled chooser
	 * produces no message.
	 */
	public static void handeAssociationForChannelsActivityResult(Activity activity, int requestCode, int resultCode) {
		if (!AndroidVersion.isBefore(26) && requestCode == REQUEST_CODE_ASSOCIATE && resultCode == Activity.RESULT_OK) {
			DialogRx.showDialogOk(activity, "Success!", "AutoNotification can now manage your notification channels!")
					.subscribe(DialogRx.errorBiConsumer());
		}
	}

	public static AudioAttributes getDefaultAudioAttributes() {
		return new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
	}

	public static Uri getDefaultNotificationSound() {
		return Uri.parse("content://settings/system/notification_sound");
	}

	/**
	 * Below Android 8 nothing happens. Otherwise it builds the background service notification and
	 * lets the callback adjust it before build. It then makes the service foreground with
	 * getNotification, which builds without going through notify.
	 */
	public static void startForegroundServiceIfNeeded(Service service, String title,
			ResultCallback<NotificationInfo> configureNotification) {
		if (AndroidVersion.isAtLeast(26)) {
			NotificationInfo backgroundServiceNotification = getBackgroundServiceNotification(title);
			if (configureNotification != null) {
				configureNotification.run(backgroundServiceNotification);
			}
			service.startForeground(41881, backgroundServiceNotification.getNotification());
		}
	}

	/**
	 * Uses importance 0 and turns off badges and Do Not Disturb bypass. Every caller shares the
	 * same "background_service" channel id.
	 */
	public static NotificationInfo getBackgroundServiceNotification(String title) {
		return new NotificationInfo(App.getInstance()).setTitle(title).setText("Running...").setImportance(0)
				.setChannelId("background_service").setChannelName("Background Service")
				.setChannelDescription("Notifications for the background service that runs Tasker actions")
				.setBypassDnd(false).setShowBadge(false);
	}

	public static Uri getDefaultSound() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	private transient ArrayList<Intent> displayIntents;
	private IconInfo wearableContentIcon;
	private String group;
	private boolean isGroupSummary;
	private String tag;
	/**
	 * Null reads as false. The value is passed to the big picture loader.
	 */
	private Boolean skipBigImageCache;
	private Boolean forceMediaNotification;
	private String textExpanded;
	private String iconUrlExpanded;
	private String titleExpanded;
	private transient Bitmap pictureBitmap;
	private String category;
	/**
	 * When true, every text that goes through html(String) is parsed as HTML even without tags.
	 */
	private boolean useHtml;
	private String[] replyChoices;
	private transient Bitmap largeIconBitmap;
	private String fontFile;
	private String replyLabel;
	private String replyIcon;
	/**
	 * Reply intent that addReplyAction wraps as a service PendingIntent. replyActionPending takes
	 * precedence when it is set.
	 */
	private Intent replyAction;
	private PendingIntent replyActionPending;
	private boolean usesChronometer;
	private boolean chronometerCountDown;
	/**
	 * Passed to setTimeoutAfter, which takes milliseconds, on Android 8 and later. Below that,
	 * notify schedules a cancel job with it.
	 */
	private Long timeout;
	/**
	 * Timestamp for setWhen. Setting it also turns on the shown time and the chronometer options.
	 */
	private Long when;
	private Integer groupAlertBehaviour;
	private Integer badgeType;
	private Boolean bypassDnd;
	private Boolean showBadge;
	/**
	 * Null means getImportance derives the value from priority. An explicit value bypasses that
	 * mapping.
	 */
	private Integer importance;
	private String channelId;
	private String channelName;
	private String channelDescription;
	private String channelGroup;
	private Integer visibility;

	public Integer getVisibility() {
		return visibility;
	}

	public void setVisibility(Integer visibility) {
		this.visibility = visibility;
	}

	/**
	 * Null reads as false.
	 */
	public Boolean getColorize() {
		return colorize == null ? false : colorize;
	}

	public NotificationInfo setColorize(Boolean colorize) {
		this.colorize = colorize;
		return this;
	}

	public Integer getGroupAlertBehaviour() {
		return groupAlertBehaviour;
	}

	public NotificationInfo setGroupAlertBehaviour(Integer groupAlertBehaviour) {
		this.groupAlertBehaviour = groupAlertBehaviour;
		return this;
	}

	public Integer getBadgeType() {
		return badgeType;
	}

	public NotificationInfo setBadgeType(Integer badgeType) {
		this.badgeType = badgeType;
		return this;
	}

	/**
	 * When unset, bypass applies only for importance 4 or more, which getImportance returns for
	 * priority 1 or 2.
	 */
	public boolean getBypassDnd() {
		return bypassDnd == null ? getImportance() > 3 : bypassDnd;
	}

	public NotificationInfo setBypassDnd(Boolean bypassDnd) {
		this.bypassDnd = bypassDnd;
		return this;
	}

	/**
	 * A non-zero badge type stores true in showBadge, so the forced value stays even if the badge
	 * type is later cleared. When still unset, the badge shows for importance 3 or more.
	 */
	public boolean getShowBadge() {
		Integer badgeType = getBadgeType();
		if (badgeType != null && badgeType != 0) showBadge = true;
		return showBadge == null ? getImportance() >= 3 : showBadge;
	}

	public NotificationInfo setShowBadge(Boolean showBadge) {
		this.showBadge = showBadge;
		return this;
	}

	/**
	 * With no explicit importance, the value is derived from priority using platform importance
	 * values. Priority -2 gives 1, -1 gives 2, and 1 or 2 give 4. Priority 0 gives 3 when there is
	 * a sound or vibration pattern, else 2. Example: priority 0 with no sound and no vibration
	 * gives 2, a level at which the channel plays no sound.
	 */
	public int getImportance() {
		if (importance == null) {
			int priority = getPriority();
			switch (priority) {
				case -2:
					return 1;
				case -1:
					return 2;
				case 1:
				case 2:
					return 4;
				case 0:
					return getSound() == null &&
							(getVibrationPattern() == null || getVibrationPattern().length <= 0)
						   ? 2
						   : 3;
				default:
					break;
			}
		}
		return importance;
	}

	public NotificationInfo setImportance(Integer importance) {
		this.importance = importance;
		return this;
	}

	public String getChannelIdRaw() {
		return channelId;
	}

	/**
	 * An empty or null id falls back to the shared default channel.
	 */
	public String getChannelId() {
		return Util.isEmpty(channelId) ? DEFAULT_NOTIFICATION_CHANNEL_ID : channelId;
	}

	public NotificationInfo setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}

	/**
	 * Defaults to the channel id.
	 */
	public String getChannelName() {
		return Util.isEmpty(channelName) ? getChannelId() : channelName;
	}

	public NotificationInfo setChannelName(String channelName) {
		this.channelName = channelName;
		return this;
	}

	public String getChannelDescription() {
		return Util.isEmpty(channelDescription) ? "Default Notification Channel"
										  : channelDescription;
	}

	public NotificationInfo setChannelDescription(String channelDescription) {
		this.channelDescription = channelDescription;
		return this;
	}

	public Boolean getForceMediaNotification() {
		return forceMediaNotification == null ? false : forceMediaNotification;
	}

	public void setForceMediaNotification(Boolean forceMediaNotification) {
		this.forceMediaNotification = forceMediaNotification;
	}

	public String getFontFile() {
		return fontFile;
	}

	public NotificationInfo setFontFile(String fontFile) {
		this.fontFile = fontFile;
		return this;
	}

	public String getReplyIcon() {
		return replyIcon;
	}

	public void setReplyIcon(String replyIcon) {
		this.replyIcon = replyIcon;
	}

	public String getReplyLabel() {
		return replyLabel;
	}

	public NotificationInfo setReplyLabel(String replyLabel) {
		this.replyLabel = replyLabel;
		return this;
	}

	public Intent getReplyAction() {
		return replyAction;
	}

	public NotificationInfo setReplyAction(Intent replyAction) {
		this.replyAction = replyAction;
		return this;
	}

	public PendingIntent getReplyActionPending() {
		return replyActionPending;
	}

	public NotificationInfo setReplyActionPending(PendingIntent replyActionPending) {
		this.replyActionPending = replyActionPending;
		return this;
	}

	/**
	 * Sets context and me and resets all seven intent types to Service, discarding any types set
	 * earlier. Constructors call it first, so set types afterwards.
	 */
	public void init(Context context) {
		this.context = context;
		this.me = this;
		this.setActionIntentType(NotificationInfoActionType.Service);
		this.setDeleteIntentType(NotificationInfoActionType.Service);
		this.setAction1IntentType(NotificationInfoActionType.Service);
		this.setAction2IntentType(NotificationInfoActionType.Service);
		this.setAction3IntentType(NotificationInfoActionType.Service);
		this.setAction4IntentType(NotificationInfoActionType.Service);
		this.setAction5IntentType(NotificationInfoActionType.Service);
	}

	/**
	 * Turns empty strings into null so later null checks treat both alike.
	 */
	private String getNullIfEmpty(String text) {
		return text == null || text.equals("") ? null : text;
	}

	public NotificationInfo(Context context) {
		init(context);
	}

	/**
	 * Normalizes its input. An empty id, icon URL or picture URL becomes null, and texts always
	 * end up with at least one line. Null lines become empty, and each backslash-n character pair
	 * becomes a real newline. Example: texts {null, "a" backslash n "b"} become {"", "a" newline
	 * "b"}. A vibration string that fails to parse leaves no pattern.
	 */
	public NotificationInfo(Context context, String id, String soundStr, String title,
							String iconUrl, String pictureUrl, String touchUrl, boolean showShare, int iconResource,
							String vibrationPattern, boolean persistent, IconInfo statusBarIcon,
							IconInfo action1Icon, IconInfo action2Icon,
							IconInfo action3Icon, IconInfo action4Icon,
							IconInfo action5Icon, String ticker, boolean dismissOnTouch, int priority,
							String number, String contentInfo, String subText, String maxProgress,
							String progress, boolean indeterminateProgress, String... texts) {
		this(context);
		this.id = getNullIfEmpty(id);
		this.title = title;
		this.ticker = ticker;
		this.subText = subText;
		this.priority = priority;
		this.maxProgress = maxProgress;
		this.progress = progress;
		this.indeterminateProgress = indeterminateProgress;
		this.contentInfo = contentInfo;
		this.number = number;
		this.iconUrl = getNullIfEmpty(iconUrl);
		this.pictureUrl = getNullIfEmpty(pictureUrl);
		this.pictureFileName = this.getUrlFileName();
		this.touchUrl = touchUrl;
		this.hasShare = showShare;
		this.persistent = persistent;
		this.dismissOnTouch = dismissOnTouch;
		this.texts = texts;
		if (soundStr != null)
			this.sound = Uri.parse(soundStr);
		if (this.texts == null || this.texts.length == 0)
			this.texts = new String[] { "" };
		for (int cntText = 0; cntText < this.texts.length; cntText++) {
			if (this.texts[cntText] == null)
				this.texts[cntText] = "";
			else
				this.texts[cntText] = this.texts[cntText].replace("\\n", "\n");
		}

		setVibrationPattern(vibrationPattern);

		this.context = context;
		this.statusBarIcon = statusBarIcon;
		this.action1Icon = action1Icon;
		this.action2Icon = action2Icon;
		this.action3Icon = action3Icon;
		this.action4Icon = action4Icon;
		this.action5Icon = action5Icon;
		// The launcher id is not stored, leaving 0. getIconResource reports 0 as the launcher icon
		// anyway, while getIconDrawable loads nothing for it.
		if (iconResource != R.drawable.ic_launcher) {
			this.iconResource = iconResource;
		}
	}

	/**
	 * Extra keys read from a button intent to title the button; ACTIONNAME is checked before
	 * ACTIONTITLE.
	 */
	public static final String ACTIONTITLE = "actiontitle";
	public static final String ACTIONNAME = "actionname";

	/**
	 * Calls notifyAutomaticType with false, so it builds and posts on the calling thread and
	 * returns the result.
	 */
	public Notification notifyAutomaticTypeSync() {
		return notifyAutomaticType(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification notifyBasic() {
		return notifyBasic(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification notifyBasic(boolean sync) {
		Notification notification;
		if (AndroidVersion.isAtLeast(16)) {
			Builder notificationBuilder = getNotificationBuilder();
			notification = me.notify(notificationBuilder.build(), sync);
		} else {
			Intent intent = new Intent();
			boolean isService = this.getActionIntentType() == NotificationInfoActionType.Service;
			if (action != null)
				intent = action;
			else if (touchUrl != null) {
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(touchUrl));
				} catch (Exception ex) {
				}
			}
			Builder notificationBuilder = new Notification.Builder(this.context);
			PendingIntent actionPendingIntent =
					isService ? NotificationInfo.getActionPendingIntent(intent,
																		NotificationInfoActionType.Service, null,
																		false)
							  : NotificationInfo.getActionPendingIntent(intent,
																		NotificationInfoActionType.Activity, null,
																		false);
			notificationBuilder.setContentText(this.getText()).setContentTitle(this.getTitle())
							   .setSmallIcon(this.getStatusBarIcon().getResourceId()).setOngoing(this.persistent)
							   .setContentIntent(actionPendingIntent);
			notificationBuilder.setLargeIcon(ImageManager.getImage(this.context, this.getIconUrl(),
																   this.getNotificationIconSize(),
																   this.getNotificationIconSize()));
			// Without an id string, the id comes from the preference counter rather than the
			// in-memory counter that notify(Notification, boolean) uses.
			notification =
					this.id == null ? me.notify(getAutoId(), notificationBuilder.getNotification(), sync)
									: me.notify(this.getIdInt(), notificationBuilder.getNotification(), sync);
		}
		return notification;
	}

	private int getNotificationIconSize() {
		// Converts 64 dp once per object and caches the pixel value.
		if (this.notificationIconSize == null) {
			this.notificationIconSize = Util.dpToPx(this.context, 64);
		}
		return this.notificationIconSize;
	}

	/**
	 * Counter kept in preferences, so it survives restarts. It stores and returns the stored value
	 * plus one, so with nothing stored the first result is 2. The values serve as request codes
	 * that keep each PendingIntent distinct.
	 */
	public static int getAutoId(Context context) {
		int autoId = Prefs.getInt(context, "autoid", 1) + 1;
		Prefs.putInt(context, "autoid", autoId);
		return autoId;
	}

	private int getAutoId() {
		return getAutoId(this.context);
	}

	/**
	 * Example: id "abc" gives "abc".hashCode() = 96354. The same string therefore always updates
	 * the same notification.
	 */
	private int getNewOrGivenId() {
		return Util.isEmpty(this.id) ? ++VARIABLE_AUTO_ID
							   : getIdInt();
	}

	public Integer getIdInt() {
		return getIdInt(this.id);
	}

	/**
	 * Null gives null. Two strings with equal hash codes map to the same notification id.
	 */
	public static Integer getIdInt(String id) {
		return id == null ? null : Integer.valueOf(id.hashCode());
	}

	/**
	 * Builds without posting. startForegroundServiceIfNeeded hands the result to startForeground.
	 */
	public Notification getNotification() {
		Notification notification;
		if (AndroidVersion.isAtLeast(16)) {
			notification = getNotificationBuilder().build();
		} else {
			notification = getNotificationBuilder().getNotification();
		}
		setRemoteViewsIfNeeded(notification);
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Builder getNotificationBuilder() {
		String iconUrl = this.getIconUrl();
		Drawable iconDrawable = this.getIconDrawable();
		Bitmap largeIconBitmap = this.getLargeIconBitmap();
		if (largeIconBitmap == null) {
			if (iconUrl != null) {
				int iconSize = getNotificationIconSize();
				largeIconBitmap = ImageManager.getImage(this.context, iconUrl,
													iconSize, iconSize
				);
			} else if (iconDrawable != null) {
				largeIconBitmap = ImageManager.drawableToBitmap(iconDrawable);
			} else {
				largeIconBitmap = null;
			}
		}
		return getNotificationBuilderAction(largeIconBitmap);
	}

	@TargetApi(16)
	private void notifyBigText() {
		notifyBigText(false);
	}

	@TargetApi(16)
	private Notification notifyBigText(boolean sync) {
		Notification notification;
		if (AndroidVersion.isAtLeast(16)) {
			Builder notificationBuilder = getNotificationBuilder();
			Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationBuilder);
			if (getTitleExpanded() != null) {
				bigTextStyle.setBigContentTitle(html(getTitleExpanded()));
			}
			CharSequence formattedTextExpanded = getFormattedTextExpanded();
			if (formattedTextExpanded != null) {
				bigTextStyle.bigText(formattedTextExpanded);
			} else if (getTextExpanded() != null) {
				bigTextStyle.bigText(html(getTextExpanded()));
			} else {
				bigTextStyle.bigText(html(getText()));
			}
			notification = me.notify(bigTextStyle.build(), sync);
		} else {
			notification = notifyBasic();
		}
		return notification;
	}

	@TargetApi(16)
	private Notification notifyMediaButtons() {
		return notifyMediaButtons(false);
	}

	@TargetApi(16)
	private Notification notifyMediaButtons(boolean sync) {
		Notification notification;
		if (AndroidVersion.isAtLeast(21)) {
			Builder notificationBuilder = getNotificationBuilder();
			ArrayList<Integer> compactActions = new ArrayList<>();
			if (hasAction1()) {
				compactActions.add(0);
				if (hasAction2()) {
					compactActions.add(1);
					if (hasAction3()) {
						compactActions.add(2);
					}
				}
			}
			int[] compactActionIndexes = new int[compactActions.size()];
			for (int i = 0; i < compactActions.size(); i++) {
				compactActionIndexes[i] = compactActions.get(i);
			}
			// One media session serves every media notification of the process.
			if (mediaSession == null)
				mediaSession = new MediaSession(App.getInstance(), "AutoNotificationMedia");
			// The session token ties the media style to the shared session created above.
			notificationBuilder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(compactActionIndexes)
					.setMediaSession(mediaSession.getSessionToken()));
			notification = me.notify(notificationBuilder.build(), sync);
		} else {
			notification = notifyBasic();
		}
		return notification;
	}

	@TargetApi(16)
	private Notification notifyBigPicture() {
		return notifyBigPicture(false);
	}

	@TargetApi(16)
	private Notification notifyBigPicture(Bitmap picture, boolean sync) {
		Builder notificationBuilder = getNotificationBuilder();
		PendingIntent sharePicturePendingIntent = getSharePicturePendingIntent();
		if (actionDelete == null && actionDeletePending == null && getPictureBitmap() == null) {
			notificationBuilder.setDeleteIntent(getDeletePicturePendingIntent());
		}
		Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(notificationBuilder);
		if (sharePicturePendingIntent != null) {
			addAction(notificationBuilder, android.R.drawable.ic_menu_share, "Share picture",
					sharePicturePendingIntent, null);
		}
		if (getTextExpanded() != null) {
			bigPictureStyle.setSummaryText(html(getTextExpanded()));
		} else if (getSubText() != null) {
			bigPictureStyle.setSummaryText(html(getSubText()));
		}
		if (getTitleExpanded() != null) {
			bigPictureStyle.setBigContentTitle(html(getTitleExpanded()));
		}
		Bitmap expandedIcon = ImageManager.getImage(context, getIconUrlExpanded(), getNotificationIconSize(),
				getNotificationIconSize());
		if (expandedIcon != null) {
			bigPictureStyle.bigLargeIcon(expandedIcon);
		}
		notificationBuilder.setStyle(bigPictureStyle);
		Notification notification = bigPictureStyle.bigPicture(picture).build();
		return me.notify(notification, sync);
	}

	@TargetApi(16)
	private Notification notifyBigPicture(boolean sync) {
		Notification notification = null;
		if (AndroidVersion.isAtLeast(16)) {
			if (getPictureUrl() != null) {
				notification = notifyBigPicture(ImageManager.getCacheImageBitmap(context, getPictureUrl(),
						pictureFileName, getSkipBigImageCache().booleanValue(), null, null), sync);
			} else if (getPictureBitmap() != null) {
				notification = notifyBigPicture(getPictureBitmap(), sync);
			}
		} else {
			notification = notifyBasic();
		}
		return notification;
	}

	/**
	 * Derives the cache file name from pictureUrl with UrlUtil.
	 */
	private String getUrlFileName() {
		return UrlUtil.getFileName(pictureUrl);
	}

	@TargetApi(16)
	private Notification notifyList() {
		return notifyList(false);
	}

	@TargetApi(16)
	private Notification notifyList(boolean sync) {
		Notification notification = null;
		if (getTexts() != null && getTexts().length > 0) {
			if (AndroidVersion.isAtLeast(16)) {
				Builder notificationBuilder = getNotificationBuilderAction(null);
				Notification.InboxStyle inboxStyle = new Notification.InboxStyle(notificationBuilder);
				if (getTitleExpanded() != null) {
					inboxStyle.setBigContentTitle(html(getTitleExpanded()));
				}
				for (int i = 0; i < 7 && i < me.getTexts().length; i++) {
					inboxStyle = inboxStyle.addLine(me.getTexts()[i]);
				}
				Notification listNotification = inboxStyle.setSummaryText(me.getTexts().length + " lines").build();
				listNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification = me.notify(getNewOrGivenId(), listNotification, sync);
			} else {
				notification = notifyBasic();
			}
		}
		return notification;
	}

	public boolean isSourceIcon(String iconSource) {
		return !Util.isEmpty(iconSource) && (iconSource.contains(":") || iconSource.contains("/"));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected Builder getNotificationBuilderAction(Bitmap largeIcon) {
		int smallIconResource = me.getStatusBarIcon().getResourceId();
		String text = me.getText();
		String ticker;
		if (me.getTicker() != null)
			ticker = me.getTicker();
		else
			ticker = text;
		Builder notificationBuilder = new Notification.Builder(this.context);
		// The text gets HTML processing, then the font. A formatted text set by the caller
		// bypasses both below.
		CharSequence contentText = html(text);
		String fontFile = getFontFile();
		contentText = Util.applyFont(contentText, fontFile);
		if (me.getTitle() != null) {
			notificationBuilder
					.setContentTitle(
							Util.applyFont(html(me.getTitle()), fontFile)
					);
		}
		if (ticker != null) {
			notificationBuilder.setTicker(html(ticker));
		}
		// A zero resource id is replaced, because the builder needs a valid small icon.
		if (smallIconResource == 0) {
			smallIconResource = R.drawable.ic_launcher;
		}

		CharSequence formattedText = getFormattedText();
		if (formattedText != null) {
			notificationBuilder.setContentText(formattedText);
		} else {
			notificationBuilder.setContentText(contentText);
		}

		notificationBuilder.setSmallIcon(smallIconResource).setAutoCancel(this.dismissOnTouch);
		// Bitmap small icons need API 23 and the preference. A ready bitmap wins over the source
		// string, which is loaded as an image or rendered as text.
		if (canUseIconsInStatusBar()) {
			Bitmap iconBitmap = getStatusBarIconBitmap();
			if (iconBitmap == null) {
				String iconUrl = getStatusBarIconSource();
				if (iconUrl != null) {
					iconBitmap = isSourceIcon(iconUrl) ? ImageManager.getImage(context, iconUrl)
													   : getTextIconBitmap(iconUrl);
				}
			}
			if (iconBitmap != null) {
				notificationBuilder.setSmallIcon(Icon.createWithBitmap(iconBitmap));
			}
		}
		if (AndroidVersion.isAtLeast(16)) {
			notificationBuilder.setPriority(this.priority);
		}
		if (this.isNotNull(this.contentInfo))
			notificationBuilder.setContentInfo(this.contentInfo);
		if (this.isNotNull(this.subText))
			notificationBuilder.setSubText(this.subText);
		if (this.isNotNull(this.number))
			notificationBuilder
					.setNumber(Util.parseInt(this.number, 0));
		// A progress bar appears when progress is non-empty or indeterminate is set. Example:
		// progress "30" with no max gives 30 of 100.
		if (this.isNotNull(this.progress) || this.indeterminateProgress)
			notificationBuilder.setProgress(Util.parseInt(this.maxProgress, 100), Util.parseInt(this.progress, 0),
											this.indeterminateProgress
			);
		if (Util.notNull(sound)) {
			String soundString = sound.toString();
			// A remote sound is downloaded to a file named after the id, so notifications with
			// different ids keep separate files. The field then points to the local file, so later
			// builds skip the download. If the download fails, the http URI is still passed to
			// setSound.
			if (soundString.startsWith("http")) {
				String id = getId();
				String fileName = Util.isNotEmpty(id) ? ("notificationsound" + id)
													   : "notificationsound";
				try {
					File file = FileUtil.downloadFile(soundString, fileName);
					if (file != null) {
						sound = Uri
								.parse(file.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();
					ActivityLogTabs.log(App.getInstance(),
													 "Couldn't download sound file: " + e.toString()
									, "Notification"
					);
				}
			}
			notificationBuilder.setSound(sound);
		}
		if (AndroidVersion.isAtLeast(11)) {
			if (largeIcon != null) {
				notificationBuilder.setLargeIcon(largeIcon);
			}
		}
		// Lights are set only when a color is given. The on and off durations default to 500 ms
		// each.
		Integer ledColorInt = this.getLedColorInt();
		if (ledColorInt != null) {
			notificationBuilder.setLights(ledColorInt, this.getLedOn(),
										  this.getLedOff()
			);
		}

		// The delete intent uses its own type and unlock flag.
		if (actionDelete != null || actionDeletePending != null)
			notificationBuilder.setDeleteIntent(
					getActionPendingIntent(actionDelete, getDeleteIntentType(),
										   getActionDeletePending(), getActionDeleteUnlockScreen()
					));

		// The reply button is added before buttons 1 to 5, so it takes the first action slot when
		// present.
		if (AndroidVersion.isAtLeast(21)) {
			addReplyAction(notificationBuilder, this, getReplyChoices());
		}

		// The tap action is the explicit intent or pending intent, otherwise a VIEW of touchUrl,
		// and null when neither exists.
		if (action == null && actionPending == null)
			notificationBuilder.setContentIntent(this.getOpenTouchUrlPendingIntent());
		else
			notificationBuilder.setContentIntent(
					getActionPendingIntent(action, getActionIntentType(), getActionPending(),
										   getActionUnlockScreen()
					));
		// The title comes from Util.coalesce over the intent's ACTIONNAME extra (empty turned to
		// null), its ACTIONTITLE extra and the label, in that order. With only a pending intent,
		// the label is used. A missing icon falls back to the launcher icon through
		// getIconOrDefault.
		if (action1 != null || action1Pending != null) {
			String actionTitle =
					action1 != null ? (String) Util.coalesce(null,
													  getNullIfEmpty(
															  action1.getStringExtra(
																	  ACTIONNAME)
													  ),
													  action1.getStringExtra(ACTIONTITLE),
													  getAction1Label()
					)
									: getAction1Label();
			this.addAction(
					notificationBuilder, getAction1Icon().getResourceId(), actionTitle, action1,
					getAction1IntentType(), getAction1Pending(),
					getAction1IconSource(), getAction1UnlockScreen());

		}
		// Same title and icon rules as button 1.
		if (action2 != null || action2Pending != null) {
			String actionTitle =
					action2 != null ? (String) Util.coalesce(null,
													  getNullIfEmpty(
															  action2.getStringExtra(
																	  ACTIONNAME)
													  ),
													  action2.getStringExtra(ACTIONTITLE),
													  getAction2Label()
					)
									: getAction2Label();
			this.addAction(
					notificationBuilder, getAction2Icon().getResourceId(), actionTitle, action2,
					getAction2IntentType(), getAction2Pending(),
					getAction2IconSource(), getAction2UnlockScreen());
		}
		// Same title and icon rules as button 1.
		if (action3 != null || action3Pending != null) {
			String actionTitle =
					action3 != null ? (String) Util.coalesce(null,
													  getNullIfEmpty(
															  action3.getStringExtra(
																	  ACTIONNAME)
													  ),
													  action3.getStringExtra(ACTIONTITLE),
													  getAction3Label()
					)
									: getAction3Label();
			this.addAction(
					notificationBuilder, getAction3Icon().getResourceId(), actionTitle, action3,
					getAction3IntentType(), getAction3Pending(),
					getAction3IconSource(), getAction3UnlockScreen());
		}
		// Same title and icon rules as button 1.
		if (action4 != null || action4Pending != null) {
			String actionTitle =
					action4 != null ? (String) Util.coalesce(null,
													  getNullIfEmpty(
															  action4.getStringExtra(
																	  ACTIONNAME)
													  ),
													  action4.getStringExtra(ACTIONTITLE),
													  getAction4Label()
					)
									: getAction4Label();
			this.addAction(
					notificationBuilder, getAction4Icon().getResourceId(), actionTitle, action4,
					getAction4IntentType(), getAction4Pending(),
					getAction4IconSource(), getAction4UnlockScreen());

		}
		// Same title and icon rules as button 1.
		if (action5 != null || action5Pending != null) {
			String actionTitle =
					action5 != null ? (String) Util.coalesce(null,
													  getNullIfEmpty(
															  action5.getStringExtra(
																	  ACTIONNAME)
													  ),
													  action5.getStringExtra(ACTIONTITLE),
													  getAction5Label()
					)
									: getAction5Label();
			this.addAction(
					notificationBuilder, getAction5Icon().getResourceId(), actionTitle, action5,
					getAction5IntentType(), getAction5Pending(),
					getAction5IconSource(), getAction5UnlockScreen());
		}
		// The plain Share button appears in every builder-based layout. The big picture layout
		// adds a separate picture share button on top of it.
		if (this.hasShare)
			this.addAction(notificationBuilder, android.R.drawable.ic_menu_share, "Share",
						   this.getSharePendingIntent(), null
			);
		// Only notifications with an id are made ongoing, so a persistent one without an id stays
		// dismissible.
		if (this.persistent && this.id != null)
			notificationBuilder.setOngoing(true);
		// notifyAutomaticType handles vibration for negative priority instead.
		if (this.priority >= 0 && this.vibrationPattern != null && this.vibrationPattern.length > 0) {
			notificationBuilder.setVibrate(getVibrationPattern());
		}

		Long when = getWhen();
		// When a time is set, it is shown, with the chronometer and countdown options on the
		// versions that support them.
		if (AndroidVersion.isAtLeast(16) && when != null) {
			notificationBuilder.setWhen(when)
							   .setUsesChronometer(
									   isUsesChronometer());
			if (AndroidVersion.isAtLeast(17)) {
				notificationBuilder.setShowWhen(true);
			}
			if (AndroidVersion.isAtLeast(24)) {
				notificationBuilder
						.setChronometerCountDown(isChronometerCountDown());
			}
		}

		// Group and category need API 21. The summary flag applies only when a group is set.
		if (AndroidVersion.isAtLeast(21)) {
			String group = getGroup();
			if (Util.isNotEmpty(group)) {
				notificationBuilder.setGroup(group);
				if (isGroupSummary()) {
					notificationBuilder.setGroupSummary(true);
				}
			}
			String category = getCategory();
			if (category != null) {
				notificationBuilder.setCategory(category);
			}
		}
		if (AndroidVersion.isAtLeast(19)) {
			Bundle bundle = getExtras();
			if (bundle != null) notificationBuilder.setExtras(bundle);
		}
		if (AndroidVersion.isAtLeast(20)) {
			// Each display intent gets FLAG_ACTIVITY_NEW_TASK and becomes a full-screen wearable
			// page with its own request code. The large icon doubles as the wearable background.
			final WearableExtender extender = new WearableExtender();
			extender.setContentIntentAvailableOffline(false)
					.setHintHideIcon(this.isHideHintIcon())
					.setStartScrollBottom(this.isStartScrollBottom());
			if (getWearableContentIcon() != null) {
				extender.setContentAction(0)
						.setContentIcon(this.getWearableContentIcon().getResourceId());
			}
			if (this.displayIntents != null) {
				for (Intent displayIntent : this.displayIntents) {
					WearableExtender wearableExtender = new WearableExtender();
					displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent displayPendingIntent = PendingIntent
							.getActivity(context, getAutoId(), displayIntent, 0);
					Notification page =
							wearableExtender.setCustomSizePreset(WearableExtender.SIZE_FULL_SCREEN)
											.setDisplayIntent(displayPendingIntent)
											.extend(new Builder(context)).build();
					extender.addPage(page);
				}
			}
			if (largeIcon != null) {
				extender.setBackground(largeIcon);
			}
			notificationBuilder.extend(extender);
		}
		if (AndroidVersion.isAtLeast(21)) {
			notificationBuilder.setLocalOnly(this.isLocalOnly());
			// An unparseable color string is ignored. The color resource, checked next, overrides
			// it.
			if (this.getColor() != null) {
				try {
					notificationBuilder.setColor(Color.parseColor(this.getColor()));
				} catch (Exception ex) {
				}
			}
			Integer colorResId = this.getColorResId();
			if (colorResId != null) {
				notificationBuilder.setColor(this.context.getColor(colorResId));
			}
			if (getVisibility() != null) notificationBuilder.setVisibility(getVisibility());
			// The public version is built with sync true, so it is never posted on its own.
			if (getPublicVersion() != null)
				notificationBuilder.setPublicVersion(getPublicVersion().notifyAutomaticType(true));
		}
		// Shows the timestamp on Android 7 and later even when no when value was set.
		if (AndroidVersion.isAtLeast(24)) {
			notificationBuilder.setShowWhen(true);
		}
		if (AndroidVersion.isAtLeast(26)) {
			// The channel is set only when both the device and the app target are Android 8 or
			// later.
			if (TargetApiHolder.getCurrentTargetApi() >= 26) {
				notificationBuilder.setChannelId(createNotificationChannel().getId());
			}
			Integer badgeType = getBadgeType();
			if (badgeType != null) notificationBuilder.setBadgeIconType(badgeType);
			Integer groupAlert = getGroupAlertBehaviour();
			if (groupAlert != null) notificationBuilder.setGroupAlertBehavior(groupAlert);
			Long timeout = getTimeout();
			// Covers the timeout on Android 8 and later. Below that, notify schedules a cancel
			// job.
			if (timeout != null) notificationBuilder.setTimeoutAfter(timeout);
			notificationBuilder.setColorized(getColorize());
		}
		return notificationBuilder;
	}

	/**
	 * An empty color means no LED; otherwise Util.parseColor parses it.
	 */
	private Integer getLedColorInt() {
		String color = getLedColor();
		return Util.isEmpty(color) ? null : Util.parseColor(color);
	}

	/**
	 * Creates or refreshes the channel from the current settings on every call. For an existing
	 * id, the platform keeps the user's importance, sound and vibration and only updates name and
	 * description. Changing those settings after first creation therefore needs a new channel id.
	 * A null sound yields a channel with no sound.
	 */
	public NotificationChannel createNotificationChannel() {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String id = getChannelId();
		int importance = getImportance();
		NotificationChannel notificationChannel = new NotificationChannel(id, getChannelName(),
																		  importance);
		notificationChannel.setDescription(getChannelDescription());
		boolean enableLights = getLedColorInt() != null;
		notificationChannel.enableLights(enableLights);
		if (enableLights) {
			notificationChannel.setLightColor(Color.RED);
		}
		long[] vibrationPattern = getVibrationPattern();
		if (vibrationPattern != null && vibrationPattern.length > 0) {
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(getVibrationPattern());
		}
		notificationChannel.setBypassDnd(getBypassDnd());
		Integer visibility = getVisibility();
		if (visibility != null) notificationChannel.setLockscreenVisibility(visibility);
		notificationChannel.setShowBadge(getShowBadge());
		notificationChannel
				.setSound(getSound(), new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
																 .build());
		notificationManager.createNotificationChannel(notificationChannel);
		return notificationChannel;
	}

	/**
	 * Turns the raw intent or pending intent into a PendingIntent, then adds it as an action.
	 */
	@TargetApi(16)
	private Builder addAction(Builder notificationBuilder, int icon, String title, Intent action,
							  NotificationInfoActionType actionIntentType, PendingIntent actionPending,
							  String actionIconSource, boolean actionUnlockScreen) {
		return this.addAction(notificationBuilder, icon, title,
							  NotificationInfo.getActionPendingIntent(action, actionIntentType, actionPending,
																	  actionUnlockScreen
							  ),
							  actionIconSource
		);
	}

	@TargetApi(16)
	private Builder addAction(Builder notificationBuilder, int icon, String title,
							  PendingIntent pendingIntent, String iconSource) {
		if (AndroidVersion.isAtLeast(21)) {
			Action.Builder actionBuilder = null;
			CharSequence actionTitle = html(title);
			if (iconSource != null && canUseIconsInStatusBar()) {
				Integer iconDimensionsDp = 32;
				Integer iconDimensions = DisplayUtil.dpToPx(context, iconDimensionsDp);
				Bitmap actionIconBitmap = ImageManager.getImage(context, iconSource);
				actionIconBitmap =
						ImageManager.resize(actionIconBitmap, iconDimensions, iconDimensions);
				if (actionIconBitmap != null) {
					actionBuilder = new Action.Builder(Icon.createWithBitmap(actionIconBitmap),
													   actionTitle, pendingIntent
					);
				}
			}
			Action.Builder actionBuilderFinal = actionBuilder != null
												? actionBuilder : new Action.Builder(icon,
																					 actionTitle,
																					 pendingIntent
			);
			notificationBuilder.addAction(actionBuilderFinal.build());
		} else {
			notificationBuilder.addAction(icon, html(title), pendingIntent);
		}
		if (!this.isLocalOnly()) {
			if (AndroidVersion.isAtLeast(21)) {
				WearableExtender wearableAction = new WearableExtender();
				wearableAction
						.addAction(new android.app.Notification.Action(icon, html(title),
																	   pendingIntent
						));
				notificationBuilder.extend(wearableAction);
			}
		}
		this.countActions++;
		return notificationBuilder;
	}

	/**
	 * Shares the first text, plus touchUrl when set, with the title as subject, through a plain
	 * ACTION_SEND activity intent.
	 */
	private PendingIntent getSharePendingIntent() {
		PendingIntent shareIntent = null;
		if (this.hasShare) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String text = this.getText();
			if (touchUrl != null)
				text = text + " " + touchUrl;
			i.putExtra(Intent.EXTRA_TEXT, text);
			i.putExtra(Intent.EXTRA_SUBJECT, title);
			i.setType("text/plain");
			int id = this.getAutoId();
			shareIntent = PendingIntent.getActivity(this.context, id, i, 0);
		}
		return shareIntent;
	}

	/**
	 * Tells DeleteImageService which cached file to remove when the user dismisses the
	 * notification.
	 */
	private PendingIntent getDeletePicturePendingIntent() {
		Intent deleteImageIntent = new Intent(this.context, DeleteImageService.class);
		deleteImageIntent.putExtra(DeleteImageService.DELETE_IMAGE_EXTRA, pictureFileName);
		return PendingIntent.getService(this.context, this.getAutoId(), deleteImageIntent, 0);
	}

	/**
	 * Returns null unless sharing is on and the picture is found in the image cache.
	 */
	private PendingIntent getSharePicturePendingIntent() {
		PendingIntent shareIntent = null;
		if (this.hasShare) {
			Uri imageContent = ImageManager
					.getCacheImageContent(this.context, this.pictureUrl, this.pictureFileName);
			if (imageContent != null) {
				Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
				shareImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareImageIntent.setType("image/*");
				shareImageIntent.putExtra(Intent.EXTRA_STREAM, imageContent);
				shareImageIntent.putExtra(Intent.EXTRA_TITLE, this.getTitle());
				shareImageIntent.putExtra(Intent.EXTRA_SUBJECT, this.getTitle());
				shareImageIntent.putExtra(Intent.EXTRA_TEXT, this.getTitle() + ": " + this.getText());
				shareIntent =
						PendingIntent.getActivity(this.context, this.getAutoId(), shareImageIntent,
												  0
						);
			}
		}
		return shareIntent;
	}

	/**
	 * Empty strings count as missing.
	 */
	private boolean isNotNull(String text) {
		return text != null && !text.equals("");
	}

	/**
	 * Returns null when there is no touchUrl, which leaves the notification without a tap action.
	 */
	private PendingIntent getOpenTouchUrlPendingIntent() {
		PendingIntent touchPendingIntent = null;
		if (touchUrl != null) {
			int id = this.getAutoId();
			Intent actionIntent = new Intent(Intent.ACTION_VIEW);
			actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actionIntent.setData(Uri.parse(touchUrl));
			touchPendingIntent = PendingIntent.getActivity(this.context, id, actionIntent, 0);
		}
		return touchPendingIntent;
	}

	public String getId() {
		return id;
	}

	public NotificationInfo setId(String id) {
		this.id = id;
		return this;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public NotificationInfo setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
		return this;
	}

	public String getSubText() {
		return subText;
	}

	public NotificationInfo setSubText(String subText) {
		this.subText = subText;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public NotificationInfo setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getMaxProgress() {
		return maxProgress;
	}

	public NotificationInfo setMaxProgress(String maxProgress) {
		this.maxProgress = maxProgress;
		return this;
	}

	public String getProgress() {
		return progress;
	}

	public NotificationInfo setProgress(String progress) {
		this.progress = progress;
		return this;
	}

	public long[] getVibrationPattern() {
		return vibrationPattern;
	}

	/**
	 * An empty or unparseable string keeps the previous pattern rather than clearing it.
	 */
	public NotificationInfo setVibrationPattern(String vibrationPatternStr) {
		long[] vibrationPattern = parseVibrationPattern(vibrationPatternStr);
		if (vibrationPattern != null)
			this.vibrationPattern = vibrationPattern;
		return this;
	}

	public NotificationInfo setVibrationPattern(long[] vibrationPattern) {
		this.vibrationPattern = vibrationPattern;
		return this;
	}

	public int getCountActions() {
		return countActions;
	}

	public NotificationInfo setCountActions(int countActions) {
		this.countActions = countActions;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public NotificationInfo setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public NotificationInfo setPersistent(boolean persistent) {
		this.persistent = persistent;
		return this;
	}

	public boolean isDismissOnTouch() {
		return dismissOnTouch;
	}

	public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
		return this;
	}

	public boolean isIndeterminateProgress() {
		return indeterminateProgress;
	}

	public NotificationInfo setIndeterminateProgress(boolean indeterminateProgress) {
		this.indeterminateProgress = indeterminateProgress;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public NotificationInfo setContext(Context context) {
		this.context = context;
		return this;
	}

	public NotificationInfo getMe() {
		return me;
	}

	public NotificationInfo setMe(NotificationInfo me) {
		this.me = me;
		return this;
	}

	public Uri getSound() {
		return sound;
	}

	/**
	 * Null leaves the current sound unchanged.
	 */
	public NotificationInfo setSound(String soundStr) {
		if (soundStr != null) {
			this.setSound(Uri.parse(soundStr));
		}
		return this;
	}

	public NotificationInfo setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public NotificationInfo setDefaultSound() {
		return this.setSound(getDefaultSound());
	}

	/**
	 * Lazily stores a launcher icon, so getNotificationBuilderAction always has a resource id.
	 */
	public IconInfo getStatusBarIcon() {
		if (this.statusBarIcon == null) {
			this.statusBarIcon = new IconInfo(R.drawable.ic_launcher, "Launcher Icon");
		}
		return statusBarIcon;
	}

	public NotificationInfo setStatusBarIcon(IconInfo statusBarIcon) {
		this.statusBarIcon = statusBarIcon;
		return this;
	}

	public NotificationInfo setStatusBarIcon(int resource) {
		return this.setStatusBarIcon(new IconInfo(resource));
	}

	public IconInfo getAction1Icon() {
		return getIconOrDefault(action1Icon);
	}

	public NotificationInfo setAction1Icon(IconInfo action1Icon) {
		this.action1Icon = action1Icon;
		return this;
	}

	public NotificationInfo setAction1Icon(int resource) {
		return this.setAction1Icon(new IconInfo(resource));
	}

	/**
	 * Returns a new default on each call without storing it.
	 */
	private IconInfo getIconOrDefault(IconInfo icon) {
		return icon == null ? new IconInfo(R.drawable.ic_launcher, "default") : icon;
	}

	public IconInfo getAction2Icon() {
		return getIconOrDefault(action2Icon);
	}

	public NotificationInfo setAction2Icon(IconInfo action2Icon) {
		this.action2Icon = action2Icon;
		return this;
	}

	public NotificationInfo setAction2Icon(int resource) {
		return this.setAction2Icon(new IconInfo(resource));
	}

	public IconInfo getAction3Icon() {
		return getIconOrDefault(action3Icon);
	}

	public NotificationInfo setAction3Icon(IconInfo action3Icon) {
		this.action3Icon = action3Icon;
		return this;
	}

	public NotificationInfo setAction3Icon(int resource) {
		return this.setAction3Icon(new IconInfo(resource));
	}

	public IconInfo getAction4Icon() {
		return getIconOrDefault(action4Icon);
	}

	public NotificationInfo setAction4Icon(IconInfo action4Icon) {
		this.action4Icon = action4Icon;
		return this;
	}

	public NotificationInfo setAction4Icon(int resource) {
		return this.setAction4Icon(new IconInfo(resource));
	}

	public IconInfo getAction5Icon() {
		return getIconOrDefault(action5Icon);
	}

	public NotificationInfo setAction5Icon(IconInfo action5Icon) {
		this.action5Icon = action5Icon;
		return this;
	}

	public NotificationInfo setAction5Icon(int resource) {
		return this.setAction5Icon(new IconInfo(resource));
	}

	/**
	 * Nested object that the builder turns into the lock-screen public version on API 21+, built
	 * without posting.
	 */
	private transient NotificationInfo publicVersion;

	public NotificationInfo getPublicVersion() {
		return publicVersion;
	}

	public void setPublicVersion(NotificationInfo publicVersion) {
		this.publicVersion = publicVersion;
	}

	/**
	 * Serializes through JsonHelper; fromJson reads the result back.
	 */
	public String toJson() {
		return JsonHelper.getInstance().toJson(this);
	}

	public boolean isHideHintIcon() {
		return hideHintIcon;
	}

	public NotificationInfo setHideHintIcon(boolean hideHintIcon) {
		this.hideHintIcon = hideHintIcon;
		return this;
	}

	public boolean isStartScrollBottom() {
		return startScrollBottom;
	}

	public NotificationInfo setStartScrollBottom(boolean startScrollBottom) {
		this.startScrollBottom = startScrollBottom;
		return this;
	}

	public Bitmap getLargeIconBitmap() {
		return largeIconBitmap;
	}

	public NotificationInfo setLargeIconBitmap(Bitmap largeIconBitmap) {
		this.largeIconBitmap = largeIconBitmap;
		return this;
	}

	public Bitmap getPictureBitmap() {
		return pictureBitmap;
	}

	public NotificationInfo setPictureBitmap(Bitmap pictureBitmap) {
		this.pictureBitmap = pictureBitmap;
		return this;
	}

	public ArrayList<Intent> getDisplayIntents() {
		return displayIntents;
	}

	public void setDisplayIntents(ArrayList<Intent> displayIntents) {
		this.displayIntents = displayIntents;
	}

	public IconInfo getWearableContentIcon() {
		return wearableContentIcon;
	}

	public NotificationInfo setWearableContentIcon(IconInfo wearableContentIcon) {
		this.wearableContentIcon = wearableContentIcon;
		return this;
	}

	public String getGroup() {
		return group;
	}

	public NotificationInfo setGroup(String group) {
		this.group = group;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public NotificationInfo setTag(String tag) {
		this.tag = tag;
		return this;
	}

	private String people;

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public boolean isGroupSummary() {
		return isGroupSummary;
	}

	public NotificationInfo setGroupSummary(boolean isGroupSummary) {
		this.isGroupSummary = isGroupSummary;
		return this;
	}

	public Boolean getSkipBigImageCache() {
		return skipBigImageCache == null ? false : skipBigImageCache;
	}

	public NotificationInfo setSkipBigImageCache(Boolean skipBigImageCache) {
		this.skipBigImageCache = skipBigImageCache;
		return this;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Caches the device check for the whole process. The preference itself is still read on every
	 * call.
	 */
	private static Boolean canUseIconsInStatusBar = null;

	/**
	 * Returns false whenever the preference is off. Otherwise the device check runs once and is
	 * cached. It yields true only on Android 6.0 or later, except on 6.0 exactly when Build.MODEL
	 * is one of the listed model names.
	 */
	private static boolean canUseIconsInStatusBar() {
		if (getShouldUseStatusBarIconClass()) {
			if (canUseIconsInStatusBar == null) {
				boolean android6_0 = AndroidVersion.isAtLeast(23);
				// Models on which bitmap status bar icons are not used on Android 6.0
				boolean marshMallowBug = AndroidVersion.isExactly(23) && CollectionUtil
						.anyMatchVarargs(App.getInstance(), new ResultRegistry() {
							@Override
							public Object call(Object o) throws Exception {
								return matchesModel((String) o);
							}

							public Boolean matchesModel(String modelName) throws Exception {
								return modelName.equals(Build.MODEL);
							}
						}, "SGP612"
								, "SGP611"
								, "SGP621"
								, "SGP641"
								, "E6833"
								, "E6883"
								, "E6853"
								, "D5803"
								, "D6603"
								, "E6653"
								, "F3216"
								, "SM-N910G"
								, "SM-G900I"
								, "SM-T800"
								, "SM-N910C"
								, "Le X522"
								, "SM-T713"
								, "SM-G900F"
								, "SM-N915FY"
								, "SM-G800F"
								, "SM-N910T"
								, "SM-G900W8"
						);
				canUseIconsInStatusBar = !android6_0 || marshMallowBug ? false : true;
			}
		} else {
			return false;
		}
		return canUseIconsInStatusBar;
	}

	/**
	 * The preference defaults to true.
	 */
	public static Boolean getShouldUseStatusBarIconClass() {
		return Prefs.getBoolean(App.getInstance(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, true);
	}

	public static void setShouldUseStatusBarIconClass(Boolean shouldUseStatusBarIconClass) {
		Prefs.putBoolean(App.getInstance(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, shouldUseStatusBarIconClass);
	}

	public NotificationInfo setStatusBarIconBitmap(Bitmap statusBarIconBitmap) {
		this.statusBarIconBitmap = statusBarIconBitmap;
		return this;
	}

	public Bitmap getStatusBarIconBitmap() {
		return statusBarIconBitmap;
	}

	public NotificationInfo setStatusBarIconText(String text) {
		return setStatusBarIconBitmap(getTextIconBitmap(text));
	}

	/**
	 * Renders the text into an icon bitmap with size "16" through ImageManager.
	 */
	private Bitmap getTextIconBitmap(String text) {
		return ImageManager.getTextIconBitmap(context, text, "16", null, null);
	}

	public String[] getReplyChoices() {
		return replyChoices;
	}

	/**
	 * A null collection leaves the current choices unchanged.
	 */
	public void setReplyChoices(Collection<String> replyChoices) {
		if (replyChoices != null) {
			setReplyChoices(
					replyChoices.toArray(new String[replyChoices.size()])
			);
		}
	}

	public void setReplyChoices(String... replyChoices) {
		this.replyChoices = replyChoices;
	}

	/**
	 * Resolves each resource id to its string through this object's context.
	 */
	public void setReplyChoices(Integer... replyChoicesResourceIds) {
		if (replyChoicesResourceIds != null) {
			setReplyChoices(CollectionUtil
									.mapArray(this.context, replyChoicesResourceIds, new ResultRegistry() {
										@Override
										public Object call(Object o) throws Exception {
											return resolve((Integer) o);
										}

										public String resolve(Integer replyChoiceResourceId) throws Exception {
											return NotificationInfo.this.context.getString(replyChoiceResourceId);
										}
									}));
		}
	}

	public boolean isUsesChronometer() {
		return usesChronometer;
	}

	public NotificationInfo setUsesChronometer(boolean usesChronoMeter) {
		this.usesChronometer = usesChronoMeter;
		return this;
	}

	public boolean isChronometerCountDown() {
		return chronometerCountDown;
	}

	public NotificationInfo setChronometerCountDown(boolean chronometerCountDown) {
		this.chronometerCountDown = chronometerCountDown;
		return this;
	}

	public Long getWhen() {
		return when;
	}

	public NotificationInfo setWhen(Long when) {
		this.when = when;
		return this;
	}

	public Long getTimeout() {
		return timeout;
	}

	public NotificationInfo setTimeout(Long timeout) {
		this.timeout = timeout;
		return this;
	}

	public String getChannelGroup() {
		return channelGroup;
	}

	public NotificationInfo setChannelGroup(String channelGroup) {
		this.channelGroup = channelGroup;
		return this;
	}

	public enum NotificationInfoActionType {Activity, Service, BroadcastReceiver}

	/**
	 * Cancels only when an id string is set, passing that id to Util.cancelNotification.
	 */
	public void cancel() {
		String id = getId();
		if (id != null) {
			cancelNotification(context, id);
		}
	}

	/**
	 * A non-empty ticker wins. Otherwise it falls back to getText, which returns an empty string
	 * rather than null.
	 */
	public String getTicker() {
		return this.ticker != null && !"".equals(this.ticker) ? this.ticker != null && !this.ticker
				.equals("") ? this.ticker : null : this.getText() != null ? getText()
																		  : this.getTitle();
	}

	public NotificationInfo setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}

	public Intent getActionDelete() {
		return actionDelete;
	}

	public NotificationInfo setActionDelete(Intent actionDelete) {
		this.actionDelete = actionDelete;
		return this;
	}

	public String getLedColor() {
		return ledColor;
	}

	public NotificationInfo setLedColor(String ledColor) {
		this.ledColor = ledColor;
		return this;
	}

	public boolean isLocalOnly() {
		return localOnly;
	}

	public NotificationInfo setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
		return this;
	}

	public Intent getAction() {
		return action;
	}

	/**
	 * Builds an explicit intent for the class and switches the tap type to Activity.
	 */
	public NotificationInfo setAction(Class<? extends Activity> cls) {
		this.setAction(new Intent(App.getInstance(), cls));
		this.setActionIntentType(NotificationInfoActionType.Activity);
		return this;
	}

	/**
	 * Wraps the generic action in a service intent from ServiceGenericActions and switches the tap
	 * type to Service.
	 */
	public NotificationInfo setAction(GenericAction action) {
		this.setAction(ServiceGenericActions.createActionIntent(action));
		this.setActionIntentType(NotificationInfoActionType.Service);
		return this;
	}

	public NotificationInfo setAction(Intent action) {
		this.action = action;
		return this;
	}

	public Intent getAction1() {
		return action1;
	}

	public NotificationInfo setAction1(Intent action1) {
		this.action1 = action1;
		return this;
	}

	public NotificationInfo setAction1(GenericAction action) {
		this.setAction1(ServiceGenericActions.createActionIntent(action));
		this.setAction1IntentType(NotificationInfoActionType.Service);
		return this;
	}

	public NotificationInfo setAction2(GenericAction action) {
		this.setAction2(ServiceGenericActions.createActionIntent(action));
		this.setAction2IntentType(NotificationInfoActionType.Service);
		return this;
	}

	public Intent getAction2() {
		return action2;
	}

	public NotificationInfo setAction2(Intent action2) {
		this.action2 = action2;
		return this;
	}

	public Intent getAction3() {
		return action3;
	}

	public NotificationInfo setAction3(Intent action3) {
		this.action3 = action3;
		return this;
	}

	public Intent getAction4() {
		return action4;
	}

	public NotificationInfo setAction4(Intent action4) {
		this.action4 = action4;
		return this;
	}

	public Intent getAction5() {
		return action5;
	}

	public NotificationInfo setAction5(Intent action5) {
		this.action5 = action5;
		return this;
	}

	public NotificationInfo setActionDelete(GenericAction action) {
		this.setActionDelete(ServiceGenericActions.createActionIntent(action));
		this.setDeleteIntentType(NotificationInfoActionType.Service);
		return this;
	}

	/**
	 * -1 becomes 500 ms and is stored for later calls.
	 */
	public int getLedOn() {
		if (ledOn == -1)
			ledOn = 500;
		return ledOn;
	}

	public NotificationInfo setLedOn(int ledOn) {
		this.ledOn = ledOn;
		return this;
	}

	public int getLedOff() {
		if (ledOff == -1)
			ledOff = 500;
		return ledOff;
	}

	public NotificationInfo setLedOff(int ledOff) {
		this.ledOff = ledOff;
		return this;
	}

	public RemoteViews getCollapsedView() {
		return collapsedView;
	}

	public NotificationInfo setCollapsedView(RemoteViews collapsedView) {
		this.collapsedView = collapsedView;
		return this;
	}

	public RemoteViews getExpandedView() {
		return expandedView;
	}

	public NotificationInfo setExpandedView(RemoteViews expandedView) {
		this.expandedView = expandedView;
		return this;
	}

	public String getPictureFileName() {
		return pictureFileName;
	}

	public NotificationInfo setPictureFileName(String pictureFileName) {
		this.pictureFileName = pictureFileName;
		return this;
	}

	public String getTouchUrl() {
		return touchUrl;
	}

	public NotificationInfo setTouchUrl(String touchUrl) {
		this.touchUrl = touchUrl;
		return this;
	}

	public boolean isHasShare() {
		return hasShare;
	}

	public NotificationInfo setHasShare(boolean hasShare) {
		this.hasShare = hasShare;
		return this;
	}

	public boolean isUseHtml() {
		return useHtml;
	}

	public NotificationInfo setUseHtml(boolean useHtml) {
		this.useHtml = useHtml;
		return this;
	}

	private boolean hideHintIcon;
	private boolean startScrollBottom;

	public String getColor() {
		return color;
	}

	public NotificationInfo setColor(String color) {
		this.color = color;
		return this;
	}

	public Integer getColorResId() {
		return colorResId;
	}

	/**
	 * Applied after the color string during build, so it takes precedence.
	 */
	public NotificationInfo setColorResId(int colorResId) {
		this.colorResId = colorResId;
		return this;
	}
}
