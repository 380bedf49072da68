/*
 * Null-tolerant map, filter, dedup, match and min helpers built on ResultRegistry callbacks, whose
 * call may throw. The plain versions let exceptions propagate; the Safe, OrNulls, Varargs and List
 * wrappers pass them to Util.handleException and return a fallback. The fallback differs by
 * method: null from mapCollectionOrNulls, distinctSafe and minValue, an empty list from the filter
 * wrappers, and false from the any-match wrappers.
 */
package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.callbacks.ResultRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtil {
    public static <TIn, TOut> ArrayList<TOut> mapArray(Context c, TIn[] list, ResultRegistry<TIn, TOut> mapper) {
        // A null array becomes an empty list, giving an empty result rather than null.
        return mapCollectionOrNulls(c, list != null ? Arrays.asList(list) : new ArrayList<TIn>(), mapper, false);
    }

    public static <TIn, TOut> ArrayList<TOut> mapCollection(Collection<? extends TIn> list, ResultRegistry<TIn, TOut> mapper) {
        // Uses the App singleton as the error context.
        return mapCollectionSafe(App.getInstance(), list, mapper);
    }

    public static <TIn, TOut> ArrayList<TOut> mapCollectionSafe(Context c, Collection<? extends TIn> list, ResultRegistry<TIn, TOut> mapper) {
        return mapCollectionOrNulls(c, list, mapper, false);
    }

    /**
     * Any exception from mapper is passed to Util.handleException and the result is null, not an
     * empty list, so callers must check for null.
     */
    public static <TIn, TOut> ArrayList<TOut> mapCollectionOrNulls(Context c, Collection<? extends TIn> list, ResultRegistry<TIn, TOut> mapper, boolean includeNulls) {
        try {
            return mapList(list, mapper, includeNulls);
        } catch (Exception e) {
            Util.handleException(c, e);
            e.printStackTrace();
            return null;
        }
    }

    public static <TIn, TOut> ArrayList<TOut> mapList(Collection<? extends TIn> list, ResultRegistry<TIn, TOut> mapper, boolean includeNulls) throws Exception {
        ArrayList<TOut> outputs = new ArrayList<TOut>();
        if (list != null) {
            for (TIn object : list) {
                TOut mapped = mapper.call(object);
                // With a mapper that returns null for "b", input [a, b] gives [A] when
                // includeNulls is false and [A, null] when it is true.
                if ((includeNulls || mapped != null))
                    outputs.add(mapped);
            }
        }
        return outputs;
    }

    /**
     * Filters the whole collection before taking the first element, so predicate runs on every
     * element even after a match. No match gives null.
     */
    public static <TIn> TIn findFirst(Context c, Collection<? extends TIn> list, ResultRegistry<TIn, Boolean> predicate) {
        try {
            // filterCollectionSafe already returns an empty list on error, so the null check only
            // guards that contract.
            ArrayList<TIn> results = filterCollectionSafe(c, list, predicate);
            return (results == null || results.size() == 0) ? null : results.get(0);
        } catch (Exception e) {
            Util.handleException(c, e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Also filters the whole list first, so the predicate runs on every element.
     */
    public static <TIn> TIn findLast(Context c, List<? extends TIn> list, ResultRegistry<TIn, Boolean> predicate) {
        try {
            ArrayList<TIn> results = filterCollectionSafe(c, list, predicate);
            return (results == null || results.size() == 0) ? null : results.get(results.size() - 1);
        } catch (Exception e) {
            Util.handleException(c, e);
            e.printStackTrace();
            return null;
        }
    }

    public static <TIn> ArrayList<TIn> filterListSafe(List<? extends TIn> list, ResultRegistry<TIn, Boolean> predicate) {
        try {
            return filterCollection(list, predicate);
        } catch (Exception e) {
            Util.handleException(App.getInstance(), e);
            e.printStackTrace();
            return new ArrayList<TIn>();
        }
    }

    public static <TIn> ArrayList<TIn> filterCollectionSafe(Context c, Collection<? extends TIn> list, ResultRegistry<TIn, Boolean> predicate) {
        try {
            return filterCollection(list, predicate);
        } catch (Exception e) {
            Util.handleException(c, e);
            e.printStackTrace();
            return new ArrayList<TIn>();
        }
    }

    /**
     * A null list throws here, and so does a null Boolean from predicate when it is unboxed.
     */
    public static <TIn> ArrayList<TIn> filterCollection(Collection<? extends TIn> list, ResultRegistry<TIn, Boolean> predicate) throws Exception {
        ArrayList<TIn> output = new ArrayList<TIn>();
        for (TIn object : list) {
            if (predicate.call(object))
                output.add(object);
        }
        return output;
    }

    public static <TCompare, TOut> ArrayList<TOut> distinctSafe(Context c, Iterable<? extends TOut> list, ResultRegistry<TOut, TCompare> keyGetter) {
        try {
            return distinctBy(list, keyGetter);
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(c, e);
            return null;
        }
    }

    /**
     * Keeps the first element for each key, in input order; by first letter, ["apple", "avocado",
     * "bean"] gives ["apple", "bean"]. Keys are recomputed for every kept element on each check,
     * so cost grows with the square of the size.
     */
    public static <TCompare, TOut> ArrayList<TOut> distinctBy(Iterable<? extends TOut> list, ResultRegistry<TOut, TCompare> keyGetter) throws Exception {
        ArrayList<TOut> output = new ArrayList<TOut>();
        if (list != null) {
            for (TOut object : list) {
                if (!containsValue(output, keyGetter, keyGetter.call(object))) {
                    output.add(object);
                }
            }
        }
        return output;
    }

    public static <TCompare, TCompareOut, TOut> boolean containsValue(List<? extends TOut> list, ResultRegistry<TOut, TCompare> keyGetter, TCompare valueToTestAgainst) throws Exception {
        boolean anyMatch = false;
        if (list != null) {
            for (TOut object : list) {
                TCompare value = keyGetter.call(object);
                // A null key matches only elements whose key is also null, so at most one
                // null-keyed element is kept.
                if (valueToTestAgainst == null) {
                    if (value == null)
                        return true;
                } else if (valueToTestAgainst.equals(value)) {
                    anyMatch = true;
                    break;
                }
            }
        }
        return anyMatch;
    }

    public static <TIn> boolean anyMatchVarargs(Context c, ResultRegistry<TIn, Boolean> function, TIn... input) {
        try {
            return anyMatchCollection(c, function, Arrays.asList(input));
        } catch (Exception e) {
            Util.handleException(c, e);
            return false;
        }
    }

    public static <TIn> boolean anyMatchCollection(Context c, ResultRegistry<TIn, Boolean> predicate, Collection<? extends TIn> list) throws Exception {
        if (list != null) {
            for (TIn object : list) {
                Boolean result = predicate.call(object);
                // A null predicate result counts as no match instead of failing on unboxing.
                if (result != null && result)
                    return true;
            }
        }
        return false;
    }

    public static <TIn> boolean anyMatchInts(Context c, ResultRegistry<Integer, Boolean> predicate, int[] list) {
        ArrayList<Integer> integers = new ArrayList<>();
        // This loop is outside any try, so the array must not be null.
        for (int input : list) {
            integers.add(input);

        }
        return anyMatchList(c, predicate, integers);
    }

    public static <TIn> boolean anyMatchList(Context c, ResultRegistry<TIn, Boolean> predicate, List<? extends TIn> list) {
        try {
            return anyMatchCollection(c, predicate, list);
        } catch (Exception e) {
            Util.handleException(c, e);
            return false;
        }
    }

    /**
     * Null list gives false, empty list gives true; a null Boolean or a thrown exception
     * propagates.
     */
    public static <TIn> boolean allMatchList(Context c, ResultRegistry<TIn, Boolean> predicate, List<? extends TIn> list) throws Exception {
        if (list != null) {
            for (TIn object : list) {
                if (!predicate.call(object))
                    return false;
            }
            return true;
        }
        return false;
    }

    public static <TIn> Integer minValue(List<? extends TIn> list, ResultRegistry<TIn, Integer> valueGetter) {
        try {
            Integer min = null;
            for (TIn object : list) {
                Integer value = valueGetter.call(object);
                // Null values are skipped; [5, null, 3] gives 3, and an empty or all-null list
                // gives null. A null list fails in the loop and also returns null.
                if (value != null) {
                    if (min == null)
                        min = Integer.MAX_VALUE;
                    min = Math.min(min, value);
                }
            }

            return min;
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(App.getInstance(), e);
            return null;
        }
    }
}
