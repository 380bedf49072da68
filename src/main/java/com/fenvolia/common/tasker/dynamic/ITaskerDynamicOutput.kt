/*
 * Defines how dynamic Tasker outputs fill their local variables, plus helpers that build what gets
 * filled. The map extension gathers variable values and the list extension gathers variable
 * descriptions, each appending to its receiver and returning it so calls can be chained. Input
 * options are flattened into "id:name" strings.
 */
package com.fenvolia.common.tasker.dynamic

import com.fenvolia.common.App
import com.fenvolia.common.tasker.BroadcastReceiverQuery
import com.fenvolia.common.tasker.IntentTaskerActionPlugin
import com.fenvolia.common.tasker.TaskerVariableClass

/**
 * What an output provider hands back from a fire: it adds its Tasker variables for the input that
 * produced it.
 */
interface ITaskerDynamicOutput<TInput> {
    fun fillLocalVarsAndValues(input: TInput, localVars: HashMap<String, String>)
}

/**
 * A null object adds nothing. A HashMap is copied in as-is, and any other object is expanded by
 * getLocalVarAndValues under the prefix.
 */
fun <T:Any> HashMap<String, String>.addTaskerVars(
    varNamePrefix: String,
    objectWithVars: T?
): HashMap<String, String> {
    if (objectWithVars != null) {
        putAll(
            objectWithVars as? HashMap<String, String>
                ?: IntentTaskerActionPlugin.getLocalVarAndValues(
                    App.getInstance(),
                    varNamePrefix,
                    objectWithVars
                )
        )
    }
    return this
}

/**
 * Each class's variables are appended in the order of classes. With multiple set, each variable is
 * flagged multiple first, and empty classes leave the list unchanged.
 */
fun ArrayList<TaskerVariableClass>.addTaskerVars(
    varNamePrefix: String,
    classes: Collection<Class<*>>,
    multiple: Boolean = false,
    mandatoryVars: ArrayList<String>? = null,
    lastVarName: Any? = null
): ArrayList<TaskerVariableClass> {
    classes.forEach {
        val vars = BroadcastReceiverQuery.getVars(
            App.getInstance(),
            varNamePrefix,
            it,
            mandatoryVars,
            true,
            lastVarName
        )
        if (multiple) vars.forEach {
            it.multiple = true
        }
        addAll(vars)
    }
    return this
}

/**
 * For example, an option with id 3 and name Red becomes "3:Red".
 */
fun List<TaskerInputOption>.toOptions() = map { "${it.id}:${it.name}" }.toTypedArray()
