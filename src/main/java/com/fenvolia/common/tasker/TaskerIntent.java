package com.fenvolia.common.tasker;

import android.content.Intent;

/**
 * An intent sent to Tasker. Taken as a parameter by BroadcastReceiverQuery.isConditionSatisfiedWithTarget; no
 * member of it is used yet.
 */
public class TaskerIntent extends Intent {
}
