/*
 * Each constant stores its media-type string in a final field that the constructor sets once; form
 * is the DataType default of AuthorizationOAuth2Explicit.
 */
package com.fenvolia.retrofit;

/**
 * How a request body is sent: as JSON or as a url-encoded form. getDataType gives the media type.
 */
public enum ContentDataType {
    json("application/json"), form("application/x-www-form-urlencoded");

    private final String dataType;

    ContentDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }
}
