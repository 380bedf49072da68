/*
 * Parses once in the constructor; the getters return the object's own lists, so changes made by
 * callers persist.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A received message split at "=:=": the words left of the first "=:=" are the parameters, each part
 * right of it is a command. Example: "play loud=:=song=:=artist" gives parameters [play, loud] and
 * commands [song, artist]; a message without "=:=" has only parameters.
 */
public class MessageAndCommand {
	public static final String SEPARATOR = "=:=";
	private String message;
	private ArrayList<String> commandParams = new ArrayList<String>();
	private ArrayList<String> command = new ArrayList<String>();

	public MessageAndCommand(String message) {
		this.message = message;
		// message must not be null. Limit -1 keeps trailing empty parts: "go=:=" gives the command
		// [""] rather than none.
		String[] parts = message.split(SEPARATOR, -1);
		// Runs of whitespace separate parameters; trimming plus the empty check mean an empty or
		// blank first part gives no parameters.
		for (String param : parts[0].trim().split("\\s+")) {
			if (!param.equals(""))
				commandParams.add(param);
		}
		// Every part after the first is kept as it is, untrimmed.
		command.addAll(Arrays.asList(parts).subList(1, parts.length));
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<String> getCommandParams() {
		return commandParams;
	}

	public ArrayList<String> getCommand() {
		return command;
	}
}
