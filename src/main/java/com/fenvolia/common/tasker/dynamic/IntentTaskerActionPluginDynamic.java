/*
 * Keeps a dynamic action's parameters as one JSON string under the "parameters" extra and rebuilds
 * a typed input object from it by reflection and a JSON helper. setInput serialises the input with
 * Gson and can wrap Tasker variable references in a marker. getInput turns each marked region back
 * into JSON-escaped text, relocates moved keys, then deserialises. fire builds the input and runs
 * each filtered output provider in order, storing results and variable-name objects in two
 * parallel lists. fillLocalVarsAndValues later reads those lists by index, so it depends on fire
 * having run on the same instance.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;
import com.fenvolia.common8.AndroidVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IntentTaskerActionPluginDynamic<TInput extends TaskerDynamicInput> extends IntentTaskerActionPlugin {
    /**
     * Built on first use and shared by all instances; HTML escaping is off so characters such as <
     * and = stay literal in the stored parameter JSON.
     */
    private static Gson gson;
    public static final String PARAMETERSKEY = "parameters";
    private ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs;
    /**
     * Matches the shortest text between two markers; (.|\n) lets a value span line breaks, and the
     * lazy +? keeps adjacent marked variables as separate matches.
     */
    final Pattern patternVariables = Pattern.compile(VARIABLE_SURROUNDER + "((.|\\n)+?)" + VARIABLE_SURROUNDER);
    private TaskerDynamicOutputProviders outputProviders;
    /**
     * Filled by fire together with objectsWithVariableNames, one entry each per provider, so index
     * i in one list belongs to index i in the other.
     */
    ArrayList<ITaskerDynamicOutput<TInput>> results = new ArrayList<>();
    ArrayList<Object> objectsWithVariableNames = new ArrayList<>();
    /**
     * Set by fire with calculateAll true and reused when local variables are filled afterwards.
     */
    TInput inputFromFire = null;

    public IntentTaskerActionPluginDynamic(Context context, Intent intent, boolean checkSettings, boolean checkUpdate, boolean checkChangeID) {
        super(context, intent, checkSettings, checkUpdate, checkChangeID);
    }

    public IntentTaskerActionPluginDynamic(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentTaskerActionPluginDynamic(Context context, boolean skipChecks) {
        super(context, skipChecks);
    }


    public IntentTaskerActionPluginDynamic(Context context) {
        super(context);
    }

    public IntentTaskerActionPluginDynamic(Context context, String keyPostfixOverride) {
        super(context, keyPostfixOverride);
    }

    private static boolean isJsonObject(Object value) {
        return value != null && JSONObject.class.isAssignableFrom(value.getClass());
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
        }
        return gson;
    }


    /**
     * Invokes the method named by OptionsDynamic and joins each option's default-value string with
     * the separator; returns null when no method is named or the call does not yield a
     * TaskerInputOption array.
     */
    public static String getDefaultValue(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod method, String separator) {
        String optionsDynamic = taskerInput.OptionsDynamic();
        if (TaskerDynamicInput.isNull(optionsDynamic)) return null;
        Object options = method.callMethod(optionsDynamic);
        if (!(options instanceof TaskerInputOption[])) {
            return null;
        }
        return Util.joinArray((TaskerInputOption[]) options, separator, TaskerInputOption::toDefaultValueString);
    }

    /**
     * Lets appendFromDynamicInputs serve both declared method inputs and generated inputs, which
     * take their display names from different places.
     */
    private abstract class StringBlurbGetter<T extends TaskerDynamicInput.TaskerDynamicInputBase> {
        public abstract String getName(T input);
    }

    @Override
    protected void appendToStringBlurb(StringBuilder builder) {
        // Reads the input without array conversion, since only display text is needed here.
        TInput input = getInput(false);
        if (input != null) {
            appendFromDynamicInputs(builder, input, input.getFlatInputMethods(), new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicInputMethod>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicInputMethod input) {
                    return getString(input.getTaskerInput().Name());
                }
            });
            appendFromDynamicInputs(builder, input, generatedInputs, new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicGeneratedInput>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
                    return input.getTaskerInput().getTitle();
                }
            });
        }
        super.appendToStringBlurb(builder);
    }

    /**
     * Despite its name, the list parameter shadows the field and receives method inputs as well as
     * generated ones.
     */
    private <T extends TaskerDynamicInput.TaskerDynamicInputBase> void appendFromDynamicInputs(StringBuilder builder, TInput input, ArrayList<T> generatedInputs, StringBlurbGetter<T> blurbGetter) {
        if (generatedInputs != null) {
            for (T methodGenerated : generatedInputs) {
                Object value = methodGenerated.getValue();
                // A false boolean is skipped, so unset flags add nothing to the blurb.
                if (value instanceof Boolean) {
                    if (!(Boolean) value) continue;
                }
                String valueString = TaskerFieldEditors.convert(methodGenerated);
                if (Util.isEmpty(valueString)) continue;
                TaskerInput taskerInput = methodGenerated.getTaskerInput();
                String optionsBlurb = taskerInput.OptionsBlurb();
                // When OptionsBlurb names a method on the input, that method turns the stored
                // value into display text. For multiple-choice inputs each split value is
                // converted separately and the results rejoined.
                if (TaskerDynamicInput.isNotNull(optionsBlurb)) {
                    try {
                        Method rootMethod = input.getRootMethod(optionsBlurb);
                        if (taskerInput.IsOptionsMultiple() && rootMethod != null) {
                            ArrayList<String> values = Util.splitMultipleValues(valueString);
                            ArrayList<String> blurbMultiple = new ArrayList<>();
                            for (String oneValue : values) {
                                blurbMultiple.add((String) rootMethod.invoke(input, oneValue));
                            }
                            valueString = Util.joinMultipleValues(blurbMultiple);
                        } else {
                            if (rootMethod != null)
                                valueString = (String) rootMethod.invoke(input, valueString);
                        }
                    } catch (Exception e) {
                        // On failure the unconverted value is still shown.
                        e.printStackTrace();
                        Util.handleException(context, e);
                    }
                } else if (Util.isNotEmpty(valueString)) {
                    String[] options = taskerInput.Options();
                    // A first entry equal to NULL_STRING means there are no static options.
                    // Otherwise entries are "key:label" pairs; for options {"1:Low","2:High"} and
                    // value "2", the label "High" is shown. Entries without exactly one colon are
                    // ignored.
                    if (!options[0].equals(TaskerInput.NULL_STRING)) {
                        // options are "key:label" pairs; show the label of the selected key
                        for (String option : options) {
                            if (option == null) continue;
                            String[] keyValue = option.split(":");
                            if (keyValue.length != 2) continue;
                            if (!keyValue[0].equals(valueString)) continue;
                            valueString = keyValue[1];
                            break;
                        }
                    }
                }
                String name = blurbGetter.getName(methodGenerated);
                TaskerDynamicInput.TaskerDynamicInputBase originatingInputMethod = methodGenerated.getOriginatingInputMethod();
                // A value from an input nested under an object key is prefixed with its parent's
                // name, giving for example "Parent Child".
                if (originatingInputMethod != null && TaskerDynamicInput.isNotNull(originatingInputMethod.getTaskerInput().ObjectKey())) {
                    name = getString(originatingInputMethod.getTaskerInput().Name()) + " " + name;
                }
                appendIfNotNull(builder, name, valueString);
            }
        }
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        addStringKey(PARAMETERSKEY);
    }

    @Override
    public void setVariablesToReplaceFromKeys() {
        super.setVariablesToReplaceFromKeys();
        // Declares the parameters extra as JSON-encoded, so values that Tasker substitutes into it
        // are encoded for JSON.
        TaskerPlugin.setKeyEncoding(getExtraBundle(), new String[]{PARAMETERSKEY}, TaskerPlugin.Encoding.JSON);
    }

    public void setInput(TInput inputContainer, boolean addVariableSurrounders) {
        // A null container is ignored and the stored parameters stay unchanged.
        if (inputContainer == null) return;
        setInput(getGson().toJson(inputContainer), addVariableSurrounders);
    }

    public void setInput(String jsonParameters, boolean addVariableSurrounders) {
        if (jsonParameters == null) return;
        if (addVariableSurrounders) {
            // mark Tasker variables so they can be unescaped after Tasker replaces them
            jsonParameters = jsonParameters.replaceAll("(%[a-zA-Z0-9_]+(\\([#:0-9<>/\\?a-zA-Z%]*\\))?)", VARIABLE_SURROUNDER + "$1" + VARIABLE_SURROUNDER);
        }
        setTaskerValue(PARAMETERSKEY, jsonParameters);
    }

    /**
     * Depth-first search: nested objects are searched before the current key is compared, and the
     * first match is returned. The matched key is removed in place, because org.json's put with a
     * null value deletes it. Returns null when nothing matches.
     */
    private Object getValueForKey(JSONObject json, String key) throws JSONException {
        Iterator<String> keys = json.keys();
        Object result;
        while (keys.hasNext()) {
            String next = keys.next();
            Object o = json.opt(next);
            if (o == null) continue;
            if (isJsonObject(o)) {
                result = getValueForKey((JSONObject) o, key);
                if (result != null) return result;
            }
            if (!next.equals(key)) continue;
            json.put(next, null);
            return o;
        }
        return null;
    }

    private void fixMovedFields(JSONObject json, List<String> movedFields, Class<? extends TInput> inputClass) throws JSONException, NoSuchFieldException {
        for (String field : movedFields) {
            // Each entry is a dotted target path ending in the field name; "a.b.x" is split at the
            // last dot into path "a.b" and name "x".
            int lastDot = field.lastIndexOf(".");
            String path = field.substring(0, lastDot);
            String fieldName = field.substring(lastDot + 1);
            Object valueForKey = getValueForKey(json, fieldName);
            // A key found nowhere leaves the JSON unchanged for that entry.
            if (valueForKey == null) continue;
            setValueInKey(json, Util.splitToList(path, "."), fieldName, valueForKey);
        }
    }

    /**
     * Consumes the head of the path list on each call, so the caller's list is emptied. Missing or
     * non-object children are replaced with new objects; path [a,b] with field x sets json.a.b.x.
     */
    private void setValueInKey(JSONObject json, ArrayList<String> path, String fieldName, Object value) throws JSONException {
        if (path.size() > 0) {
            String pathElement = path.remove(0);

            Object child = json.opt(pathElement);
            if (!isJsonObject(child)) {
                child = new JSONObject();
                json.put(pathElement, child);
            }
            setValueInKey((JSONObject) child, path, fieldName, value);
        } else {
            json.put(fieldName, value);
        }
    }

    /**
     * Applies only to classes annotated with TaskerInputClassMoved. The string is reassigned only
     * after a successful rewrite, so on any error the original JSON is returned.
     */
    private String fixMovedFields(String jsonParameters, Class<? extends TInput> inputClass) {
        TaskerInputClassMoved movedAnnotation = inputClass.getAnnotation(TaskerInputClassMoved.class);
        if (movedAnnotation != null) {
            try {
                JSONObject json = new JSONObject(jsonParameters);
                List<String> movedFields = Arrays.asList(movedAnnotation.MovedKeys());
                fixMovedFields(json, movedFields, inputClass);
                jsonParameters = json.toString();
            } catch (Exception e) {
                Util.handleException(context, e);
            }
        }
        return jsonParameters;
    }

    /**
     * Returns null when no input class is given or any step fails.
     */
    public TInput getInput(boolean calculateAll) {
        TInput result = null;
        try {
            String jsonParameters = getTaskerValue(PARAMETERSKEY);
            Class<? extends TInput> inputClass = getInputClass();
            if (inputClass != null) {
                if (jsonParameters == null) {
                    // Assumes the first declared constructor accepts this plugin plus one
                    // argument, which is passed as null.
                    Constructor<?> constructor = inputClass.getDeclaredConstructors()[0];
                    result = (TInput) constructor.newInstance(this, null);
                } else {
                    // Each marked region is replaced by its inner text with backslashes escaped
                    // first, then quotes. For example, marker+say "hi"+marker becomes say \"hi\",
                    // so a substituted value cannot break the JSON string. Escaping backslashes
                    // first keeps the added escapes from being doubled.
                    if (jsonParameters.contains(VARIABLE_SURROUNDER)) {
                        // replace marked variables with their JSON-escaped values
                        Matcher matcher = patternVariables.matcher(jsonParameters);
                        while (matcher.find()) {
                            jsonParameters = jsonParameters.replace(matcher.group(), matcher.group(1).replace("\\", "\\\\").replace("\"", "\\\""));
                        }
                    }
                    // Moved keys must be relocated before deserialising, or their values would not
                    // reach the new fields.
                    jsonParameters = fixMovedFields(jsonParameters, inputClass);
                    result = JsonHelper.getInstance().fromJson(jsonParameters, inputClass);
                    // Links the parsed input back to this plugin.
                    result.setTaskerIntent(this, result);
                    if (calculateAll && shouldConvertEligibleFieldsToArrays()) result.convertEligibleFieldsToArrays();
                }
            }
        } catch (Exception e) {
            // Any failure becomes null, which fire reports as "No input".
            e.printStackTrace();
            Util.handleException(context, e);
            result = null;
        }
        return result;
    }

    /**
     * Subclasses return false to keep fields as parsed even when calculateAll is requested.
     */
    protected boolean shouldConvertEligibleFieldsToArrays() {
        return true;
    }

    /**
     * Built once and cached. The subclass adds providers, and only those whose shouldExecute
     * returns true for this plugin are kept. The local variable shadows the field until the
     * filtered list is stored.
     */
    public TaskerDynamicOutputProviders getOutputProviders() {
        if (outputProviders == null) {
            TaskerDynamicOutputProviders outputProviders = new TaskerDynamicOutputProviders();
            addOutputProviders(outputProviders);
            ArrayList<TaskerDynamicOutputProvider> filtered = CollectionUtil.filterCollectionSafe(context, outputProviders, new ResultRegistry<TaskerDynamicOutputProvider, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicOutputProvider item) throws Exception {
                    return item.shouldExecute(IntentTaskerActionPluginDynamic.this);
                }
            });
            this.outputProviders = new TaskerDynamicOutputProviders();
            this.outputProviders.addAll(filtered);
        }
        return outputProviders;
    }


    @Override
    public ActionFireResult fire() {
        inputFromFire = getInput(true);
        if (inputFromFire == null) return new ActionFireResult("No input");
        try {
            for (TaskerDynamicOutputProvider output : getOutputProviders()) {
                Integer minApi = output.getMinimumApi();
                // A provider needing a newer API aborts the whole fire with a localised message;
                // results of earlier providers stay in the lists. With minimum 26 and no name, the
                // message names "API 26".
                if (minApi != null && AndroidVersion.isBefore(minApi)) {
                    String name = output.getMinimumApiName();
                    if (name == null) name = "API " + Integer.toString(minApi);
                    throw new TaskerDynamicExecutionException(MessageFormat
                            .format(context.getString(R.string.can_only_run_on_android_version_value), name));
                }
                // Both lists are appended in the same iteration to keep their indexes aligned.
                results.add(output.execute(inputFromFire));
                objectsWithVariableNames.add(output.getInputWithVariableName(inputFromFire));
            }
        } catch (TaskerDynamicExecutionException e) {
            return e.getActionFireResult();
        }
        return new ActionFireResult();
    }

    @Override
    protected void fillDefaultValues(ArrayList<IntentTaskerPlugin.DefaultValue> result) {
        super.fillDefaultValues(result);
        TInput input = getInput(false);
        if (input != null) {
            // Initial values are applied before the method inputs are read.
            input.setInitialValues();
            for (TaskerDynamicInput.TaskerDynamicInputMethod inputMethod : input.getFlatInputMethods()) {
                TaskerInput taskerInput = inputMethod.getTaskerInput();
                int defaultValueResId = taskerInput.DefaultValue();
                String separator = inputMethod.getSeparator();
                String defaultValueFromMethod;
                if (TaskerDynamicInput.isNotNull(defaultValueResId)) {
                    defaultValueFromMethod = getString(defaultValueResId);
                } else {
                    defaultValueFromMethod = getDefaultValue(taskerInput, inputMethod, separator);
                }

                if (defaultValueFromMethod == null) continue;
                result.add(new IntentTaskerPlugin.DefaultValue(inputMethod.getKey(), TaskerFieldEditors.convert(inputMethod.getType(), defaultValueFromMethod, separator)));
            }
        }
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
        super.fillLocalVarsAndValues(localVars);
        TInput inputFilled = inputFromFire;
        int i = 0;
        for (ITaskerDynamicOutput<TInput> result : results) {
            if (result != null) {
                result.fillLocalVarsAndValues(inputFilled, localVars);
            }
            Object oneResultInputWithVariable = objectsWithVariableNames.get(i);
            localVars.putAll(getLocalVarAndValues(context, getVarNamePrefix(), result, null, oneResultInputWithVariable));
            i++;
        }
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    public ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> getGeneratedInputs() {
        return generatedInputs;
    }

    public void setGeneratedInputs(ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs) {
        this.generatedInputs = generatedInputs;
    }

    protected abstract Class<? extends TInput> getInputClass();

    protected abstract void addOutputProviders(TaskerDynamicOutputProviders outputProviders);

    /**
     * Marker wrapped around Tasker variables. It must not otherwise occur in parameter JSON,
     * because getInput treats any text between two markers as a variable value.
     */
    private static final String VARIABLE_SURROUNDER = "#\u00a7\u00a3\u00a7\u00a3\u00a7@VARIABLE#\u00a7\u00a3\u00a7\u00a3\u00a7@";

}
