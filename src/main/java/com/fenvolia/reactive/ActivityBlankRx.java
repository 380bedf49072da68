/*
 * Hands out blank activities to reactive callers. A process-wide list holds one entry per launch.
 * Companion.launchActivity appends an entry and starts the activity. onCreate binds the first
 * unbound entry to the new instance and emits it on that entry's created subject. onDestroy emits
 * on the destroyed subject and removes the entry, and finishAsSingle lets a caller finish an
 * instance and wait for that signal. Entries are matched to instances only by scanning the list in
 * order, so an entry must be in the list before its activity starts.
 */
package com.fenvolia.reactive;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.activityresult.ActivityResultHelper;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Blank activity handed out as a Single. launchActivity queues an entry, onCreate binds the oldest
 * unbound entry to the created activity, and onDestroy signals that entry and drops it.
 */
public class ActivityBlankRx extends AppCompatActivity {

    /**
     * One list shared by every instance and by the companion. ActivitiesFactory builds it on the
     * first getValue call, and it then lives as long as the class.
     */
    private static final Lazy<ActivitiesAndSubjects> activitiesLazy = LazyKt.lazy(ActivitiesFactory.INSTANCE);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code selects, through ActivityResultHelper, the fragment that should receive
        // the result. If no fragment matches, only the base class handles the result.
        Fragment fragment = ActivityResultHelper.findResultFragmentStatic(this, requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setupActivity(this);

        // This binds to the oldest entry not bound yet, so launches are paired with activities in
        // the order they were started.
        ActivityAndSubject activityAndSubject = Companion.activitiesOf(companion).findByActivity(null);
        if (activityAndSubject != null) {
            activityAndSubject.setActivity(this);
            // SingleSubject caches this value, so a subscriber to the Single from launchActivity
            // still gets the activity if it subscribes after onCreate.
            activityAndSubject.getSingleSubjectCreated().onSuccess(this);
        } else {
            // No unbound entry means nothing is waiting for an activity, so it closes at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An instance that finished in onCreate was never bound, so no entry matches it and
        // nothing is signalled.
        ActivityAndSubject activityAndSubject = Companion.activitiesOf(companion).findByActivity(this);
        if (activityAndSubject != null) {
            activityAndSubject.getSingleSubjectDestroyed().onSuccess(this);
            // Removing the entry here keeps the list limited to launches whose activity is still
            // pending or alive.
            Companion.activitiesOf(companion).remove(activityAndSubject);
        }
    }

    public final Single<ActivityBlankRx> finishAsSingle() {
        // This only requests finishing; destruction arrives later through onDestroy.
        super.finish();
        ActivityAndSubject activityAndSubject = Companion.activitiesOf(companion).findByActivity(this);
        Single single;

        // With an entry, the Single succeeds when onDestroy signals it. Without one (already
        // destroyed and removed, or never bound), the instance is emitted at once.
        if (activityAndSubject != null) {
            single = activityAndSubject.getSingleSubjectDestroyed();
        } else {
            single = Single.just(this);
        }
        return single;
    }

    /**
     * Pairs one launch with its activity. activity stays null until onCreate binds it, which is
     * how findByActivity(null) spots pending launches.
     */
    private static final class ActivityAndSubject {
        private final SingleSubject<ActivityBlankRx> singleSubjectCreated = SingleSubject.create();
        private ActivityBlankRx activity;
        private SingleSubject<ActivityBlankRx> singleSubjectDestroyed = SingleSubject.create();

        public final ActivityBlankRx getActivity() {
            return activity;
        }

        public final void setActivity(ActivityBlankRx activity) {
            this.activity = activity;
        }

        public final SingleSubject<ActivityBlankRx> getSingleSubjectCreated() {
            return singleSubjectCreated;
        }

        public final SingleSubject<ActivityBlankRx> getSingleSubjectDestroyed() {
            return singleSubjectDestroyed;
        }
    }

    static final class ActivitiesAndSubjects extends ArrayList<ActivityAndSubject> {
        public boolean contains(ActivityAndSubject element) {
            return super.contains(element);
        }

        @Override
        public final boolean contains(Object element) {
            // These Object overrides send only entries to the typed overloads and answer false or
            // -1 for anything else.
            return element instanceof ActivityAndSubject ? contains((ActivityAndSubject)element) : false;
        }

        @Override
        public final int indexOf(Object element) {
            return element instanceof ActivityAndSubject ? indexOf((ActivityAndSubject)element) : -1;
        }

        public int indexOf(ActivityAndSubject element) {
            return super.indexOf(element);
        }

        @Override
        public final int lastIndexOf(Object element) {
            return element instanceof ActivityAndSubject ? lastIndexOf((ActivityAndSubject)element) : -1;
        }

        public int lastIndexOf(ActivityAndSubject element) {
            return super.lastIndexOf(element);
        }

        @Override
        public final boolean remove(Object element) {
            return element instanceof ActivityAndSubject ? remove((ActivityAndSubject)element) : false;
        }

        public boolean remove(ActivityAndSubject element) {
            return super.remove(element);
        }

        public int count() {
            return super.size();
        }

        @Override
        public final int size()  {
            // count calls super.size, so this delegation does not recurse.
            return count();
        }

        public final ActivityAndSubject peekLastEntry() {
            // Returns the newest entry, or null on an empty list.
            return size() > 0 ? get(size() - 1) : null;
        }

        public final ActivityAndSubject findByActivity(ActivityBlankRx activityBlankRx) {
            for (ActivityAndSubject activityAndSubject:this)
            {
                // Intrinsics.areEqual accepts null, so a null argument matches the first unbound
                // entry. For example, with [A bound to x, B unbound, C unbound],
                // findByActivity(null) gives B and findByActivity(x) gives A.
                if(Intrinsics.areEqual(activityBlankRx,activityAndSubject.getActivity())) {
                    return activityAndSubject;
                }
            }
            return null;
        }

    }

    /**
     * Supplier for the shared lazy list. Each invoke builds a new empty list, and the Lazy holds
     * on to the first one it gets.
     */
    static final class ActivitiesFactory extends Lambda<ActivitiesAndSubjects> implements Function0<ActivitiesAndSubjects> {
        public static final ActivitiesFactory INSTANCE = new ActivitiesFactory();

        ActivitiesFactory() {
            super(0);
        }

        @Override
        public ActivitiesAndSubjects invoke() {
            return create();
        }

        public final ActivitiesAndSubjects create() {
            return new ActivitiesAndSubjects();
        }


    }

    public static final class Companion {
        /**
         * Kotlin reflection record naming the activityAndSubjects property and its getter
         * signature.
         */
        static final KProperty[] propertyDelegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "activityAndSubjects", "getActivityAndSubjects()Lcom/fenvolia/reactive/ActivityBlankRx$ActivitiesAndSubjects;"))};


        private Companion() {
        }

        /**
         * The marker is ignored; this constructor creates the single companion instance at the end
         * of the class.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Single<ActivityBlankRx> launchActivity() {
            ActivityAndSubject activityAndSubject = new ActivityAndSubject();
            // The entry must be in the list before startActivity, because onCreate looks for it
            // there.
            getActivityAndSubjects().add(activityAndSubject);
            // NEW_TASK is needed when the starting Context is not an Activity, and together with
            // MULTIPLE_TASK every launch opens a separate task.
            Intent intent = new Intent(App.getInstance(), ActivityBlankRx.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            App.getInstance().startActivity(intent);

            // The created subject succeeds with the instance bound in onCreate. Launches are
            // matched to instances by list order, not by anything carried in the Intent.
            return activityAndSubject.getSingleSubjectCreated();
        }


        private final ActivityBlankRx.ActivitiesAndSubjects getActivityAndSubjects() {
            // Every companion access reads the outer class's shared Lazy, so the companion and the
            // activities see the same list.
            return ActivityBlankRx.getActivitiesLazy().getValue();
        }

        /**
         * Static accessor the activity uses to reach the private getter.
         */
        public static final ActivityBlankRx.ActivitiesAndSubjects activitiesOf(Companion $receiver) {
            return $receiver.getActivityAndSubjects();
        }
    }

    public static final Lazy<ActivitiesAndSubjects> getActivitiesLazy() {
            return activitiesLazy;
        }
    
    public static final Companion companion = new Companion(null);
}
