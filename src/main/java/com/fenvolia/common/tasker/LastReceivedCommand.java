package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.AppResources;
import com.fenvolia.common8.PluginUpdate;
import com.fenvolia.log.ActivityLogTabs;

/**
 * Holds the last received Command as a plugin update.
 */
public class LastReceivedCommand extends PluginUpdate<Command> {
	/**
	 * One shared factory for the process; every set and get goes through it.
	 */
	private static LastReceivedCommandFactory factory = new LastReceivedCommandFactory();
	
	public static void setLastReceivedCommand(final Context context, Command command) {
		factory.setLastUpdate(context, command);
	}
	
	/**
	 * The context is not used; the lookup depends only on the condition.
	 */
	public static LastReceivedCommand getLastReceivedCommand(Context context, IntentTaskerConditionPlugin condition) {
		return factory.getLastUpdate(condition);
	}
	
	protected LastReceivedCommand(Context context, Command command,
			boolean fromPlugin) {
		// PluginUpdate takes (insertLog, requestQuery): every command is logged, and one from a plug-in
		// asks Tasker to query.
		super(context, command, true, fromPlugin);
	}

	protected LastReceivedCommand(Context context, Command command,
			boolean fromPlugin, boolean suppressMessage) {
		// A suppressed message is not logged; a command from a plug-in asks Tasker to query.
		super(context, command, !suppressMessage, fromPlugin);
	}

	@Override
	protected String getUpdateTypeName() {
		return "Last Command";
	}

	@Override
	protected void insertLog(String log) {
		// Entries go to the system logs tab under "Commands".
		ActivityLogTabs.addLog(context, log,
				false, AppResources.string.config_system_logs, "Commands");
	}

	@Override
	protected Class<?> getActivityConfigClass() {
		return ActivityConfigCommand.class;
	}

}
