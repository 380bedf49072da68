/*
 * Application subclass that keeps a static handle to itself, installs a global error handler and
 * the default EventBus, and lazily builds job queues and analytics trackers. instance is assigned
 * in attachBaseContext and again in onCreate, and cleared in onTerminate, so the static getters
 * return null before attach. Job managers are cached by id in a map, and the trackers are built
 * once and reused.
 */
package com.fenvolia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.jobs.JobService;
import com.fenvolia.common8.AndroidVersion;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class App extends Application {

	protected static App instance;
	private Tracker analyticsTracker = null;
	private Tracker appTracker = null;

	public static App getInstance() {
		return instance;
	}

	public static Context getContext(){
		return getInstance();
	}

	public static boolean isAnalyticsEnabled(Context c) {
		return Prefs.getBoolean(c, R.string.config_google_analytics_enable);
	}

	/**
	 * Not synchronized; entries live for the life of the process.
	 */
	private HashMap<String, JobManager> jobManagers = new HashMap<String, JobManager>();
	public static JobManager getJobManager(){
		App instance = App.getInstance();
		// Uses the default id and sets no load factor.
		return instance!=null?instance.getOrCreateJobManager(null,null):null;
	}
	/**
	 * Empty hook, run after Util.handleException for each throwable passed to the handler
	 * installed in onCreate; subclasses override it.
	 */
	protected void onError(Throwable throwable){

	}
	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();

		Util.setExceptionHandler(new ResultCallback<Throwable>() {
			@Override
			public void run(Throwable ex) {
				Util.handleException(App.this, ex);
				App.this.onError(ex);
			}
		});
		try {
			// installDefaultEventBus throws if a default bus already exists; catching it lets
			// onCreate continue.
			EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
		} catch (EventBusException e) {

		}
		instance = this;
		// Builds the default job manager eagerly.
		getJobManager();
	}

	protected Scheduler createScheduler(){
		// Below API 21 this returns null, so no scheduler is set on the builder.
		return AndroidVersion.isAtLeast(21)?FrameworkJobSchedulerService.createSchedulerFor(getContext(), JobService.class):null;
	}
	public JobManager getOrCreateJobManager(Integer loadFactor, String jobManagerId){
		// A null or empty id maps to the default. For an id that is already cached, loadFactor is
		// ignored: getOrCreateJobManager(3, null) after onCreate returns the existing default
		// manager unchanged.
		if (Util.isEmpty(jobManagerId))
			jobManagerId = "default_job_manager";
		JobManager jobManagerToReturn = jobManagers.get(jobManagerId);
		if (jobManagerToReturn==null) {
			Configuration.Builder builder = new Configuration.Builder(getContext());
			Scheduler scheduler = createScheduler();
			builder.id(jobManagerId);
			if (scheduler != null) {
				builder.scheduler(scheduler);
			}
			if (loadFactor != null)
				builder.loadFactor(loadFactor);
			Configuration configuration = builder.build();
			jobManagerToReturn = new JobManager(configuration);
			jobManagers.put(jobManagerId,jobManagerToReturn);
		}
		return jobManagerToReturn;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed before any class from a secondary dex file is loaded.
		android.support.multidex.MultiDex.install(this);
		instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
	}

	public synchronized GoogleAnalytics getGoogleAnalytics() {
		GoogleAnalytics analytics = null;
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(getContext());
			boolean turnGoogleAnalyticsOff = !isAnalyticsEnabled(getContext());
			// Hits are not sent while a debugger is attached or the preference is off.
			if (Debug.isDebuggerConnected() || turnGoogleAnalyticsOff) {
				analytics.setDryRun(true);
				analytics.setLocalDispatchPeriod(1);
			}
		}
		return analytics;
	}
	public synchronized Tracker getTracker() {
		if (analyticsTracker == null) {
			analyticsTracker = getGoogleAnalytics().newTracker(R.xml.global_tracker);
		}
		return analyticsTracker;
	}
	public synchronized Tracker getAppTracker() {
		if (appTracker == null) {
			appTracker = getGoogleAnalytics().newTracker("UA-00000000-0");
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String version = pInfo.versionName;
				// For label "Notes" and versionName "2.1", this gives "Notes 2.1"; if the package
				// lookup fails, the tracker keeps no app name.
				String appName = getString(getApplicationInfo().labelRes) + " "
						+ version;
				appTracker.setAppName(appName);
			} catch (PackageManager.NameNotFoundException e) {
			}

		}
		return appTracker;
	}
}
