/*
 * Starts an activity for a result through a headless fragment kept per request code. Work is
 * deferred until BackgroundThreads.observeMainThread emits; then getFragment finds or adds the
 * fragment under a tag built from the request code and asks it to launch, with subclasses
 * supplying new fragments through getNewFragment.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.app.FragmentActivity;

import com.fenvolia.reactive.rx.util.BackgroundThreads;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public abstract class ActivityResultHelper<TArgs extends ActivityArgs, TPublish, TFragment extends ResultFragment<TArgs, TPublish>> {
    private final static String TAG = "RxStartActivityForResultFragment";
    private FragmentActivity activity;

    public ActivityResultHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Searches the framework FragmentManager by tag; e.g. request code 7 gives the tag
     * "RxStartActivityForResultFragment:7".
     */
    public static Fragment findResultFragmentStatic(Activity activity, int requestCode) {
        return activity.getFragmentManager().findFragmentByTag(getFragmentTag(requestCode));
    }

    private static String getFragmentTag(int requestCode) {
        return TAG + ":" + requestCode;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Nothing happens until subscription: the fragment is found or added and started inside
     * flatMap.
     */
    protected Single<TPublish> startActivityForResult(final TArgs args) {
        return BackgroundThreads.observeMainThread().flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return startFragmentFor(o);
            }

            public SingleSource<TPublish> startFragmentFor(Object o) throws Exception {
                return getFragment(args).startActivityForResult(args);
            }
        });
    }

    protected TFragment getFragment(TArgs args) {
        TFragment resultFragment = findResultFragment(activity, args.getRequestCode());
        if (resultFragment == null) {
            resultFragment = getNewFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            fragmentManager
                    .beginTransaction()
                    .add(resultFragment, getFragmentTag(args.getRequestCode()))
                    .commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before the caller asks it to start
            // an activity.
            fragmentManager.executePendingTransactions();
        }
        return resultFragment;
    }

    private TFragment findResultFragment(Activity activity, int requestCode) {
        // Unchecked cast: whatever sits under this tag must be of this helper's fragment type.
        return (TFragment) findResultFragmentStatic(activity, requestCode);
    }

    protected abstract TFragment getNewFragment();
}
