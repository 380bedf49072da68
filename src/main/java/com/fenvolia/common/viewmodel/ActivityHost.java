/*
 * Describes a screen host that supplies a menu resource and menu options and handles incoming
 * intents. ActivityHostDefaults gives shared method bodies that take the host as an explicit
 * argument: getItems builds the option list by handing an empty list to loadItems, and emitTrue
 * pushes true onto a subject. Companion.createSubject makes a new such subject on each call.
 */
package com.fenvolia.common.viewmodel;

import android.content.Intent;

import com.fenvolia.common8.activity.MenuOption;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface ActivityHost {
    int getMenuRes();

    ArrayList<MenuOption> getItems();

    void handleIntent(Intent intent);

    void loadItems(ArrayList<MenuOption> items);

    public final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PublishSubject<Boolean> createSubject() {
            PublishSubject<Boolean> subject = PublishSubject.create();
            Intrinsics.checkExpressionValueIsNotNull(subject, "PublishSubject.create<Boolean>()");
            return subject;
        }
    }

    public final class ActivityHostDefaults {
        public static ArrayList<MenuOption> getItems(ActivityHost $this) {
            // Each call builds and returns a new list that only loadItems fills.
            ArrayList<MenuOption> items = new ArrayList<>();
            $this.loadItems(items);
            return items;
        }

        public static void emitTrue(ActivityHost $this, PublishSubject<Boolean> subject) {
            Intrinsics.checkParameterIsNotNull(subject, "$receiver");
            subject.onNext(true);
        }
    }

    public static final Companion Companion = new Companion(null);
}
