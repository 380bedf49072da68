/*
 * Wraps a received message and exposes the message, its parsed parameters and its commands as
 * Tasker variables through the annotated getters. The constructor parses the text once with
 * Util.getMessageAndCommand.
 */
package com.fenvolia.common.tasker;

import com.fenvolia.common.Util;

public class AutoCommand {
	MessageAndCommand mc;
	public MessageAndCommand getMessageAndCommand() {
		return mc;
	}
	private String text;
	@TaskerVariable(Label="The whole message that was received",Name="message")
	public String getMessage() {
		// Trims the text and keeps the trimmed version, so later calls return it as well.
		if (text!=null) text=text.trim();
		return text;
	}
	
	@TaskerVariable(Label="Paramaters at the left of =:=",Multiple=true,Name="par")
	public String[] getParamaters() {
		return mc!=null?mc.getCommandParams().toArray(new String[mc.getCommandParams().size()]):null;
	}
	@TaskerVariable(Label="Command at the right of =:=, if there's only 1 =:=",Name="comm")
	public String getCommand() {
		// Returns the first command whenever at least one exists.
		return mc!=null && mc.getCommand().size()>=1?mc.getCommand().get(0):null;
	}
	@TaskerVariable(Label="Commands at the right of =:=, if there's more than 1 =:=",Multiple=true,Name="comm")
	public String[] getCommands() {
		// Returns null unless there are two or more commands, so a single command shows up only
		// through getCommand.
		return mc!=null && mc.getCommand().size()>1?mc.getCommand().toArray(new String[mc.getCommand().size()]):null;
	}
	
	public AutoCommand(String text) {
		super();
		this.text = text;
		this.mc = Util.getMessageAndCommand(text);
	}
	/**
	 * Replaces only the text; the parameters and commands still come from the text given to the
	 * constructor.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
	
}
