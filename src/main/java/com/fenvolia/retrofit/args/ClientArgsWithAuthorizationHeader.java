/*
 * Adds an Authorization header built as type, space, key (e.g. "Bearer abc123") and reports the
 * same key as the secret key. The key is read when the header map is first built.
 */
package com.fenvolia.retrofit.args;

import java.util.HashMap;

public abstract class ClientArgsWithAuthorizationHeader<T> extends ClientArgs<T> {
    public abstract String getAuthKey();

    public String getAuthKeyType() {
        return "Bearer";
    }

    @Override
    public String getSecretKey() {
        return getAuthKey();
    }

    @Override
    public void addCustomHeaders(HashMap<String, String> headers) {
        super.addCustomHeaders(headers);
        headers.put("Authorization", getAuthKeyType() + " " + getAuthKey());
    }
}
