package com.fenvolia.common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fenvolia.common.action.ResultRegistry;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.SingleActivityRunner;
import com.fenvolia.reactive.rx.activityresult.ActivityArgs;
import com.fenvolia.reactive.rx.activityresult.ActivityResultPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Java forms of Kotlin top-level helpers. Each $default method fills in the defaults for the bits
 * set in mask.
 */
public final class CommonKt {
    public static io.reactivex.n startActivityForResult2$default(Intent intent, int requestCode, kotlin.b.a.b_2 transformer, int mask, Object handler) {
        // Bit 1 replaces requestCode with a random value from 0 to 254.
        return startActivityForResult2(intent, (mask & 1) != 0 ? new Random().nextInt(255) : requestCode, transformer);
    }

    public static ArrayList getArrayListFromCsv$default(String str, String separator, boolean keepEmptyEntries, int mask, Object handler) {
        // Bit 1 selects the separator ",", and bit 2 drops empty entries.
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            keepEmptyEntries = false;
        }
        return getArrayListFromCsv(str, separator, keepEmptyEntries);
    }

    public static String getCsvFromList$default(List list, String separator, kotlin.b.a.b_2 toStringFunc, int mask, Object handler) {
        // Bit 1 selects ",", and bit 2 formats items with String.valueOf, so a null item is
        // written as "null".
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            toStringFunc = (kotlin.b.a.b_2) ToStringFunction.INSTANCE;
        }
        return getCsvFromList(list, separator, toStringFunc);
    }

    /**
     * Runs inside a blank activity supplied by SingleActivityRunner, starts the given intent with
     * requestCode, and maps the returned intent through transformer.
     */
    public static final <T> io.reactivex.n<T> startActivityForResult2(final Intent $receiver, final int requestCode, final kotlin.b.a.b_2<? super Intent, ? extends T> transformer) {
        kotlin.b.b.j.b($receiver, "$receiver");
        kotlin.b.b.j.b(transformer, "transformer");

        class StartActivityForResult extends kotlin.b.b.k implements kotlin.b.a.b_2<ActivityBlankRx, io.reactivex.n<T>> {
            @Override
            public final io.reactivex.n<T> a(ActivityBlankRx receiver) {
                kotlin.b.b.j.b(receiver, "$receiver");
                return new ActivityResultPublisher<T>((android.support.v4.a.j) receiver) {
                    public io.reactivex.n<T> start() {
                        io.reactivex.n<T> startActivityForResult = startActivityForResult(new ActivityArgs(requestCode));
                        kotlin.b.b.j.a(startActivityForResult, "startActivityForResult(A…tyForResult(requestCode))");
                        return startActivityForResult;
                    }

                    @Override
                    protected Intent createIntent(ActivityArgs argsCreateActionShortcut) {
                        kotlin.b.b.j.b(argsCreateActionShortcut, "argsCreateActionShortcut");
                        // The args are ignored; the same intent object is launched every time.
                        return $receiver;
                    }

                    @Override
                    @TargetApi(16)
                    protected T parseResult(Intent intent) throws Exception {
                        kotlin.b.b.j.b(intent, "intent");
                        return transformer.a(intent);
                    }
                }.start();
            }

            StartActivityForResult() {
                super(1);
            }
        }
        return SingleActivityRunner.runWithActivity((kotlin.b.a.b_2) new StartActivityForResult());
    }

    /**
     * Runs func through Util.runWithControlPref with the App context.
     */
    public static final void runWithControlPref(String controlPref, kotlin.b.a.a_2<kotlin.i> func) {
        kotlin.b.b.j.b(controlPref, "controlPref");
        kotlin.b.b.j.b(func, "func");
        Util.runWithControlPref((Context) App.getInstance(), controlPref, (Runnable) new InvokeRunnable(func));
    }

    /**
     * Runs block on the receiver and returns the receiver itself, so calls can be chained.
     */
    public static final <T> T applyBlock(T $receiver, kotlin.b.a.b_2<? super T, kotlin.i> block) {
        kotlin.b.b.j.b(block, "block");
        block.a($receiver);
        return $receiver;
    }

    public static final ArrayList<String> getArrayListFromCsv(String str, String separator, boolean keepEmptyEntries) {
        kotlin.b.b.j.b(separator, "separator");
        ArrayList<String> arrayListFromCsv = Util.getArrayListFromCsv(str, separator, keepEmptyEntries);
        kotlin.b.b.j.a(arrayListFromCsv, "Util.getArrayListFromCsv…arator, keepEmptyEntries)");
        return arrayListFromCsv;
    }

    /**
     * A null receiver gives "". If str is absent the receiver comes back unchanged; otherwise the
     * result is the text after the first match, e.g. "a=b=c" with "=" gives "b=c".
     */
    public static final String substringAfter(String $receiver, String str) {
        kotlin.b.b.j.b(str, "str");
        if ($receiver == null) {
            return "";
        }
        if (!kotlin.text.d.a((CharSequence) $receiver, (CharSequence) str, false, 2, null)) {
            return $receiver;
        }
        $receiver = $receiver.substring(kotlin.text.d.b((CharSequence) $receiver, str, 0, false, 6, null) + str.length());
        kotlin.b.b.j.a($receiver, "(this as java.lang.String).substring(startIndex)");
        return $receiver;
    }

    public static final <T> String getCsvFromList(List<? extends T> $receiver, String separator, kotlin.b.a.b_2<? super T, String> toStringFunc) {
        kotlin.b.b.j.b($receiver, "$receiver");
        kotlin.b.b.j.b(separator, "separator");
        kotlin.b.b.j.b(toStringFunc, "toStringFunc");
        String csvFromArrayList = Util.getCsvFromArrayList($receiver, separator, (ResultRegistry) new FunctionWrapper(toStringFunc));
        kotlin.b.b.j.a(csvFromArrayList, "Util.getCsvFromArrayList… separator, toStringFunc)");
        return csvFromArrayList;
    }

    /**
     * A component is set only when cls is non-null, and it always points into the App package.
     */
    public static final <T> Intent intentFor(T caller, Class<?> cls) {
        Intent intentFor = Util.createIntent(caller);
        if (cls != null) {
            intentFor.setComponent(new ComponentName((Context) App.getInstance(), cls));
        }
        return intentFor;
    }

    public static final io.reactivex.b.a_2 addDisposable(io.reactivex.b.a_2 $receiver, io.reactivex.b.b_2 disposable) {
        kotlin.b.b.j.b($receiver, "$receiver");
        // Null disposables are skipped; the same container is returned for chaining.
        if (disposable != null) {
            $receiver.a(disposable);
        }
        return $receiver;
    }

    public static Drawable getDrawableCompat(int resId, Resources.Theme theme, int mask, Object handler) {
        // Bit 1 selects a null theme.
        return getDrawableCompat(resId, (mask & 1) != 0 ? (Resources.Theme) null : theme);
    }

    public static final Drawable getDrawableCompat(int $receiver, Resources.Theme theme) {
        Resources resources = App.getInstance().getResources();
        // The themed overload exists only from API 21; below that the theme is ignored.
        if (AndroidVersion.isAtLeast(21)) {
            Drawable drawable = resources.getDrawable($receiver, theme);
            kotlin.b.b.j.a(drawable, "resources.getDrawable(this, theme)");
            return drawable;
        }
        Drawable drawable2 = resources.getDrawable($receiver);
        kotlin.b.b.j.a(drawable2, "resources.getDrawable(this)");
        return drawable2;
    }

    public static final String getStringRes(int $receiver) {
        return App.getInstance().getString($receiver);
    }
}
