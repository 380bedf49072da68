/*
 * Decides trial state for the running app from a cached end date kept in preferences, and falls
 * back to CommunicatorTrial only when no date is cached. The account name saved here is the one
 * CommunicatorTrial requests a token for, so it must be set before any network lookup. Every
 * successful reply writes the end date back into the cache, after which later calls stay local.
 */
package com.fenvolia.trial;

import android.text.format.Time;

import com.google.android.gms.auth.GoogleAuthException;
import com.fenvolia.common.App;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilTrial {
	// Preference key holding the cached trial end date
	public static final String INNER_HUS = "Inr_";
	public static final String DATE = "DATE";
	public static final String EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL = "EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL";
	private static final String PREF_ACCOUNT_NAME = "ACCOUNTNAME";
	private static String testSavedAccountName = null;
	public static String getSavedAccountName() {
		if (testSavedAccountName != null) return testSavedAccountName;
		return Prefs.getString(App.getInstance(), PREF_ACCOUNT_NAME);
	}

	public static void setSavedAccountName(String accountName) {
		Prefs.putString(App.getInstance(),PREF_ACCOUNT_NAME,accountName);
	}

	public static Integer getAppTrialDays(){
		return ConstantsCommonTrial.getAppTrialDays(App.getInstance().getPackageName());
	}

	public static boolean isInTrialOrCanStartTrial() {
		return !hasFinishedTrial();
	}
	/**
	 * Example: a cached end of 1000 ms with a current time of 2000 ms gives true. Auth and I/O
	 * failures give false, so the trial counts as still open. An IllegalArgumentException whose
	 * message contains "name must not be" also counts as open, while any other one is rethrown.
	 */
	public static boolean hasFinishedTrial() {
		try {
			long trialDateEnd = getTrialDate();
			long currentDate = new Date().getTime();
			return (trialDateEnd < currentDate);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GoogleAuthException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			String message = e.getMessage();
			if (message != null && message.contains("name must not be")){
				return false;
			}
			else {
				throw e;
			}
		}
		return false;

	}
	public static Long getTrialDateCache(){
		String dateEndString = Prefs.getString(App.getInstance(), INNER_HUS);
		// The stored string is the encoded bytes of the date's decimal digits; ByteUtils turns
		// them back into text before parsing.
		return Util.isEmpty(dateEndString)?null:ByteUtils.bytesToLong(Util.decodeBytes(dateEndString));
	}
	public static void setTrialDateCache(Long date){
		String result=null;
		if (date!=null){
			// Example: 1500 becomes the bytes of "1500", which are then encoded to a string for
			// the preference.
			result= Util.encodeBytes(ByteUtils.longToBytes(date));
		}
		Prefs.putString(App.getInstance(), INNER_HUS, result);
	}
	public static long getTrialDate() throws IOException, GoogleAuthException {
		return getTrialDate(null);
	}
	public static long getTrialDate(String server) throws IOException, GoogleAuthException {
		Long cache = getTrialDateCache();
		return cache==null?new CommunicatorTrial().getTrialDate(server):cache;
	}

	public static long startTrial(String server) throws IOException, GoogleAuthException {
		Long cache = getTrialDateCache();
		// Once a date is cached, the PUT is never sent and the cached date is returned instead.
		return cache==null?new CommunicatorTrial().startTrial(server):cache;
	}
	public static boolean isInTrialPeriod() {
		Time trialLimit = getTrialLimit();
		if (trialLimit == null) return false;

		Time now = new Time();
		now.setToNow();
		// Only the cache is consulted here, never the server, so this stays false until a date has
		// been cached.
		return now.before(trialLimit);
	}
	public static Time getTrialLimit() {
		Long trialDate = getTrialDateCache();
		if (trialDate==null) return null;
		Time time = new Time();
		time.set(trialDate);
		time.normalize(false);
		return time;
	}
	public static String getFormattedTrialEndDate() throws IOException, GoogleAuthException {
		long timeTrialEnd = getTrialDate();
		return SimpleDateFormat.getDateTimeInstance().format(timeTrialEnd);
	}

	private static class ByteUtils {
		private static byte[] longToBytes(Long value) {
			return value == null ? null : (value + "").getBytes();
		}

		private static Long bytesToLong(byte[] valueBytes) {
			return valueBytes == null ? null : Util.parseLong(new String(valueBytes), (Long) null);
		}
	}
}
