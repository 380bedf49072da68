/*
 * Collects one state per plugin instance and evaluates updates against those states. requestStates
 * clears the list and asks the configuration activity to query. After five seconds it hands back
 * whatever addRequestedState has gathered from the replies. addRequestedState finds or creates the
 * state for an intent's instance id and updates it. Later updates are checked against one state,
 * against all states for changes, or against all states until the first match.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenvolia.common.callbacks.ResultCallback;

public abstract class IntentStateHelper<TIntent extends IntentTaskerConditionPlugin, TUpdate, TState extends IntentState<TIntent, TUpdate>, TStates extends IntentStates<TIntent, TUpdate, TState>> {
	private TStates states;
	private static final String INTENT_STATE_REQUEST = "IntentStateRequest";

	private Object lock = new Object();
	protected Context context;
	
	public IntentStateHelper(Context context) {
		this.context = context;
	}

	public TStates getStates() {
		// Created lazily under the lock so concurrent callers share one list.
		synchronized (lock) {
			if (states==null)
			{
				states = getNewStates();
			}
			return states;
		}
	}
	
	protected abstract TStates getNewStates();
	public void setStates(TStates states) {
		this.states = states;
	}
	
	public void resetStates()
	{
		synchronized (lock) {
			states = null;
		}
	}
	
	protected abstract Class<?> getConfigActivity();
	
	public void requestStates(final ResultCallback<TStates> callback)
	{
		resetStates();
		// Created on the calling thread, so the delayed callback runs on that thread's looper,
		// which must exist.
		Handler handler = new Handler();
		Bundle passThrough = new Bundle();
		passThrough.putBoolean(INTENT_STATE_REQUEST, true);
		IntentTaskerActionPlugin.RequestQuery(context, this.getConfigActivity(), passThrough);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs after a fixed 5000 ms with whatever states have arrived by then.
				callback.run(getStates());
				
			}
		}, 5000);
	}

	public boolean addRequestedState(TIntent intent)
	{
		Bundle passThrough = intent.getPassThroughData();
		// An intent with no pass-through data is treated as a requested state and added.
		if (passThrough==null)
		{
			passThrough = new Bundle();
			passThrough.putBoolean(INTENT_STATE_REQUEST, true);
		}
		if (passThrough!=null && passThrough.getBoolean(INTENT_STATE_REQUEST))
		{
			// Looks the state up by plugin instance id, so repeated replies update one state
			// rather than adding duplicates.
			TState thisState = getStates().get(intent);
			if (thisState==null)
			{
				thisState = getNewState(intent);
				getStates().add(thisState);
			}
			thisState.update(intent);
			return true;
		}
		return false;
	}
	
	protected abstract TState getNewState(TIntent intent);

	public boolean isConditionSatisfied(TIntent intent, TUpdate update) {
		boolean satisfied = false;
		
		// Returns false when no state exists for the intent.
		IntentState<TIntent, TUpdate> thisConditionState = getStates().get(intent);
		if (thisConditionState !=null)
		{
			satisfied = thisConditionState.isConditionSatisfied(update);
			Log.v("BLEFenvolia", "Is stateSatisfiedOne:" + satisfied );
		}
		return satisfied;
	}
	
	public boolean isStateSatisfied(TUpdate update) {
		boolean stateChanged = false;
		// Every state is compared, so each one's last result is kept current.
		for (IntentState<TIntent, TUpdate> state : getStates()) {
			// True when any state's result differs from its last result, meaning it changed
			// either way. An empty list gives false.
			stateChanged |= state.isLastConditionSatisfied()!=state.isConditionSatisfied(update);
			Log.v("BLEFenvolia", "Is stateSatisfiedAll:" + stateChanged );
		}
		return stateChanged;
	}
	
	public boolean isEventSatisfied(TUpdate update) {
		boolean eventSatisfied = false;
		for (IntentState<TIntent, TUpdate> state : getStates()) {
			eventSatisfied = state.isConditionSatisfied(update);	
			Log.v("BLEFenvolia", "Is eventSatisfiedAll:" + eventSatisfied );
			// Stops at the first satisfied state, so later states are not evaluated for this
			// update.
			if (eventSatisfied) return eventSatisfied;
		}
		return eventSatisfied;
	}
}
