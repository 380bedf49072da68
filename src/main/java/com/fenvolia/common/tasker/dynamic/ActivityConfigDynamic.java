/*
 * On create, the input comes from the action intent, and addInputPreferences walks its input
 * methods recursively. Groups become categories or nested screens, and every other input becomes a
 * preference built by its field editor. Each editor that produced a preference is kept in the
 * editors list, in screen order. On accept, finishWithTaskerIntent has those editors write back,
 * stores the same input object in the intent and only then lets the base class finish. The input
 * and editors fields carry state from onCreate to that step.
 */
package com.fenvolia.common.tasker.dynamic;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.fenvolia.common.R;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.conversion.Converters;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditor;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;

import java.util.ArrayList;
import java.util.List;

/**
 * The config screen of a dynamic action, generated from the TaskerInput getters of its input: one
 * preference per input, made by its field editor, a PreferenceCategory per category input and a
 * nested screen per screen input. Accepting stores the edited input as the action's parameters.
 */
public abstract class ActivityConfigDynamic<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic<TInput>> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
    private TInput input;
    private final ArrayList<TaskerFieldEditor<?, ?>> editors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because finishWithTaskerIntent stores this same object after the editors
        // have set their values.
        input = getTaskerIntent().getInput(false);
        addInputPreferences(getPreferenceScreen(), input, null);
    }

    /**
     * Children of an input with an ObjectKey get that key after theirs, so one input class can be
     * shown several times.
     */
    private void addInputPreferences(PreferenceGroup group, TaskerDynamicInput groupInput, TaskerDynamicInputMethod parent) {
        // At the top level there is no parent, so the key is null; a parent without its own
        // ObjectKey passes its NULL_STRING default as is.
        String objectKey = parent == null ? null : parent.getTaskerInput().ObjectKey();
        for (TaskerDynamicInputMethod inputMethod : groupInput.getInputMethods(this, parent)) {
            TaskerInput taskerInput = inputMethod.getTaskerInput();
            if (TaskerDynamicInput.isGroup(taskerInput)) {
                PreferenceGroup childGroup;
                if (taskerInput.IsScreen()) {
                    childGroup = getPreferenceManager().createPreferenceScreen(this);
                    // A nested screen's key is the input's key plus "Settings", so the key
                    // "Network" gives "NetworkSettings".
                    childGroup.setKey(fixInputFieldName(inputMethod.getKey()) + "Settings");
                    childGroup.setSummary(getString(taskerInput.Description()));
                } else {
                    childGroup = new PreferenceCategory(this);
                }
                childGroup.setTitle(getString(taskerInput.Name()));
                // A group must be in the tree before preferences can be added to it.
                group.addPreference(childGroup);
                // The group's value is itself a TaskerDynamicInput; its inputs go into the new
                // group, with this method as their parent so that they pick up its ObjectKey.
                addInputPreferences(childGroup, (TaskerDynamicInput) inputMethod.getValue(), inputMethod);
                continue;
            }
            TaskerFieldEditor<?, ?> editor = TaskerFieldEditors.getEditor(this, inputMethod, groupInput);
            // Inputs with no matching editor, or whose editor builds no preference, are left off
            // the screen and their editors are not kept, so finishWithTaskerIntent never writes
            // them back.
            if (editor == null) continue;
            Preference preference = editor.getPreference(objectKey);
            if (preference == null) continue;
            group.addPreference(preference);
            editors.add(editor);
        }
    }

    /**
     * Puts every editor's value into the input and the input into the action before the base class
     * builds the result and its blurb.
     */
    @Override
    public boolean finishWithTaskerIntent() {
        for (TaskerFieldEditor<?, ?> editor : editors) {
            // Each editor copies its preference's value into the input it was built for before the
            // input is handed over.
            editor.setInputValue();
        }
        getTaskerIntent().setInput(input, true);
        return super.finishWithTaskerIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.xml.config_dynamic;
    }

    @Override
    protected boolean isResultValid(TIntent result) {
        // Every result is accepted; nothing is checked.
        return true;
    }

    /**
     * Called by the editors for each text input; subclasses can set input types or the like. The
     * preference is left as built by default.
     */
    public void addEditTextProperties(EditTextPreference preference, TaskerInput taskerInput) {
    }

    /**
     * The preference of the input named varName in group, if it is of the given class.
     */
    public Preference getInputPreference(PreferenceGroup group, String varName, Class<? extends Preference> preferenceClass) {
        Preference preference = group.findPreference(fixInputFieldName(varName));
        // isInstance is false for null, so both a missing key and a preference of another class
        // give null.
        return preferenceClass.isInstance(preference) ? preference : null;
    }

    /**
     * The preference key of an input from its field or getter name, as TaskerDynamicInputMethod.getKey
     * makes it: "command" and "getCommand" both give "Command".
     */
    public static String fixInputFieldName(String name) {
        String key = name.replace("get", "");
        // "getCommand" loses "get" and becomes "Command", and "command" becomes "Command" once
        // capitalised. "get" alone leaves "", which is returned unchanged, so charAt(0) is never
        // called on an empty string.
        return key.isEmpty() ? key : Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    public static <T> void setListPreferenceValues(ListPreference preference, List<T> items, Converters.Converter<T, String> entryGetter, Converters.Converter<T, String> valueGetter) {
        // Both arrays come from the same list in the same order, so entry i is shown for value i.
        preference.setEntries(convert(items, entryGetter));
        preference.setEntryValues(convert(items, valueGetter));
    }

    public static <T> void setListPreferenceValues(MultiSelectListPreference preference, List<T> items, Converters.Converter<T, String> entryGetter, Converters.Converter<T, String> valueGetter) {
        preference.setEntries(convert(items, entryGetter));
        preference.setEntryValues(convert(items, valueGetter));
    }

    private static <T> String[] convert(List<T> items, Converters.Converter<T, String> converter) {
        String[] result = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = converter.run(items.get(i));
        }
        return result;
    }

    /**
     * Where a generated input's preference goes: the keys of the groups above it, outermost first.
     */
    public static class PreferencePaths extends ArrayList<String> {
    }
}
