/*
 * Static helpers in the shape Kotlin callers use as top-level and extension functions; each
 * $default method fills the arguments marked omitted by bits of mask and calls the full version.
 * Most bodies check non-null parameters with Kotlin Intrinsics, which throw on null, then delegate
 * to Util, the App singleton or the reactive activity runner, so App must already be created.
 * startActivityForResult2 turns an Intent launch into a Single that emits the transformed result
 * Intent.
 */
package com.fenvolia.common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.SingleActivityRunner;
import com.fenvolia.reactive.rx.activityresult.ActivityArgs;
import com.fenvolia.reactive.rx.activityresult.ActivityResultPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CommonKt {
    public static io.reactivex.Single startActivityForResult2$default(Intent intent, int requestCode, kotlin.jvm.functions.Function1 transformer, int mask, Object handler) {
        // Bit 1 picks a random request code from 0 to 254, since nextInt(255) excludes 255.
        return startActivityForResult2(intent, (mask & 1) != 0 ? new Random().nextInt(255) : requestCode, transformer);
    }

    /**
     * With mask 3, both defaults apply: separator "," and empty entries dropped.
     */
    public static ArrayList getArrayListFromCsv$default(String text, String separator, boolean keepEmptyEntries, int mask, Object handler) {
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            keepEmptyEntries = false;
        }
        return getArrayListFromCsv(text, separator, keepEmptyEntries);
    }

    public static String getCsvFromList$default(List list, String separator, kotlin.jvm.functions.Function1 toStringFunc, int mask, Object handler) {
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            // The default formatter turns each element into String.valueOf of it.
            toStringFunc = ToStringFunction.INSTANCE;
        }
        return getCsvFromList(list, separator, toStringFunc);
    }

    public static final <T> io.reactivex.Single<T> startActivityForResult2(final Intent intent, final int requestCode, final kotlin.jvm.functions.Function1<? super Intent, ? extends T> transformer) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(intent, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(transformer, "transformer");

        // The argument 1 given to super is the arity of this one-argument function.
        class StartActivityForResult extends kotlin.jvm.internal.Lambda<io.reactivex.Single<T>> implements kotlin.jvm.functions.Function1<ActivityBlankRx, io.reactivex.Single<T>> {
            @Override
            public final io.reactivex.Single<T> invoke(ActivityBlankRx receiver) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                return new ActivityResultPublisher<T>(receiver) {
                    public io.reactivex.Single<T> start() {
                        io.reactivex.Single<T> startActivityForResult = startActivityForResult(new ActivityArgs(requestCode));
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(startActivityForResult, "startActivityForResult(A…tyForResult(requestCode))");
                        return startActivityForResult;
                    }

                    @Override
                    protected Intent createIntent(ActivityArgs args) {
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(args, "argsCreateActionShortcut");
                        return intent;
                    }

                    @Override
                    @TargetApi(16)
                    protected T parseResult(Intent intent) throws Exception {
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(intent, "intent");
                        return transformer.invoke(intent);
                    }
                }.start();
            }

            StartActivityForResult() {
                super(1);
            }
        }
        return SingleActivityRunner.runWithActivity(new StartActivityForResult());
    }

    public static final void runWithControlPref(String controlPref, kotlin.jvm.functions.Function0<kotlin.Unit> func) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(controlPref, "controlPref");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(func, "func");
        // Wraps func in a Runnable so Util can run it under the given preference key, with the App
        // context.
        Util.runWithControlPref(App.getInstance(), controlPref, new InvokeRunnable(func));
    }

    /**
     * Runs block on receiver and returns that same receiver, for chaining.
     */
    public static final <T> T applyBlock(T receiver, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> block) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(block, "block");
        block.invoke(receiver);
        return receiver;
    }

    public static final ArrayList<String> getArrayListFromCsv(String text, String separator, boolean keepEmptyEntries) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(separator, "separator");
        ArrayList<String> arrayListFromCsv = Util.getArrayListFromCsv(text, separator, keepEmptyEntries);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(arrayListFromCsv, "Util.getArrayListFromCsv…arator, keepEmptyEntries)");
        return arrayListFromCsv;
    }

    /**
     * A null receiver gives "". If delimiter is absent the receiver comes back unchanged; otherwise the
     * result is the text after the first match, e.g. "a=b=c" with "=" gives "b=c".
     */
    public static final String substringAfter(String text, String delimiter) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(delimiter, "str");
        if (text == null) {
            return "";
        }
        if (!kotlin.text.StringsKt.contains(text, delimiter, false)) {
            return text;
        }
        text = text.substring(kotlin.text.StringsKt.indexOf(text, delimiter, 0, false) + delimiter.length());
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(text, "(this as java.lang.String).substring(startIndex)");
        return text;
    }

    public static final <T> String getCsvFromList(List<? extends T> list, String separator, kotlin.jvm.functions.Function1<? super T, String> toStringFunc) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(separator, "separator");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(toStringFunc, "toStringFunc");
        // FunctionWrapper adapts the Kotlin function to the ResultRegistry that Util expects.
        String csvFromArrayList = Util.getCsvFromArrayList(list, separator, new FunctionWrapper(toStringFunc));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(csvFromArrayList, "Util.getCsvFromArrayList… separator, toStringFunc)");
        return csvFromArrayList;
    }

    public static final <T> Intent intentFor(T caller, Class<?> cls) {
        Intent intentFor = Util.createIntent(caller);
        // With a null cls, the intent is returned as Util built it, without an explicit component.
        if (cls != null) {
            intentFor.setComponent(new ComponentName(App.getInstance(), cls));
        }
        return intentFor;
    }

    public static final io.reactivex.disposables.CompositeDisposable addDisposable(io.reactivex.disposables.CompositeDisposable disposables, io.reactivex.disposables.Disposable disposable) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(disposables, "$receiver");
        // A null disposable is ignored, and the same container is returned for chaining.
        if (disposable != null) {
            disposables.add(disposable);
        }
        return disposables;
    }

    public static Drawable getDrawableCompat(int resId, Resources.Theme theme, int mask, Object handler) {
        // Bit 1 drops the theme and passes null.
        return getDrawableCompat(resId, (mask & 1) != 0 ? null : theme);
    }

    public static final Drawable getDrawableCompat(int resId, Resources.Theme theme) {
        Resources resources = App.getInstance().getResources();
        // The theme-aware overload exists only from API 21; below that, theme is ignored.
        if (AndroidVersion.isAtLeast(21)) {
            Drawable drawable = resources.getDrawable(resId, theme);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(drawable, "resources.getDrawable(this, theme)");
            return drawable;
        }
        Drawable drawable = resources.getDrawable(resId);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(drawable, "resources.getDrawable(this)");
        return drawable;
    }

    public static final String getStringRes(int resId) {
        return App.getInstance().getString(resId);
    }
}
