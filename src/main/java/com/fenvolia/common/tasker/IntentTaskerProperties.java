package com.fenvolia.common.tasker;

/**
 * Extra behaviour a plug-in can hand out through getProperties().
 */
public interface IntentTaskerProperties<T> {
}
