/*
 * List of states that adds lookup by plugin instance id.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;

public abstract class IntentStates<TIntent extends IntentTaskerPlugin, TUpdate, TState extends IntentState<TIntent, TUpdate>> extends ArrayList<TState> {
	private static final long serialVersionUID = -827294306772563746L;
	
	public TState get(String pluginInstanceId)
	{
		// Linear scan that returns the first state whose id equals the argument, or null; a null
		// argument throws.
		for (TState state : this) {
			if (pluginInstanceId.equals(state.getPluginInstanceId()))
			{
				return state;
			}
		}
		return null;
	}

	public TState get(TIntent intent)
	{
		return get(intent.getPluginInstanceID());
	}

}
