/*
 * Base settings screen for the apps. onCreate loads preference XML supplied by the subclass, looks
 * up the purchase, trial, help, log and cookie entries by key, and wires click listeners that open
 * web pages, dialogs, the log viewer or the purchase flow. Subclasses answer abstract questions
 * (lite, trial, in-app full, key, full package) that decide which route buy and buyApp take. An
 * unlock arrives either as an EventBus FullVersionUnlockedEvent or as a local "islicensed"
 * broadcast; both remove the buy and trial entries and hide the banner. Most helpers read the
 * context field, which onCreate sets.
 */
package com.fenvolia.common.billing;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.autoapps.FullVersionUnlockedEvent;
import com.fenvolia.common.AdManager;
import com.fenvolia.common.AppResources.Ids;
import com.fenvolia.common.AppResources.Menus;
import com.fenvolia.common.AppResources.StringIds;
import com.fenvolia.common.PlayStoreIntents;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.dialogs.DialogConfirm;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogInstructions;
import com.fenvolia.common.dialogs.DialogStartup;
import com.fenvolia.common.functions.Functions;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common.Util;
import com.fenvolia.init.Initializer;
import com.fenvolia.lifecycle.ActivityStartListener;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BillingPreferenceActivity extends PreferenceActivity {

	protected static final String ACHIEVEMENT_NOTIFICATION = "achievementNotification";
	protected static final String NEW_RELEASES_FEED = "http://feed.example/new-releases";

	public static final String COOKIES = "COOKIES";
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Rejects every fragment name, so the activity never attaches a fragment class by name.
		return false;
	}

	protected static final int REQUEST_SIGN_IN_GOOGLE = 13181;
	private AdManager ads;
	public AdManager getAds() {
		return ads;
	}
	
    /**
     * Looked up by key in onCreate. Any of these is null when the loaded XML lacks that key, which
     * is why most uses check for null first.
     */
    Preference prefBuy;
    Preference prefStartTrial;

    Preference instructions;
    Preference logs;
    Preference faqPref;
    Preference tutorialsPref;
    Preference gettingStartedPref;
    Preference featureSuggestionPref;
    Preference googleCommunityPref;
    Preference cookiesPref;
    
    
    public static <T,TList extends ArrayList<T>> void setListPreferenceValues(MultiSelectListPreference prefGroupNames, TList appNamesWithTypes, Functions.Func<T, String> nameGetter, Functions.Func<T, String> valueGetter) {
		PreferenceActivitySingle.setListPreferenceValues(prefGroupNames, appNamesWithTypes, nameGetter, valueGetter);
	}
	
    public static void setMultiListAppsNotifications(Context context,final MultiSelectListPreference prefApps){
		PreferenceActivitySingle.setMultiListAppsNotifications(context, prefApps);
	}

	public static void setMultiListApps(Context context,final MultiSelectListPreference prefApps,String key){
		PreferenceActivitySingle.setMultiListApps(context, prefApps, key);
	}
	
	/**
	 * Set to this in onCreate so anonymous listeners and the static-style helpers can pass it as a
	 * Context.
	 */
	protected PreferenceActivity context;
    
	/**
	 * The callback runs before startActivity, so it can still add extras that the log screen will
	 * receive; the logs entry uses this to reach addExtrasToLogIntent.
	 */
	public static void showLogs(Context context,boolean isLite,ResultCallback<Intent> resultCallback){
		Intent activityLogTabsIntent = new Intent(context,ActivityLogTabs.class);	
		activityLogTabsIntent.putExtra("EXTRA_IS_LITE", isLite);
		resultCallback.run(activityLogTabsIntent);
		context.startActivity(activityLogTabsIntent);
	}
	
	public void showLogs(boolean isLite, ResultCallback<Intent> resultCallback){
		showLogs(context, isLite, resultCallback);
	}
	
	public static Intent getGettingStartedIntent(String faqPage){
		Uri uri = Uri.parse("https://apps.example/" + faqPage );
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;		
	}
	
	public Intent getGettingStartedIntent(){
		return getGettingStartedIntent(getFaqPage());
	}
	
	public static Intent getOpenFaqPageIntent(String faqPage){
		Uri uri = Uri.parse("https://apps.example/" + faqPage + "/faq/" );
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;		
	}
	
	public static Intent getOpenTutorialPageIntent(String tutorialPage){
		// The page is appended as it is after the categories path, with no slash or encoding
		// added.
		Uri uri = Uri.parse("http://forum.apps.example/index.php?resources/categories/" + tutorialPage);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;		
	}
	
	public void openFaqPage(){
		Intent intent = getOpenFaqPageIntent();
		context.startActivity(intent);
		// onFaq runs after the browser intent is sent, as a hook for subclasses; by default it
		// does nothing.
		onFaq();
	}
	
	public Intent getOpenFaqPageIntent(){
		return getOpenFaqPageIntent(getFaqPage());
		
	}

	protected boolean shouldPurchaseThroughAutoApps() {
		return false;
	}

	public static final int REQUEST_CODE_START_TRIAL = 13;

	protected void setTrialEnabledPref() {
		// A non-null limit means a trial start is stored, for example the start time plus 7 days
		// with the default length. Once a start exists the entry is disabled in both branches, and
		// only the title and summary tell a running trial from an ended one.
		if (getTrialLimit() != null){
			String trialLimitString = getFormattedTrialLimit();
			if (isInTrialPeriod()){
				prefStartTrial.setEnabled(false);
				prefStartTrial.setTitle("Trial enabled");
				prefStartTrial.setSummary("You can use this app freely until "+ trialLimitString);
			}
			else{
				prefStartTrial.setEnabled(false);
				prefStartTrial.setTitle("Trial ended on "+ trialLimitString);
				prefStartTrial.setSummary("Please use the 'Get Full Version' option above to unlock the full app. Thanks in advance!");
			}
		}
		else
			prefStartTrial.setEnabled(true);
	}
	
	protected Time getTrialLimit() {
		// A null result is treated in this class as "trial never started".
		return LiteLicense.getFirstTimePlusDays(context, getNumberOfTrialDays());
	}
	
	public String getFormattedTrialLimit(){
		return LiteLicense.formatTime(getTrialLimit());
	}
	
	public boolean isInTrialPeriod(){
		return LiteLicense.isWithinTrialDays(context, getNumberOfTrialDays());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results count: a Google sign-in result goes on to start the trial, and a
		// trial-start result refreshes the trial entry's text.
		if (resultCode == RESULT_OK){
			if (requestCode ==  REQUEST_SIGN_IN_GOOGLE){
				startTrial();
			}
			else if (requestCode == REQUEST_CODE_START_TRIAL){
				setTrialEnabledPref();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so a destroyed activity no longer receives
		// unlock events.
		EventBus.getDefault().unregister(this);
	}
	
	public abstract int getLayoutResId();
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// preOnCreate runs before super.onCreate, so subclass setup happens before the framework
		// builds the activity.
		preOnCreate();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
        // Must be set before Initializer and the later helpers, which read this field.
        context = this;
        addPreferencesFromResource(getLayoutResId());
        Initializer.initialize(context);
        prefBuy = findPreference(getString(StringIds.setings_get_full));
        prefStartTrial = findPreference(getString(StringIds.setings_start_trial));
        instructions = findPreference(getString(StringIds.setings_open_tasker));
        faqPref = findPreference(getString(StringIds.setings_open_faq));
        featureSuggestionPref = findPreference("featuressuggestions");
        tutorialsPref = findPreference(getString(StringIds.setings_example_projects_tutorials));
        googleCommunityPref = findPreference(getString(StringIds.setings_open_google_plus_community));
        gettingStartedPref = findPreference(getString(StringIds.setings_open_getting_started));
        cookiesPref = findPreference(getString(StringIds.config_cookie_policy));
        
        // With no stored start, the entry offers a confirm dialog that calls startTrial. With a
        // stored start, it shows whether the trial is running or has ended.
        if (prefStartTrial != null)
			if (getTrialLimit() != null){
				setTrialEnabledPref();
			}
			else {
				// With the default 7 days this reads "Touch here to start a 7 day trial."
				prefStartTrial.setSummary("Touch here to start a "+getNumberOfTrialDays()+" day trial.");
				prefStartTrial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						DialogConfirm.show(context, "Starting Trial", "By starting the trial you are temporarily unlocking this app for "+getNumberOfTrialDays()+" days.\n\nDuring this period you'll have access to its full functionality.\n\nStart trial now?", new Runnable() {
							
							@Override
							public void run() {
								startTrial();
								
							}
						});
						
						return true;
					}
				});

			}
        
        
        
        if (faqPref != null)
        	faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openFaqPage();
					return true;
				}
			});

        if (featureSuggestionPref != null)
        	featureSuggestionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openFeatureSuggestionPage();
					return true;
				}
			});
        
        if (tutorialsPref != null)
        	tutorialsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openTutorialsPage();
					return true;
				}

			});

        if (gettingStartedPref != null)
        	gettingStartedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = getGettingStartedIntent();
					startActivity(intent);	
					return true;
				}

			});
        
        if (googleCommunityPref != null)
        	googleCommunityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/apps"));
					startActivity(intent);
					return true;
				}
			});
        
        // The trial dialog is kept in a field so onFullVersionUnlocked can dismiss it if an unlock
        // arrives while it is still open.
        boolean hasTrial = hasTrial();
        if (hasTrial && isLite()) {
        	instructionsUnlockDialog = new DialogInstructions(this, "trialunlockatstart", "Start Trial", StringIds.explain_trial);
        	instructionsUnlockDialog.show();
        }
        
    	if (prefBuy != null)
            prefBuy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			
    			@Override
    			public boolean onPreferenceClick(Preference preference) {
    				buy();
    				return true;
    			}
    		});
        
		// Appends the installed version name; a title "Settings" with version 2.1 becomes
		// "Settings (v 2.1)". If the package lookup fails, the title stays unchanged.
		try {
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			String versionName = pinfo.versionName;
			setTitle(getTitle()+" (v "+versionName+")");
		} catch (PackageManager.NameNotFoundException e1) {
		}
        
        
        // Unlike the entries above, instructions and logs are used without a null check, so the
        // layout must define both keys.
        instructions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Util.openTasker(BillingPreferenceActivity.this);
                return true;
			}
		});
        logs = findPreference(getString(StringIds.config_logs));
        logs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showLogs(isLite(), new ResultCallback<Intent>() {
					@Override
					public void run(Intent value) {
						addLogExtras(value);
					}
					public void addLogExtras(Intent logIntent){
						addExtrasToLogIntent(logIntent);
					}
				});				
                return true;
			}
		});
    	
		// Subclasses add instruction keys in priority order, and the first one that
		// DialogInstructions reports as shown ends the loop.
		ArrayList<String> instructionsToCheckToShow = new ArrayList<String>();		
		fillInstructionToShow(instructionsToCheckToShow);
		// show at most one pending instruction
		for (String instruction:instructionsToCheckToShow){
    		if (DialogInstructions.showIfNeeded(context, instruction)) break;
    	}
    	
    	if (showHelpScreenOnTheFirstTime()){
    	
	    	// The flag is stored only after the info dialog is shown, so the first launch gets
	    	// DialogInfo and later launches fall through to DialogStartup.
	    	boolean isFirstTime = !Prefs.isSet(context, "helpfirsttime");
	    	if (isFirstTime) {
	    		showDialogInfo();
	    		Prefs.setBoolean(context, "helpfirsttime", true);
			}
	    	else
	    		DialogStartup.showIfNeeded(context);
    	}
    	// Built last. onResume and onPause call it without a check, so they rely on onCreate
    	// having finished.
    	ads = new AdManager(this, isLite(), true);
        
		
	}
	
	protected void buy(){
		// Trial apps open the purchase screen with the trial flag set to true. Other apps go
		// through buyApp, which chooses between an in-app purchase and the store listing.
		if (hasTrial()){
			ActivityBuyFullVersion.start(this, getFullVersionPackage(), getPublicKey(), true, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
		}
		else
			buyApp();
	}


	private void openFeatureSuggestionPage() {
		String packageName = com.fenvolia.common.Util.getAppName();
		com.fenvolia.common.Util.openUrl(context, "https://"+packageName.toLowerCase()+".helprace.com");		
	}

	private void openTutorialsPage() {
		Intent intent = getOpenTutorialPageIntent(getTutorialsPage());
		context.startActivity(intent);
		onTutorialPageOpened();
	}

	private void onTutorialPageOpened() {
	}

	private void handleCookiePref() {
		// Until the COOKIES flag is true, a tap on the entry stores the flag and opens the cookie
		// page. On a later resume the stored flag causes the entry to be removed.
		if (cookiesPref != null){
			boolean cookiesAcknowleged = Prefs.getBoolean(context, COOKIES,false);
			if (cookiesAcknowleged){
		        this.getPreferenceScreen().removePreference(this.cookiesPref);
			}
			else{
		        cookiesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Prefs.setBoolean(context, COOKIES, true);
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://apps.example/more-info-cookies/")));
		        		return true;
					}
				});
			}
		}
	}

	/**
	 * Hook for subclasses: it receives the log intent before the intent is started, so extras put
	 * here reach the log screen.
	 */
	protected void addExtrasToLogIntent(Intent logIntent) {

	}

	private DialogInstructions instructionsUnlockDialog;
    
    @Override
	protected void onStop() {
	
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityStartListener.onActivityStarted(this);
	}

	/**
	 * For example, "com.fenvolia.autoremote" becomes "autoremote". Every occurrence of the prefix
	 * is removed, and a package without the prefix is returned unchanged.
	 */
	protected String getFaqPage() {
		return getPackageName().replace("com.fenvolia.", "");
	}
	

	protected void fillInstructionToShow(ArrayList<String> instructionsToCheckToShow) {
	}

	protected void preOnCreate() {
		
	}
	
	protected void onFaq() {
		
	}
	
	public abstract String getPublicKey();
	public abstract String getFullVersionPackage();
	public abstract boolean hasInAppFull();
	public abstract boolean hasSeperateFullVersion();
	
	/**
	 * Runs on the main thread because it edits the preference screen and dismisses a dialog. The
	 * local "islicensed" broadcast calls this same method.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFullVersionUnlocked(FullVersionUnlockedEvent event){
		removeBuyPref(getPreferenceScreen());
		// The dialog is only created for lite apps that have a trial, so both the null check and
		// the showing check are needed.
		if (instructionsUnlockDialog != null && instructionsUnlockDialog.isShowing())
			com.fenvolia.common.Util.dismissDialog(instructionsUnlockDialog.getDialog());
	}
	private BroadcastReceiver receiver;
	public abstract boolean hasTrial();
	@Override
	protected void onResume() {
		super.onResume();
		ads.resumeBanner();
		PreferenceScreen screen = getPreferenceScreen();
		// A new receiver is made on each resume and unregistered in onPause, so it listens only
		// while the screen is in front.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				onFullVersionUnlocked(new FullVersionUnlockedEvent());
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("islicensed"));
		// Non-beta full builds never keep the buy and trial entries. Lite and beta builds keep
		// them until an unlock arrives.
		if (!isLite()&&!isBeta())
			removeBuyPref(screen);
		handleCookiePref();
		
	}
	
	
	protected boolean isBeta() {
		return false;
	}
	@Override
	protected void onPause() {
		ads.showInterstitial();
		ads.pauseBanner();
		super.onPause();
		if (receiver !=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Cleared so that a second onPause without a resume in between skips the unregister.
		receiver = null;
	}
	
	private void insertLogBuy(String buyText){
		ActivityLogTabs.insertLog(context, buyText, "Purchase");
	}

	public void buyApp(){
		// Three routes exist. An in-app or routed purchase with a separate full app passes that
		// package; without a separate full app it passes null. Otherwise the store listing of the
		// full package opens. All routes except the null one write a "Purchase" log entry.
		if (hasInAppFull() || shouldPurchaseThroughAutoApps()) {
			if (hasSeperateFullVersion()){
				insertLogBuy("Separate Full Version");
				ActivityBuyFullVersion.start(BillingPreferenceActivity.this, getFullVersionPackage(), getPublicKey(), false, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
			}
			else{
				ActivityBuyFullVersion.start(context, null, getPublicKey(), false, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
			}
		}else{
			insertLogBuy("Launching full version google play");
			startActivity(PlayStoreIntents.getAppIntent(getFullVersionPackage()));
		}
	}

	public abstract boolean isLite();

	
	
	/**
	 * Default trial length, used by the trial texts, the trial checks and the purchase screens;
	 * subclasses may override it.
	 */
	protected Integer getNumberOfTrialDays(){
		return 7;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldBeHandled;
        
		// Only the help item is handled here; every other item goes to the framework's result.
		if (item.getItemId() == Ids.config_help){
			showDialogInfo();
			shouldBeHandled = true;
		}
		else
			shouldBeHandled = super.onOptionsItemSelected(item);
		
		return shouldBeHandled;
	}
	
	public void showDialogInfo() {
		new DialogInfo(this).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(Menus.menu_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected boolean showHelpScreenOnTheFirstTime() {
		return false;
	}

	public void removeBuyPref(PreferenceScreen screen) {
		// Called on each resume of a full build and on each unlock, so it can run many times over;
		// only the hook inside announceFullOrTrialUnlocked is keyed.
		LiteLicense.cancelLiteNotification(context);
		if (prefBuy != null)
			screen.removePreference(prefBuy);
		if (prefStartTrial != null)
			screen.removePreference(prefStartTrial);
		if (ads != null)
			ads.hideBanner();
		announceFullOrTrialUnlocked();
		
	}
	
	protected void announceFullOrTrialUnlocked(){
		// Routed through Util.runOnce under the key "isliteforfirsttime", so repeated calls to
		// removeBuyPref all share that one key for onFullOrTrialUnlocked.
		com.fenvolia.common.Util.runOnce(context, "isliteforfirsttime",new Runnable() {
			
			@Override
			public void run() {
				onFullOrTrialUnlocked();
			}
		});
	}

	protected void onFullOrTrialUnlocked() {
	}

	/**
	 * Empty here; the trial confirm dialog and a successful Google sign-in result both call it, so
	 * subclasses supply the actual start.
	 */
	public void startTrial() {
	}
	
	@TargetApi(23)
	public boolean requestPermissions(String...permissions) {
		return com.fenvolia.common.Util.requestPermissions(this, permissions);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the framework callback, the results go to the shared Util handler, with the final
		// argument passed as true.
		com.fenvolia.common.Util.handlePermissionsResult(this, requestCode, permissions, grantResults, true);
	}
	
	protected static final int MY_PERMISSIONS_REQUEST_ALL = 9877569;

	protected abstract String getTutorialsPage();

}
