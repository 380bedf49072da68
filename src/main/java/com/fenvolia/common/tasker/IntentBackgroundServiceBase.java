/*
 * Describes and launches a long-running background service; the object itself is the intent sent
 * to start or stop it. Getters and setters keep the service options as plugin values under
 * resource-id keys, which addKeysToList registers. These options cover start or stop, the
 * persistent notification, the notification title, text and icon, the LED color and timings, and
 * the wakelock. startService and stopService point the intent at the service class and send it
 * through the stored context. Subclasses supply the service name, the defaults, the action to run
 * when the service is already running and the destroy action. A running service links itself back
 * through setBackgroundServiceBase, so notification updates and stop requests can reach it.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources.StringIds;
import com.fenvolia.common.callbacks.ResultCallback;

public abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin  {
    
	public IntentBackgroundServiceBase(Context context) {
		super(context);
	}
	
	public IntentBackgroundServiceBase(Context context, Intent piData) {
		super(context, piData);
	}

	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		// Writes a start or stop line with the service name and every option that is not null,
		// before the parent's summary is appended.
		blurb.append("\n");
		blurb.append(isStarting()?"Starting":"Stopping");
		blurb.append(" ");
		blurb.append(getServiceName());
		appendIfNotNull(blurb, "Persistent Notification", getPersistentNotification());
		appendIfNotNull(blurb, "Notification Title", getNotificationTitle());
		appendIfNotNull(blurb, "Notification Text", getNotificationText());
		appendIfNotNull(blurb, "LED Color ", getLedColor());
		appendIfNotNull(blurb, "Led On", getLedOn());
		appendIfNotNull(blurb, "Led Off", getLedOff());
		appendIfNotNull(blurb, "Keep Awake", getUseWakelock());
		super.appendToStringBlurb(blurb);
	}
	
	@Override
	protected void addKeysToList() {
		// The parent's keys are registered first, then this class's boolean and string keys.
		super.addKeysToList();
	    addBooleanKey(StringIds.config_continuous);
		addBooleanKey(StringIds.config_PersistentNotification);
		addStringKey(StringIds.config_NotificationTitle);
		addStringKey(StringIds.config_NotificationText);
		addStringKey(StringIds.config_NotificationIcon);
		addStringKey(StringIds.config_LedColor);
		addStringKey(StringIds.config_LedOn);
		addStringKey(StringIds.config_LedOff);
		addBooleanKey(StringIds.config_UseWakelock);
	}

	/**
	 * Boolean options default to false when no value is stored, while string options such as the
	 * LED fields have no default.
	 */
	public Boolean getUseWakelock()
	{
		return (Boolean) getTaskerValue(StringIds.config_UseWakelock,false);
	}
	
	public void setUseWakelock(Boolean useWakelock)
	{
		setTaskerValue(StringIds.config_UseWakelock,useWakelock);
	}
	
	public String getLedColor()
	{
		return (String) getTaskerValue(StringIds.config_LedColor);
	}
	
	public void setLedColor(String ledColor)
	{
		setTaskerValue(StringIds.config_LedColor,ledColor);
	}
	
	public String getLedOn()
	{
		return (String) getTaskerValue(StringIds.config_LedOn);
	}
	
	public int getLedColorInt()
	{
		// Parses the stored color text, passing -1 as the second argument; the on and off times
		// are parsed as integers from their text.
		return com.fenvolia.common.Util.parseColor(getLedColor(),-1);
	}
	
	public int getLedOnInt()
	{
		return com.fenvolia.common.Util.parseInt(getLedOn());
	}
	
	public int getLedOffInt()
	{
		return com.fenvolia.common.Util.parseInt(getLedOff());
	}
	
	public void setLedOn(String ledOn)
	{
		setTaskerValue(StringIds.config_LedOn,ledOn);
	}
	
	public String getLedOff()
	{
		return (String) getTaskerValue(StringIds.config_LedOff);
	}
	
	public void setLedOff(String ledOff)
	{
		setTaskerValue(StringIds.config_LedOff,ledOff);
	}
	
	/**
	 * Unboxes the stored continuous flag, which defaults to false, so a missing value reads as
	 * stopping.
	 */
	public boolean isStarting()
	{
		return (Boolean) getTaskerValue(StringIds.config_continuous,false);
	}

	public void setStarting(Boolean starting)
	{
		setTaskerValue(StringIds.config_continuous,starting);
	}
	
	public Boolean getPersistentNotification()
	{		
		return (Boolean) getTaskerValue(StringIds.config_PersistentNotification,false);
	}
	
	public void setPersistentNotification(Boolean persistentNotification)
	{
		setTaskerValue(StringIds.config_PersistentNotification,persistentNotification);
	}
	
	public String getNotificationTitle()
	{
		return (String) getTaskerValue(StringIds.config_NotificationTitle);
	}
	
	public void setNotificationTitle(String notificationTitle)
	{
		setTaskerValue(StringIds.config_NotificationTitle,notificationTitle);
	}
	
	public String getNotificationText()
	{
		return (String) getTaskerValue(StringIds.config_NotificationText);
	}
	
	public void setNotificationText(String notificationText)
	{
		setTaskerValue(StringIds.config_NotificationText,notificationText);
	}
	
	public String getNotificationIcon() {
		return (String) getTaskerValue(StringIds.config_NotificationIcon);
	}

	public void setNotificationIcon(String notificationIcon) {
		setTaskerValue(StringIds.config_NotificationIcon,notificationIcon);
	}

	/**
	 * Marks the request as starting with a persistent notification before sending, so the service
	 * finds those values in the intent.
	 */
	public void startService() {
		setClass(context, getLongRunningServiceClass());
		setStarting(true);
		setPersistentNotification(true);
		context.startService(this);
	}
		
	protected abstract String getDefaultNotificationText();
	protected abstract String getDefaultNotificationTitle();
	protected abstract int getDefaultNotificationIcon();
	
	protected abstract String getNotifierAction();

	public abstract void fireWhenAlreadyRunning(ResultCallback<ActionFireResult> result);
	
	/**
	 * An alpha build without an alpha license shows a notice and reports a failed result with code
	 * "asub" instead of running the subclass action.
	 */
	public void fireWhenAlreadyRunningBase(ResultCallback<ActionFireResult> result)
	{
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			result.run(new ActionFireResult(false, "asub", "Alpha - not subscribed"));
		} else {
			fireWhenAlreadyRunning(result);
		}
	}
	public abstract ResultCallback<ResultCallback<ActionFireResult>> getDestroyAction();
	public abstract String getServiceName();
	
	/**
	 * Needs a service set through setBackgroundServiceBase first.
	 */
	protected void updateForegroundNotification(String notificationTitle, String text) {
		backgroundService.updateForegroundNotification(notificationTitle, text);		
	}

	protected abstract void insertLogBackgroundService(String text);
	
	protected void doAlwaysOnIntentReceived()
	{
		
	}
	
	private BackgroundServiceBase backgroundService;
	
	public void setBackgroundServiceBase(BackgroundServiceBase backgroundService) {
		this.backgroundService = backgroundService;
	}
	/**
	 * The stop request is sent as a service start that carries the STOP action and a false
	 * starting flag, so the running service receives it through the same entry point as a start.
	 */
	public void stopService() {
		setClass(context, getLongRunningServiceClass());		
		setStarting(false);
		setAction("com.fenvolia.common.tasker.STOP");
		context.startService(this);
	}

	/**
	 * Does nothing when no service has been attached.
	 */
	protected void requestStop() {
		if (backgroundService!=null) backgroundService.stopSelf();
	}
}
