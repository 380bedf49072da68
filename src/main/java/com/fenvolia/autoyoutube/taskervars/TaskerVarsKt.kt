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
