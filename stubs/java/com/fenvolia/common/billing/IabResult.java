// Stand-in for the Play in-app billing helper's result (Play billing is not on Maven Central).
package com.fenvolia.common.billing;

public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        // Returns the message as given, whereas the Play helper's result appends a description of
        // the response code.
        return message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
