/*
 * Wraps one plug-in instance's settings intent plus the result of its last evaluation. Subclasses
 * implement the two-argument check; callers use the one-argument form, which caches the outcome.
 */
package com.fenvolia.common.tasker;

/**
 * The state of one condition instance (by plugin instance id), kept by IntentStateHelper.
 * Remembers the result of its last check.
 */
public abstract class IntentState<TIntent extends IntentTaskerPlugin, TUpdate> {
	private String pluginInstanceId;
	protected TIntent intent;
	/**
	 * False until the first check has run.
	 */
	private boolean lastConditionSatisfied;

	public IntentState(TIntent intent) {
		// update runs inside the constructor, before any subclass field initialisers, so an
		// override must not rely on them.
		update(intent);
	}

	public String getPluginInstanceId() {
		return pluginInstanceId;
	}

	/**
	 * Takes the newest settings of the same instance.
	 */
	public void update(TIntent intent) {
		this.intent = intent;
		this.pluginInstanceId = intent.getPluginInstanceID();
	}

	public boolean isConditionSatisfied(TUpdate update) {
		// Stored before returning, so isLastConditionSatisfied can answer later calls without a
		// new update.
		lastConditionSatisfied = isConditionSatisfied(intent, update);
		return lastConditionSatisfied;
	}

	protected abstract boolean isConditionSatisfied(TIntent intent, TUpdate update);

	public boolean isLastConditionSatisfied() {
		return lastConditionSatisfied;
	}
}
