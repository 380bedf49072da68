/*
 * Runtime-retained and allowed only on methods, so the config screen finds inputs by reflection.
 * All boolean flags default to false, so an unflagged input is a plain, visible, single-valued
 * field rather than a group or separator.
 */
package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public getter of a TaskerDynamicInput as one input of the config screen. Ids are string
 * resources; unset values hold the sentinels that TaskerDynamicInput.isNull recognizes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerInput {
    String NULL_STRING = "!)!$)=!\"/$)=/)!=";
    int NULL_INT = 141412421;

    int Name();
    int Description();
    int Order() default 0;
    int DefaultValue() default NULL_INT;
    int Hint() default NULL_INT;
    int Icon() default NULL_INT;
    boolean IsCategory() default false;
    boolean IsScreen() default false;
    boolean IsSeparator() default false;
    boolean IsHidden() default false;
    boolean IsOptionsMultiple() default false;
    /**
     * The default is a one-element array holding NULL_STRING rather than an empty array, so absent
     * options show up as that single sentinel, not as length 0.
     */
    String[] Options() default {NULL_STRING};
    String OptionsDynamic() default NULL_STRING;
    String OptionsBlurb() default NULL_STRING;
    String OnPrefChanged() default NULL_STRING;
    String ObjectKey() default NULL_STRING;
}
