/*
 * Command passes its main command to AutoCommand. Its static helper wraps a message in an
 * AutoAppsMessage and sends it through AutoAppsSender, skipping messages that Util.isEmpty reports
 * as empty.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.autoapps.AutoAppsMessage;
import com.fenvolia.autoapps.AutoAppsSender;

public class Command extends AutoCommand {


	public static void sendCommandToAutoApps(Context context, String message) {
		if (com.fenvolia.common.Util.isEmpty(message))
			return;
		AutoAppsMessage autoAppsMessage = new AutoAppsMessage(message);
		new AutoAppsSender(context).send(autoAppsMessage);
	}

	public Command(String mainCommand) {
		super(mainCommand);
	}

}
