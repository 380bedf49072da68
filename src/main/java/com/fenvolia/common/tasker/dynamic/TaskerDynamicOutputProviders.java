package com.fenvolia.common.tasker.dynamic;

import java.util.ArrayList;

/**
 * The output providers of one dynamic action, run in order on fire.
 */
public class TaskerDynamicOutputProviders extends ArrayList<TaskerDynamicOutputProvider> {
}
