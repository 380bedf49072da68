/*
 * Converts dp and sp to pixels from a context's display metrics; dpToPx passes null through.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {
    public static Integer dpToPx(Context c, Integer dp){
        if (dp==null)
            return null;
        Resources r = c.getResources();
        // The cast truncates: 3 dp at density 1.5 is 4.5, which gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float spToPx(Context c, float sp) {
        return sp * c.getResources().getDisplayMetrics().scaledDensity;
    }
}
