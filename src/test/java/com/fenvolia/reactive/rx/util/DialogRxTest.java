/*
 * Exercises Rx wrappers around dialogs and activities under Robolectric. DialogRx singles are
 * answered by clicking or cancelling the latest AlertDialog. SingleActivityRunner runs a function
 * inside a blank activity, ActivityBlankRx launches are matched to the activities they start, and
 * FirstEventSubject takes one EventBus event. The main looper is idled between steps so that work
 * posted to it, such as showing a dialog or delivering its result, has run before the next check.
 */
package com.fenvolia.reactive.rx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.SingleActivityRunner;
import com.fenvolia.reactive.rx.eventbus.FirstEventSubject;
import com.fenvolia.reactive.rx.exceptions.CancelledException;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DialogRxTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void yesNoDialogEmitsYesOrTheCancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		TestObserver<Boolean> yes = DialogRx.showDialogYesNo(activity, "Delete?", "Sure?").test();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		yes.assertValue(true);

		TestObserver<Boolean> cancelled = DialogRx.showDialogYesNo(activity, "Delete?", "Sure?").test();
		idle();
		// Cancelling the dialog instead of pressing a button ends the single with
		// CancelledException.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		cancelled.assertError(CancelledException.class);
	}

	@Test
	public void choiceAmongNoItemsIsACancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No idle is needed: with an empty list, the error is already there when test() returns.
		DialogRx.chooseLocale(activity, new ArrayList<Locale>()).test().assertError(CancelledException.class);
	}

	@Test
	public void runWithActivityRunsInABlankActivityAndFinishesIt() throws Exception {
		TestObserver<String> result = SingleActivityRunner.<String>runWithActivity(a -> Single.just("ran in " + a.getClass().getSimpleName())).test();
		Intent started = null;
		// Polls up to 100 times, 20 ms apart, idling the main looper each time, until the runner
		// has asked to start an activity.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(20);
			idle();
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no blank activity was started", started);
		// Robolectric only records started intents, so the blank activity is built from the
		// recorded one, and setup runs its lifecycle so the function can run in it.
		ActivityController<ActivityBlankRx> blank = Robolectric.buildActivity(ActivityBlankRx.class, started).setup();
		idle();

		result.assertValue("ran in ActivityBlankRx");
		// Once the function's single has emitted, the runner finishes the blank activity.
		assertTrue(blank.get().isFinishing());
	}

	@Test
	public void twoLaunchesGetTheirOwnActivitiesInOrder() {
		TestObserver<ActivityBlankRx> first = ActivityBlankRx.companion.launchActivity().test();
		TestObserver<ActivityBlankRx> second = ActivityBlankRx.companion.launchActivity().test();
		ActivityBlankRx[] created = new ActivityBlankRx[2];
		for (int i = 0; i < 2; i++) {
			// Intents come back in the order the launches made them, and each created activity
			// must reach its own observer.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			created[i] = Robolectric.buildActivity(ActivityBlankRx.class, started).setup().get();
		}

		first.assertValue(created[0]);
		second.assertValue(created[1]);
	}

	public static class Ping {
	}

	@Test
	public void firstEventSubjectTakesThePostedEventAndUnregisters() {
		FirstEventSubject<Ping> subject = new FirstEventSubject<>();
		TestObserver<Ping> first = FirstEventSubject.takeOnce(subject).test();
		Ping ping = new Ping();

		EventBus.getDefault().post(ping);

		first.assertValue(ping);
		// After its first event, the subject is no longer registered on the default bus.
		assertFalse(EventBus.getDefault().isRegistered(subject));
	}
}
