/*
 * Drives IntentStateHelper through one request round with a minimal condition whose state holds
 * while an update contains its saved word. requestStates broadcasts a request. Each query that
 * comes back carries that request's pass-through data, and addRequestedState collects its
 * condition. Once the main looper has run five seconds on, the callback given to requestStates has
 * one WordStates. The helper then answers condition, event and state-change checks against those
 * collected states.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenvolia.autoyoutube.TaskerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentStateHelperTest {
	/** A condition that holds while the update contains its word, kept as states by its helper. */
	public static class WordCondition extends IntentTaskerConditionPlugin {
		public WordCondition(Context context, Intent intent) {
			super(context, intent);
		}

		@Override
		protected boolean isEvent() {
			return false;
		}

		@Override
		public boolean isConditionSatisfied() {
			// The plugin's own answer is fixed at false, so the checks below rely on the helper's
			// collected states instead.
			return false;
		}

		@Override
		protected Class<?> getConfigActivity() {
			return Activity.class;
		}
	}

	public static class WordState extends IntentState<WordCondition, String> {
		public WordState(WordCondition intent) {
			super(intent);
		}

		@Override
		protected boolean isConditionSatisfied(WordCondition intent, String update) {
			// True when the update contains the condition's saved "word" value, so "bye now"
			// satisfies the bye condition but not hello.
			return update.contains(intent.getTaskerValue("word"));
		}
	}

	public static class WordStates extends IntentStates<WordCondition, String, WordState> {
	}

	public static class WordStateHelper extends IntentStateHelper<WordCondition, String, WordState, WordStates> {
		public WordStateHelper(Context context) {
			super(context);
		}

		@Override
		protected WordStates getNewStates() {
			return new WordStates();
		}

		@Override
		protected Class<?> getConfigActivity() {
			return Activity.class;
		}

		@Override
		protected WordState getNewState(WordCondition state) {
			return new WordState(state);
		}
	}

	@Test
	public void helperCollectsTheQueriedConditionsAndAnswersForThem() {
		WordStateHelper helper = new WordStateHelper(TaskerHost.app());
		List<WordStates> answered = new ArrayList<>();
		helper.requestStates(answered::add);

		// Tasker queries each condition of the screen, handing back the pass-through data of the request.
		List<Intent> sent = shadowOf(TaskerHost.app()).getBroadcastIntents();
		// The last broadcast is the helper's request, and its pass-through bundle is what ties
		// each query back to that request.
		Bundle passThrough = sent.get(sent.size() - 1).getBundleExtra(TaskerHost.EXTRA_PASS_THROUGH_DATA);
		WordCondition hello = queried("hello", passThrough);
		WordCondition bye = queried("bye", passThrough);
		assertTrue(helper.addRequestedState(hello));
		assertTrue(helper.addRequestedState(bye));
		// Adding hello a second time is still accepted, yet the answer below holds two states, so
		// a repeated condition adds no second state.
		assertTrue(helper.addRequestedState(hello));
		// Advances the main looper five seconds so the helper's answer to requestStates has run
		// before the assertions read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals(2, answered.get(0).size());
		assertTrue(helper.isConditionSatisfied(bye, "bye now"));
		assertFalse(helper.isConditionSatisfied(hello, "bye now"));
		// An event is satisfied when any collected condition matches: "well hello" contains hello,
		// while "nothing" matches neither.
		assertTrue(helper.isEventSatisfied("well hello"));
		assertFalse(helper.isEventSatisfied("nothing"));
		// A change in a later state counts too.
		assertTrue(helper.isStateSatisfied("bye now"));
		// "bye again" satisfies the same conditions as "bye now" (bye but not hello), and this
		// check gives false.
		assertFalse(helper.isStateSatisfied("bye again"));
	}

	/** The condition as a query for it arrives: its saved word, instance id and the pass-through data. */
	private static WordCondition queried(String word, Bundle passThrough) {
		// Built from an empty intent only to hold the word and yield the extras bundle that a
		// saved configuration would carry.
		WordCondition saved = new WordCondition(TaskerHost.app(), new Intent());
		saved.setTaskerValue("word", word);
		Intent query = new Intent(TaskerHost.ACTION_QUERY_CONDITION).putExtra(TaskerHost.EXTRA_BUNDLE, saved.getExtraBundle())
				.putExtra(TaskerHost.EXTRA_PASS_THROUGH_DATA, passThrough);
		return new WordCondition(TaskerHost.app(), query);
	}
}
