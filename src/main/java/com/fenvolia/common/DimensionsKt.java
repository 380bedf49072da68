/*
 * Converts a dp value to whole pixels using the App singleton's display metrics.
 */
package com.fenvolia.common;

public final class DimensionsKt {
    public static final Integer toPx(int dp) {
        return DisplayUtil.dpToPx(App.getInstance(), dp);
    }
}
