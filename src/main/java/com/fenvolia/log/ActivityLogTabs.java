/*
 * Writes timestamped lines to one append-only file per tab and reads them back. The add, log and
 * insertLog overloads all end in write, which appends one line. getLogs reads a tab's file.
 * onCreate builds a scrolling view with the default tab first, then every other file in the
 * folder. write and getLogs are static synchronized, sharing the class lock, so within the process
 * a read never overlaps a write.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.common.Prefs;
import com.fenvolia.common.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log: entries go to tabs (one file each in the app's files folder) and this screen
 * shows every tab's lines, newest first. A tab other than the default one is named by the string
 * resource of its setting key (e.g. config_system_logs); entries sent with onlyIfEnabled are kept
 * only while that setting is on.
 */
public class ActivityLogTabs extends Activity {
	private static final String DEFAULT_TAB = "logs";
	private static final String FOLDER = "logtabs";

	public static void addLog(Context context, String text) {
		write(context, DEFAULT_TAB, null, text);
	}

	public static void addTaggedLog(Context context, String text, String tag) {
		write(context, DEFAULT_TAB, tag, text);
	}

	public static void addLog(Context context, String text, boolean onlyIfEnabled, int tabKeyResId, String tag) {
		// The same resource id serves twice: as the boolean setting read by Prefs, and through
		// getString as the tab's file name.
		if (onlyIfEnabled && !Prefs.getBoolean(context, tabKeyResId)) return;
		write(context, context.getString(tabKeyResId), tag, text);
	}

	public static void log(Context context, String text, String tag) {
		addTaggedLog(context, text, tag);
	}

	public static void log(Context context, String text, boolean onlyIfEnabled, int tabKeyResId) {
		addLog(context, text, onlyIfEnabled, tabKeyResId, null);
	}

	public static void insertLog(Context context, String text, String tag) {
		addTaggedLog(context, text, tag);
	}

	public static void insertLog(Context context, String text, boolean onlyIfEnabled, int tabKeyResId, String tag) {
		addLog(context, text, onlyIfEnabled, tabKeyResId, tag);
	}

	private static File getFolder(Context context) {
		return new File(context.getFilesDir(), FOLDER);
	}

	private static synchronized void write(Context context, String tab, String tag, String text) {
		File folder = getFolder(context);
		// Called on every write, so the first entry finds the folder. If creating it fails, the
		// FileWriter below fails and that is caught.
		folder.mkdirs();
		// Locale.US keeps the timestamp format the same whatever the device locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(folder, tab), true)) {
			// A line is "time [tag] text", or "time text" when the tag is null.
			writer.write(time + (tag != null ? " [" + tag + "] " : " ") + text + "\n");
		} catch (IOException e) {
			// An I/O failure is printed and not thrown to the caller.
			e.printStackTrace();
		}
	}

	/** The lines of one tab, oldest first; empty when it has none. */
	public static synchronized List<String> getLogs(Context context, String tab) {
		ArrayList<String> lines = new ArrayList<>();
		File file = new File(getFolder(context), tab);
		// A tab never written has no file and gives an empty list.
		if (!file.exists()) return lines;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) lines.add(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_activity_log_tabs);
		LinearLayout tabs = new LinearLayout(this);
		tabs.setOrientation(LinearLayout.VERTICAL);
		// 16 dp converted to pixels with the display density.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tabs.setPadding(padding, padding, padding, padding);
		ArrayList<String> tabNames = new ArrayList<>();
		// The default tab is listed first even before it has a file, so it always appears, showing
		// "No logs yet" when empty.
		tabNames.add(DEFAULT_TAB);
		// list returns null when the folder does not exist yet, e.g. before any entry was written.
		String[] files = getFolder(this).list();
		if (files != null) {
			// Other tabs follow in the order File.list gives, which is not sorted.
			for (String name : files) if (!name.equals(DEFAULT_TAB)) tabNames.add(name);
		}
		for (String tab : tabNames) {
			TextView title = new TextView(this);
			title.setText(tab);
			title.setTypeface(null, Typeface.BOLD);
			tabs.addView(title);
			List<String> lines = getLogs(this, tab);
			// getLogs returns oldest first, so reversing puts the newest line at the top.
			Collections.reverse(lines);
			TextView text = new TextView(this);
			text.setTextIsSelectable(true);
			text.setText(lines.isEmpty() ? "No logs yet" : android.text.TextUtils.join("\n", lines));
			tabs.addView(text);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tabs);
		setContentView(scrollView);
	}
}
