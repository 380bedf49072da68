/*
 * Lets an input built in code be read through the TaskerInput interface just like an annotated
 * one. The title is plain text held in a field and read with getTitle. Every annotation member
 * returns a fixed answer: the NULL_INT or NULL_STRING markers, zero or false.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.annotation.Annotation;

/**
 * The TaskerInput of an input that has no getter: built in code, with its title as text instead of
 * a resource. Every other member answers as an unset annotation would.
 */
public class TaskerInputGenerated implements TaskerInput {
	private String title;

	public TaskerInputGenerated(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override public int Name() { return NULL_INT; }
	@Override public int Description() { return NULL_INT; }
	@Override public int Order() { return 0; }
	@Override public int DefaultValue() { return NULL_INT; }
	@Override public int Hint() { return NULL_INT; }
	@Override public int Icon() { return NULL_INT; }
	@Override public boolean IsCategory() { return false; }
	@Override public boolean IsScreen() { return false; }
	@Override public boolean IsSeparator() { return false; }
	@Override public boolean IsHidden() { return false; }
	@Override public boolean IsOptionsMultiple() { return false; }
	/**
	 * This is a one-element array holding NULL_STRING, not an empty array, so a caller that reads
	 * the first option gets the marker and not an index error.
	 */
	@Override public String[] Options() { return new String[]{NULL_STRING}; }
	@Override public String OptionsDynamic() { return NULL_STRING; }
	@Override public String OptionsBlurb() { return NULL_STRING; }
	@Override public String OnPrefChanged() { return NULL_STRING; }
	@Override public String ObjectKey() { return NULL_STRING; }

	/**
	 * Reports TaskerInput itself, as java.lang.annotation.Annotation expects an implementation to
	 * name the annotation it represents.
	 */
	@Override
	public Class<? extends Annotation> annotationType() {
		return TaskerInput.class;
	}
}
