/*
 * Base for producing a plugin's output from a dynamic input. Subclasses implement execute and name
 * the output class, and may override whether to run, the minimum API and the variable-named input.
 * The getArrayDependingOnOther helpers build an array aligned with a main array from a second,
 * string-encoded list, with a choice of how to fill positions the second list doesn't cover.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public abstract class TaskerDynamicOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> {
    public abstract ITaskerDynamicOutput<TInput> execute(TInput input);
    public abstract Class<? extends Object> getOuputClass(TInput input);
    /**
     * By default the output class describes a single result, not several.
     */
    public boolean getOutputClassMultiple(TInput input) {
        return false;
    }

    public boolean shouldExecute(TIntent intentTasker) {
        return true;
    }

    public Object getInputWithVariableName(TInput input) {
        return null;
    }

    /**
     * null means no minimum API; the name is derived from this value.
     */
    protected Integer getMinimumApi() {
        return null;
    }

    protected String getMinimumApiName() {
        return Util.getApiLevelName(getMinimumApi());
    }

    protected String[] getArrayDependingOnOtherFillWithLast(String[] main, String other) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, other).setFillWithLast(true));
    }

    protected String[] getArrayDependingOnOtherFillWithThis(String[] main, String other, String filler) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, other).setFillWithThis(filler));
    }

    protected String[] getArrayDependingOnOtherFillWithMain(String[] main, String other) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, other).setFillWithMain(true));
    }

    protected String[] getArrayDependingOnOtherDontFill(String[] main, String other) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, other));
    }

    /**
     * Position i takes the other list's i-th item. Past its end, fillWithMain uses main[i],
     * otherwise a non-empty fillWithThis, otherwise fillWithLast repeats the last added item, or
     * null if none was added. With no fill option those positions are skipped. If main is {a,b,c}
     * and other parses to [x], the results are {x,b,c} with main, {x,x,x} with last and {x} with
     * no fill.
     */
    protected String[] getArrayDependingOnOther(GetArrayDependingArgs args) {
        ArrayList<String> otherArray = Util.getArrayListFromString(args.getDepending());
        int otherSize = otherArray.size();
        ArrayList<String> arrayToReturn = new ArrayList<>();
        String[] main = args.getMain();
        String fillWithThis = args.getFillWithThis();
        for (int i = 0, mainLength = main.length; i < mainLength; i++) {
            // Other items beyond main's length are never read, so the result is never longer than
            // main.
            if (otherSize > i) {
                arrayToReturn.add(otherArray.get(i));
            } else {
                if (args.isFillWithMain()) {
                    arrayToReturn.add(main[i]);
                } else if (Util.isNotEmpty(fillWithThis)) {
                    arrayToReturn.add(fillWithThis);
                } else if (args.isFillWithLast()) {
                    if (arrayToReturn.size() > 0) {
                        arrayToReturn.add(arrayToReturn.get(arrayToReturn.size() - 1));
                    } else {
                        arrayToReturn.add(null);
                    }
                }
            }
        }
        // With no fill option the result has min(main, other) entries.
        return arrayToReturn.toArray(new String[arrayToReturn.size()]);
    }

    protected static class GetArrayDependingArgs {
        private String[] main;
        private String depending;
        private boolean fillWithMain;
        private String fillWithThis;
        private boolean fillWithLast;

        public GetArrayDependingArgs(String[] main, String depending) {
            this.main = main;
            this.depending = depending;
        }

        public String[] getMain() {
            return main;
        }

        public String getDepending() {
            return depending;
        }

        public boolean isFillWithMain() {
            return fillWithMain;
        }

        public GetArrayDependingArgs setFillWithMain(boolean fillWithMain) {
            this.fillWithMain = fillWithMain;
            return this;
        }

        public String getFillWithThis() {
            return fillWithThis;
        }

        public GetArrayDependingArgs setFillWithThis(String fillWithThis) {
            this.fillWithThis = fillWithThis;
            return this;
        }

        public boolean isFillWithLast() {
            return fillWithLast;
        }

        public GetArrayDependingArgs setFillWithLast(boolean fillWithLast) {
            this.fillWithLast = fillWithLast;
            return this;
        }
    }
}
