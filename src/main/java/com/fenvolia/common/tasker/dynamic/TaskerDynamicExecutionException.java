/*
 * Unchecked exception carrying an ActionFireResult, built from a message, an exception or a ready
 * result, which fire catches and returns as the action's outcome instead of a success.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.tasker.ActionFireResult;

public class TaskerDynamicExecutionException extends RuntimeException {
    private ActionFireResult actionFireResult;

    public TaskerDynamicExecutionException(ActionFireResult result) {
        actionFireResult = result;
    }

    public TaskerDynamicExecutionException(String message) {
        this(new ActionFireResult(message));
    }

    public TaskerDynamicExecutionException(Exception e) {
        this.actionFireResult = new ActionFireResult(e);
    }
    public ActionFireResult getActionFireResult() {
        return actionFireResult;
    }
}
