/*
 * Assembles a command-condition plug-in from ActivityConfigCommand and BroadcastReceiverQuery and
 * checks that the last stored command is matched against the configured regex. The config screen
 * saves a bundle, and storing a command makes the plug-in broadcast a request for a query, whose
 * message id requestedQueryId reads. query() then sends the host's ordered condition query with
 * that bundle and id. Its final receiver writes the result code and variables into the test's
 * fields. Receivers already registered for the query action are removed first, so only this
 * plug-in's receiver answers.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.autoyoutube.TaskerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandConditionTest {
	/** The config screen of a plug-in that offers the command condition (this app offers none). */
	public static class ConfigCommand extends ActivityConfigCommand<IntentCommand> {
		@Override
		protected IntentCommand instantiateTaskerIntent(Intent intent) {
			return new IntentCommand(this, intent);
		}
	}

	/** That plug-in's query receiver. */
	public static class CommandQueryReceiver extends BroadcastReceiverQuery {
		@Override
		protected IntentTaskerPluginFactory getIntentFactory(Context context) {
			return new IntentTaskerConditionPluginFactory(context) {
				@Override
				public IntentTaskerPlugin get(Intent intent) {
					return new IntentCommand(this.context, intent);
				}
			};
		}
	}

	/**
	 * Set to Integer.MIN_VALUE before each query and overwritten by the final receiver; the wait
	 * ends when it changes.
	 */
	private int code;
	private Bundle variables;

	@Test
	public void receivedCommandMatchingTheFilterSatisfiesTheConditionWithItsVariables() {
		ConfigCommand screen = TaskerHost.edit(ConfigCommand.class, TaskerHost.ACTION_EDIT_CONDITION, null, null).get();
		((EditTextPreference) screen.findPreference("config_Command")).setText("play (?<volume>\\w+)=:=");
		((CheckBoxPreference) screen.findPreference("config_CommandRegex")).setChecked(true);
		((EditTextPreference) screen.findPreference("config_VariableNames")).setText("song");
		screen.finishWithTaskerIntent();
		Bundle saved = shadowOf(screen).getResultIntent().getBundleExtra(TaskerHost.EXTRA_BUNDLE);

		LastReceivedCommand.setLastReceivedCommand(TaskerHost.app(), new Command("play loud=:=Song Title"));
		query(saved, requestedQueryId());

		// The matching command gives code 16 along with the whole message, the captured word (as
		// %aypar2, %filter1 and %volume) and the text after =:= (as %aycomm and %song). The
		// command "stop" does not match and gives 17.
		assertEquals(16, code);
		assertEquals("play loud=:=Song Title", variables.getString("%aymessage"));
		assertEquals("loud", variables.getString("%aypar2"));
		assertEquals("Song Title", variables.getString("%aycomm"));
		assertEquals("loud", variables.getString("%filter1"));
		assertEquals("loud", variables.getString("%volume"));
		assertEquals("Song Title", variables.getString("%song"));

		LastReceivedCommand.setLastReceivedCommand(TaskerHost.app(), new Command("stop"));
		query(saved, requestedQueryId());

		assertEquals(17, code);
	}

	/** The message id of the query the plug-in last asked Tasker for. */
	private static int requestedQueryId() {
		List<Intent> sent = shadowOf(TaskerHost.app()).getBroadcastIntents();
		// Searches from the newest broadcast backwards, so after several requests the latest id is
		// used.
		for (int i = sent.size() - 1; ; i--) {
			if (TaskerHost.ACTION_REQUEST_QUERY.equals(sent.get(i).getAction())) {
				return sent.get(i).getBundleExtra(TaskerHost.EXTRA_PASS_THROUGH_DATA).getInt(TaskerHost.EXTRA_MESSAGE_ID);
			}
		}
	}

	/** Tasker's query for that id, answered by the plug-in's query receiver in place of this app's. */
	private void query(Bundle saved, int messageId) {
		Context app = TaskerHost.app();
		Intent query = new Intent(TaskerHost.ACTION_QUERY_CONDITION).setPackage(app.getPackageName()).putExtra(TaskerHost.EXTRA_BUNDLE, saved);
		// Every receiver the app already has for this query is unregistered, so the app's own
		// receiver cannot answer in place of the plug-in's.
		for (BroadcastReceiver appReceiver : shadowOf(TaskerHost.app()).getReceiversForIntent(query)) {
			app.unregisterReceiver(appReceiver);
		}
		app.registerReceiver(new CommandQueryReceiver(), new IntentFilter(TaskerHost.ACTION_QUERY_CONDITION), Context.RECEIVER_EXPORTED);
		Bundle passThrough = new Bundle();
		passThrough.putInt(TaskerHost.EXTRA_MESSAGE_ID, messageId);
		query.putExtra(TaskerHost.EXTRA_PASS_THROUGH_DATA, passThrough);
		code = Integer.MIN_VALUE;
		// The result receiver runs after every other receiver in the order and reads the result
		// extras the plug-in set. Passing true to getResultExtras gives an empty bundle rather
		// than null when none were set.
		app.sendOrderedBroadcast(query, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				variables = getResultExtras(true).getBundle(TaskerHost.EXTRA_VARIABLES);
				code = getResultCode();
			}
		}, null, 0, null, null);
		// The final receiver may be delivered later, so the test waits until the code has changed.
		TaskerHost.waitFor(() -> code != Integer.MIN_VALUE);
	}
}
