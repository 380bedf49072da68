/*
 * Runtime-retained and allowed only on methods, so reflection on getters can read each variable's
 * name, labels, array and time flags, and API range.
 */
package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is handed to Tasker as the variable %(prefix)(Name). Read at run time
 * by BroadcastReceiverQuery.getVars and IntentTaskerPlugin.getLocalVarAndValues.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerVariable {
	String Name();
	String Label();
	String HtmlLabel() default "";
	/**
	 * The getter returns an array; Tasker gets one numbered variable per item (%name1, %name2, ...).
	 */
	boolean Multiple() default false;
	/**
	 * The getter returns a time (Date, Calendar or milliseconds); it is offered as date and time variables.
	 */
	boolean IsCalendar() default false;
	/**
	 * The defaults 0 and Integer.MAX_VALUE cover every API level, so a variable is unrestricted
	 * unless a narrower range is set.
	 */
	int MinApi() default 0;
	int MaxApi() default Integer.MAX_VALUE;
}
