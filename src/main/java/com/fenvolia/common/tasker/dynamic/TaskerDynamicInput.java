/*
 * Describes a settings object whose inputs are found by reflection. Each public method annotated
 * with TaskerInput becomes a TaskerDynamicInputMethod, which reads and writes the value by
 * invoking that getter and its matching setter on the owning instance. Category and screen entries
 * return nested TaskerDynamicInput objects. getFlatInputMethods walks these depth-first into one
 * list of leaf inputs, and setTaskerIntent pushes the same intent and root into every nested
 * object, so nested inputs share the root's context and separator. Generated inputs keep their
 * values in a map under prefixed keys rather than in getters.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;

import com.fenvolia.common.App;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin.SettingAction;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TaskerDynamicInput {
    /**
     * Annotated methods of each concrete subclass, filled by that class's first getInputMethods
     * scan and reused by every later call on any instance; entries are never removed.
     */
    private static HashMap<Class<?>,ArrayList<MethodAndTaskerInput>> classMethods = new HashMap<>();
    private transient IntentTaskerActionPluginDynamic taskerIntent;
    /**
     * Values of generated inputs keyed by prefix plus key; unlike the neighbouring fields it is
     * not transient, so it is the state serializers that honour transient keep.
     */
    private HashMap<String,Object> generatedValues;
    /**
     * Cached result of getSeparatorFromInput; null means not yet looked up, and resetSeparator
     * forces a new lookup.
     */
    private transient String separatorFromInput;
    /**
     * Never null once set through setRoot, because a null argument makes this object its own root.
     */
    private transient TaskerDynamicInput root;
    /**
     * Cached list from getGeneratedInputs, replaced only when a refresh is requested.
     */
    private transient ArrayList<TaskerDynamicGeneratedInput> taskerDynamicGeneratedInputs;

    public static final String DEFAULT_SEPARATOR = ",";

    public TaskerDynamicInput(IntentTaskerActionPluginDynamic intentTasker, TaskerDynamicInput root) {
        this.taskerIntent = intentTasker;
        this.setRoot(root);
    }
    /**
     * A group's getter returns a nested TaskerDynamicInput instead of a plain value, which is why
     * the flattening and intent-propagation code recurse on it.
     */
    public static boolean isGroup(TaskerInput input) {
        return input.IsCategory() || input.IsScreen();
    }

    // The sentinel string and number below mark an input that has no value set
    public static boolean isNull(String[] values) {
        // Null and empty arrays both count as no value; only the first element is compared, so an
        // array starting with the sentinel counts as null whatever follows.
        if (values == null || values.length == 0) return true;
        return TaskerInput.NULL_STRING.equals(values[0]);
    }

    public static boolean isNull(String value) {
        if (value == null) return true;
        return TaskerInput.NULL_STRING.equals(value);
    }

    public static boolean isNull(int value) {
        return TaskerInput.NULL_INT == value;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isNotNull(String[] values) {
        return !isNull(values);
    }

    public static boolean isNotNull(int value) {
        return !isNull(value);
    }

    protected static Integer getColor(String colorInWeb) {
        return Util.parseColor(colorInWeb);
    }

    /**
     * Enable and Disable decide the result without reading preferences. DontChange returns the
     * stored preference, or defaultValue if it is unset. Any other parsed action inverts the
     * stored value; for example, Toggle with a stored true returns false.
     */
    public boolean getSettingsTogglePreferenceStateToPutIn(String value, int preferenceId, boolean defaultValue) {
        SettingAction valueEnum = getSettingAction(value);
        if (valueEnum == SettingAction.Enable) {
            return true;
        } else if (valueEnum == SettingAction.Disable) {
            return false;
        } else {
            boolean currentState = Prefs.getBoolean(App.getInstance(), preferenceId, defaultValue);
            if (valueEnum == SettingAction.DontChange) {
                return currentState;
            } else {
                return !currentState;
            }
        }
    }

    /**
     * DontChange is mapped to null so callers treat it the same as no action chosen.
     */
    public SettingAction getSettingsToggleEnum(String value) {
        SettingAction action = Util.parseEnum(value, SettingAction.class);
        return action == SettingAction.DontChange ? null : action;
    }

    /**
     * Returns the enum constant's name, or null for DontChange and for anything
     * getSettingsToggleEnum maps to null.
     */
    public String getSettingActionBlurb(String value) {
        SettingAction actionEnum = getSettingsToggleEnum(value);
        return actionEnum == null ? null : actionEnum.name();
    }

    /**
     * Must be called after the separator input changes; otherwise every input keeps using the
     * cached separator.
     */
    public void resetSeparator() {
        separatorFromInput = null;
    }

    /**
     * Hook for subclasses; the base version sets nothing.
     */
    public void setInitialValues() {

    }

    /**
     * Looks through the root's flattened inputs, so the whole tree, for the first input marked
     * IsSeparator. It uses that input's value, then its DefaultValue string resource, then
     * DEFAULT_SEPARATOR, and caches whichever it reaches first.
     */
    public String getSeparatorFromInput() {
        if (this.separatorFromInput != null) return this.separatorFromInput;

        try {
            Context context = getTaskerIntent().getContext();
            // Searching from root rather than this lets every nested group share the one top-level
            // separator input.
            TaskerDynamicInputMethod separatorInputMethod = CollectionUtil.findFirst(context, root.getFlatInputMethods(), new ResultRegistry<TaskerDynamicInputMethod, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicInputMethod taskerDynamicInputMethod) throws Exception {
                    return taskerDynamicInputMethod.getTaskerInput().IsSeparator();
                }
            });
            if (separatorInputMethod != null) {
                // The cast requires the separator input's getter to return a String.
                separatorFromInput = (String) separatorInputMethod.getValue();
                if (separatorFromInput == null) {
                    // Here DefaultValue is read as a string resource id, and NULL_INT means no
                    // default was given.
                    int defaultValueStringLabel = separatorInputMethod.getTaskerInput().DefaultValue();
                    if (isNotNull(defaultValueStringLabel)) {
                        separatorFromInput = context.getString(defaultValueStringLabel);
                    }
                }
            }
            if (separatorFromInput == null) {
                separatorFromInput = DEFAULT_SEPARATOR;
            }
            return separatorFromInput;
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(taskerIntent.getContext(), e);
        }
        // Reached only after an exception, so it returns whatever was cached before the failure,
        // which may be null.
        return separatorFromInput;
    }


    public TaskerDynamicInput getRoot() {
        return root;
    }

    public void setRoot(TaskerDynamicInput value) {
        root = value == null ? this : value;
    }

    /**
     * Re-binds this object and, recursively, every nested group to the given intent and root. It
     * must run before getInputMethods on a nested object, because that method reads the intent's
     * context.
     */
    public void setTaskerIntent(IntentTaskerActionPluginDynamic intentTasker, TaskerDynamicInput root) {
        this.taskerIntent = intentTasker;
        setRoot(root);
        setTaskerIntentNested(intentTasker, this, root);
    }

    private static void setTaskerIntentNested(IntentTaskerActionPluginDynamic intentTasker, TaskerDynamicInput input, final TaskerDynamicInput root) {
        // Only group entries are kept; each group getter is expected to return a non-null nested
        // object, which is then re-bound with the same root.
        ArrayList<TaskerDynamicInputMethod> categories = CollectionUtil.filterCollectionSafe(intentTasker.getContext(), input.getInputMethods(intentTasker.getContext()), new ResultRegistry<TaskerDynamicInputMethod, Boolean>() {
            @Override
            public Boolean call(TaskerDynamicInputMethod input) throws Exception {
                return TaskerDynamicInput.isGroup(input.getTaskerInput());
            }
        });
        for (TaskerDynamicInputMethod category : categories) {
            TaskerDynamicInput categoryInput = (TaskerDynamicInput) category.getValue();
            categoryInput.setTaskerIntent(intentTasker, root);
        }
    }

    /**
     * Depth-first flattening: within each level inputs follow Order, and a group is replaced by
     * its own leaves in place. For example, [A(1), G(2) holding B and C, D(3)] gives [A, B, C, D].
     * Group entries themselves never appear.
     */
    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input) {
        return getFlatInputMethods(input, null);
    }

    /**
     * parent becomes the originatingInputMethod of every input found at this level, so each leaf
     * can reach the group entry that holds it.
     */
    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input, TaskerDynamicInputMethod parent) {
        ArrayList<TaskerDynamicInputMethod> result = new ArrayList<>();
        ArrayList<TaskerDynamicInputMethod> inputs = input.getInputMethods(input.getTaskerIntent().getContext(), parent);
        for (TaskerDynamicInputMethod taskerDynamicInputMethod : inputs) {
            if (isGroup(taskerDynamicInputMethod.getTaskerInput())) {
                result.addAll(getFlatInputMethods((TaskerDynamicInput) taskerDynamicInputMethod.getValue(), taskerDynamicInputMethod));
            } else {
                result.add(taskerDynamicInputMethod);
            }
        }
        return result;
    }

    public IntentTaskerActionPluginDynamic getTaskerIntent() {
        return taskerIntent;
    }

    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context) {
        return getInputMethods(context, null);
    }

    protected String getGeneratedInputPrefix() {
        return "";
    }

    /**
     * The key gets this object's prefix first; with prefix "p_", "itemSeparator" is read from
     * "p_itemSeparator".
     */
    public Object getGeneratedInputValue(String key) {
        return getGeneratedValue(getGeneratedKey(key));
    }

    /**
     * The stored value must be a String or null; null falls back to ",".
     */
    public String getItemSeparator() {
        String generatedInputValue = (String) getGeneratedInputValue("itemSeparator");
        return generatedInputValue == null ? DEFAULT_SEPARATOR : generatedInputValue;
    }

    private String getGeneratedKey(String key) {
        return getGeneratedKey(getGeneratedInputPrefix(), key);
    }

    public static String getGeneratedKey(String prefix, String key) {
        return prefix + key;
    }

    public static SettingAction getSettingAction(String value) {
        return Util.parseEnum(value, SettingAction.class);
    }

    /**
     * Stores under the prefixed key and returns this so calls can be chained.
     */
    public TaskerDynamicInput setGeneratedValueForSimpleKey(String key, String value) {
        setGeneratedValue(getGeneratedKey(key), value);
        return this;
    }

    /**
     * On refresh, asks the subclass for its generated inputs and rewrites each key in place with
     * the prefix, so the subclass must return unprefixed keys. It then replaces the value map with
     * one holding only those keys, keeping their old values. With prefix "p_", old map {p_a:1,
     * p_z:2} and inputs [a], the new map is {p_a:1}.
     */
    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputs(ActivityConfigDynamic activityConfig, boolean refreshGeneratedInputs) {
        if (refreshGeneratedInputs) {
            taskerDynamicGeneratedInputs = getGeneratedInputsSpecific(activityConfig);
            if (taskerDynamicGeneratedInputs != null) {
                HashMap<String, Object> map = new HashMap<>();
                for (TaskerDynamicGeneratedInput input : taskerDynamicGeneratedInputs) {
                    // The new map is built separately because getGeneratedValue still reads the
                    // old map during this loop.
                    input.setKey(getGeneratedKey(input.getKey()));
                    map.put(input.getKey(), getGeneratedValue(input.getKey()));
                }
                this.generatedValues = map;
            }
        }

        // Never returns null; without a refresh it returns the cached list, or an empty one if
        // nothing was cached.
        if (taskerDynamicGeneratedInputs == null) taskerDynamicGeneratedInputs = new ArrayList<>();

        return taskerDynamicGeneratedInputs;
    }

    /**
     * After this, a call without refresh returns an empty list until a refresh rebuilds it.
     */
    protected void resetGeneratedInputs() {
        taskerDynamicGeneratedInputs = null;
    }

    /**
     * Hook for subclasses; the base class declares no generated inputs.
     */
    protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputsSpecific(ActivityConfigDynamic activityConfig) {
        return new ArrayList<>();
    }

    /**
     * The first call for a class scans its public methods, including inherited ones, for
     * TaskerInput and caches the pairs. Later calls rebuild wrappers from the cache. Each call
     * creates new wrappers tied to this instance and to parent, sorted by ascending Order.
     */
    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context, TaskerDynamicInputMethod parent) {
        ArrayList<TaskerDynamicInputMethod> result = new ArrayList<>();
        Class<? extends TaskerDynamicInput> clazz = getClass();
        // Keyed by the runtime subclass, so subclasses with different annotated methods never
        // share an entry.
        ArrayList<MethodAndTaskerInput> methodAndTaskerInputList = classMethods.get(clazz);
        if (methodAndTaskerInputList == null) {
            methodAndTaskerInputList = new ArrayList<>();
            Method[] methods = clazz.getMethods();
            TaskerInput taskerInput;
            for (Method method : methods) {
                taskerInput = method.getAnnotation(TaskerInput.class);
                if (taskerInput == null) {
                    continue;
                }

                result.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), method, taskerInput, parent));
                methodAndTaskerInputList.add(new MethodAndTaskerInput(method, taskerInput));
            }
            classMethods.put(clazz, methodAndTaskerInputList);
        } else {
            for (MethodAndTaskerInput methodAndTaskerInput : methodAndTaskerInputList) {
                result.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), methodAndTaskerInput.method, methodAndTaskerInput.taskerInput, parent));
            }
        }
        // Collections.sort is stable, so inputs with equal Order keep the order of getMethods,
        // which the JVM does not specify.
        Collections.sort(result, new Comparator<TaskerDynamicInputMethod>() {
            @Override
            public int compare(TaskerDynamicInputMethod lhs, TaskerDynamicInputMethod rhs) {
                return Integer.valueOf(lhs.getTaskerInput().Order()).compareTo(rhs.getTaskerInput().Order());
            }
        });
        return result;
    }

    /**
     * Splits single-element String[] values on the root separator and writes them back through the
     * setter. For example, {"a,b,c"} with separator "," becomes {"a","b","c"}. Null arrays, empty
     * arrays and arrays with two or more elements are left as they are.
     */
    public void convertEligibleFieldsToArrays() {
        ArrayList<TaskerDynamicInputMethod> inputMethods = getFlatInputMethods();
        for (TaskerDynamicInputMethod taskerDynamicInputMethod : inputMethods) {
            if (!taskerDynamicInputMethod.getType().equals(String[].class)) continue;
            String[] currentValue = (String[]) taskerDynamicInputMethod.getValue();
            // An array that already has several elements is taken as already split.
            if (currentValue == null || currentValue.length != 1) continue;
            String singleValue = currentValue[0];
            String[] newValue = Util.split(singleValue, taskerDynamicInputMethod.getSeparator());
            taskerDynamicInputMethod.setValue(newValue);
        }
    }

    private Object getGeneratedValue(String key) {
        return getGeneratedValues().get(key);
    }

    private void setGeneratedValue(String key, Object value) {
        getGeneratedValues().put(key, value);
    }

    public void addTaskerVariablesForActivity(ArrayList<TaskerVariableClass> variableClasses) {

    }

    /**
     * Synchronized so the map is created lazily only once even when several threads ask at the
     * same time.
     */
    public synchronized HashMap<String, Object> getGeneratedValues() {
        if (generatedValues == null) {
            generatedValues = new HashMap<>();
        }
        return generatedValues;
    }

    /**
     * Matches by name only; with overloaded methods, which one comes first depends on the
     * getMethods order.
     */
    public Method getRootMethod(final String methodName) {
        return CollectionUtil.findFirst(App.getInstance(), Arrays.asList(getClass().getMethods()), new ResultRegistry<Method, Boolean>() {
            @Override
            public Boolean call(Method item) throws Exception {
                return item.getName().equals(methodName);
            }
        });
    }

    /**
     * A void annotated method carries no value and acts only through call.
     */
    public static boolean classIsNotVoid(Class<?>  type) {
        return type != void.class;
    }

    public ArrayList<TaskerDynamicInputMethod> getFlatInputMethods() {
        return getFlatInputMethods(this);
    }

    /**
     * Shared view over reflected inputs and generated inputs, so editors can read, write and
     * type-check both the same way.
     */
    public static interface TaskerDynamicInputBase<TTaskerInput extends TaskerInput> {
        TTaskerInput getTaskerInput();
        String getKey();
        Object getValue();
        void setValue(Object value);
        void call(ActivityConfigDynamic activityConfig);
        Class<?> getType();
        TaskerDynamicInputBase getOriginatingInputMethod();
        String getSeparator();
        boolean hasInput();
    }

    /**
     * An inner class, so its getter and setter are invoked on the enclosing TaskerDynamicInput
     * instance.
     */
    public class TaskerDynamicInputMethod implements TaskerDynamicInputBase<TaskerInput> {
        private TaskerInput taskerInput;
        private Method getMethod;
        private Method setMethod;
        private Context context;
        /**
         * The group entry whose nested object holds this input; null for inputs at the top level.
         */
        private TaskerDynamicInputMethod originatingInputMethod;

        public TaskerDynamicInputMethod(Context context, Method getMethod, TaskerInput taskerInput, TaskerDynamicInputMethod originatingInputMethod) {
            this.context = context;
            this.getMethod = getMethod;
            this.taskerInput = taskerInput;
            this.originatingInputMethod = originatingInputMethod;
        }

        @Override
        public boolean hasInput() {
            return classIsNotVoid(getType());
        }

        private Method getGetMethod() {
            return getMethod;
        }

        @Override
        public Object getValue() {
            Object object = null;
            if (hasInput()) {
                try {
                    // Reflection failures are passed to Util.handleException, and the method then
                    // returns null.
                    object = getGetMethod().invoke(TaskerDynamicInput.this);
                } catch (Exception e) {
                    Util.handleException(taskerIntent.getContext(), e);
                }
            }
            return object;
        }

        @Override
        public void setValue(Object value) {
            if (hasInput()) {
                try {
                    getSetMethod().invoke(TaskerDynamicInput.this, value);
                } catch (Exception e) {
                    Util.handleException(taskerIntent.getContext(), e);
                }
            }
        }

        @Override
        public void call(ActivityConfigDynamic activityConfig) {
            try {
                getGetMethod().invoke(TaskerDynamicInput.this, activityConfig);
            } catch (Exception e) {
                Util.handleException(taskerIntent.getContext(), e);
            }
        }

        private Method getSetMethod() {
            if (setMethod == null) {
                try {
                    // The setter name replaces the leading "get" of the getter name, so getName
                    // becomes setName. Its parameter type must exactly equal the getter's return
                    // type. If none is found, setMethod stays null and the lookup is retried next
                    // time, while setValue's invoke fails inside its catch.
                    setMethod = TaskerDynamicInput.this.getClass().getMethod(getMethod.getName().replaceFirst("^get", "set"), getMethod.getReturnType());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Util.handleException(taskerIntent.getContext(), e);
                }
            }
            return setMethod;
        }

        @Override
        public TaskerInput getTaskerInput() {
            return taskerInput;
        }

        @Override
        public String getKey() {
            // replace removes every occurrence of "get", not only the prefix: getName gives
            // "Name", but getTarget gives "Tar".
            return getGetMethod().getName().replace("get", "");
        }

        @Override
        public Class<?> getType() {
            return getGetMethod().getReturnType();
        }

        @Override
        public String getSeparator() {
            // Every input, nested or not, uses the root's separator.
            return root.getSeparatorFromInput();
        }

        public TaskerDynamicInput getRoot() {
            return root;
        }

        public Method getRootMethod(String name) {
            return root.getRootMethod(name);
        }

        /**
         * Looks the method up on the root's class by name; if no method is found, the call returns
         * null.
         */
        public <T> T callMethod(String name, Object... args) {
            return callMethod(getRootMethod(name), args);
        }

        @SuppressWarnings("unchecked")
        public <T> T callMethod(Method method, Object... args) {
            Object result = null;
            if (method != null) {
                try {
                    result = method.invoke(root, args);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return (T) result;
        }

        @Override
        public TaskerDynamicInputMethod getOriginatingInputMethod() {
            return originatingInputMethod;
        }
    }

    /**
     * A generated input has no getter; its value lives in the enclosing object's value map under
     * its key, which getGeneratedInputs has already prefixed.
     */
    public class TaskerDynamicGeneratedInput implements TaskerDynamicInputBase<TaskerInputGenerated> {
        private TaskerInputGenerated taskerInput;
        private String key;
        private Class<?> type;
        private ActivityConfigDynamic.PreferencePaths path;

        public TaskerDynamicGeneratedInput() {
        }

        public TaskerDynamicGeneratedInput(String key) {
            setKey(key);
        }

        @Override
        public String getKey() {
            return key;
        }

        public TaskerDynamicInputBase setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        public TaskerInputGenerated getTaskerInput() {
            return taskerInput;
        }

        public TaskerDynamicGeneratedInput setTaskerInput(TaskerInputGenerated taskerInput) {
            this.taskerInput = taskerInput;
            return this;
        }

        @Override
        public Object getValue() {
            // Reads by the stored key as is, without adding the prefix again.
            return getGeneratedValue(key);
        }

        @Override
        public void setValue(Object value) {
            setGeneratedValue(key, value);
        }

        @Override
        public void call(ActivityConfigDynamic activityConfig) {

        }

        @Override
        public String getSeparator() {
            return null;
        }

        @Override
        public Class<?> getType() {
            // A type that was never set is treated as String.
            return type == null ? String.class : type;
        }

        public TaskerDynamicGeneratedInput setType(Class<?> type) {
            this.type = type;
            return this;
        }

        @Override
        public TaskerDynamicGeneratedInput getOriginatingInputMethod() {
            return null;
        }

        @Override
        public boolean hasInput() {
            return classIsNotVoid(getType());
        }

        public ActivityConfigDynamic.PreferencePaths getPath() {
            return path;
        }

        public TaskerDynamicGeneratedInput setPath(ActivityConfigDynamic.PreferencePaths path) {
            this.path = path;
            return this;
        }
    }

    /**
     * Cache entry pairing a method with its annotation, so later scans skip the reflection lookup.
     */
    public static class MethodAndTaskerInput {
        public Method method;
        public TaskerInput taskerInput;

        public MethodAndTaskerInput(Method method, TaskerInput taskerInput) {
            this.method = method;
            this.taskerInput = taskerInput;
        }
    }


    /**
     * Choice strings for the four setting actions, each a number, a colon and a label.
     */
    public static final String TOGGLE = "3:Toggle";
    public static final String ENABLE = "1:Enable";
    public static final String DISABLE = "2:Disable";
    public static final String DON_T_CHANGE = "0:Don't Change";
}
