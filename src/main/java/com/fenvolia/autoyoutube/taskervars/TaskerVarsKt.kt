@file:JvmName("TaskerVarsKt")

package com.fenvolia.autoyoutube.taskervars

import com.fenvolia.common.tasker.TaskerVariableClass
import com.fenvolia.common.tasker.dynamic.addTaskerVars

/**
 * Both helpers use the fixed "ay" prefix, so instance and class variables share one namespace.
 */
fun HashMap<String, String>.addTaskerVars(instance: Any?) = addTaskerVars("ay", instance)
fun ArrayList<TaskerVariableClass>.addTaskerVarsFromClasses(classes: Collection<Class<*>>, existingVariables: ArrayList<String>? = null, allowHierarchy: Boolean = true) = addTaskerVars(
    "ay", classes, allowHierarchy, existingVariables
)

/**
 * Adds each item's variables with the item's 1-based position after every name (%aytitle1,
 * %aytitle2, ...), so index i of each Tasker array belongs to item i. A null item adds nothing but
 * keeps its position.
 */
fun HashMap<String, String>.addTaskerVarsForItems(items: List<Any?>): HashMap<String, String> {
    items.forEachIndexed { index, item ->
        HashMap<String, String>().addTaskerVars(item).forEach { (name, value) -> put("$name${index + 1}", value) }
    }
    return this
}
