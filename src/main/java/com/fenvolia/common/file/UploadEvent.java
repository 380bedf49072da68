/*
 * Status message with a success flag, posted on the event bus by FileUploadJob.
 */
package com.fenvolia.common.file;

public class UploadEvent {
    private String message;
    private boolean success;

    public UploadEvent(String message, boolean success) {
        this.message = message;
        this.success = success;
    }
}
