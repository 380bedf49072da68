/*
 * Holds per-service client settings for the Retrofit layer. A subclass names the service class and
 * overrides whichever hooks it needs, while the base returns null or empty defaults for the rest.
 * Header and query maps are built lazily, filled once by their add hooks and then cached. Error
 * handling is resolved once from getErrorHandlingSpecific, with ReturnAsError as the fallback.
 * getCallAdapterFactory hands this object to CallAdapterFactoryFenvolia.create.
 */
package com.fenvolia.retrofit.args;

import com.google.gson.Gson;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.CallAdapterFactoryFenvolia;
import com.fenvolia.retrofit.ContentDataType;
import com.fenvolia.retrofit.annotation.ErrorHandling;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import java.util.HashMap;

public abstract class ClientArgs<T> {
    private HashMap<String, String> customQueryParameters;
    private HashMap<String, String> customHeaders;
    private ErrorHandling errorHandling;

    public abstract Class<T> getServiceClass();

    public void addDefaultQueryParameters(HashMap<String, String> params) {
    }

    /**
     * Null leaves the service annotation's BaseUrl; the system property retrofit.baseUrl, when set,
     * points every such service at another server (e.g. a local stand-in of the web API).
     */
    public String getBaseUrl() {
        return System.getProperty("retrofit.baseUrl");
    }

    /**
     * The add hook runs only on the first call, and later calls return the same mutable map, so
     * values drawn from subclass state are captured at that moment.
     */
    public HashMap<String, String> getCustomQueryParameters() {
        if (customQueryParameters == null) {
            customQueryParameters = new HashMap<>();
            addDefaultQueryParameters(customQueryParameters);
        }
        return customQueryParameters;
    }

    public HashMap<String, String> getCustomHeaders() {
        if (customHeaders == null) {
            customHeaders = new HashMap<>();
            addCustomHeaders(customHeaders);
        }
        return customHeaders;
    }

    public void addCustomHeaders(HashMap<String, String> headers) {
    }

    /**
     * Resolution order is a value set through setErrorHandling, then getErrorHandlingSpecific,
     * then ReturnAsError. The result is cached, and setErrorHandling(null) clears it so the next
     * call resolves again.
     */
    public final ErrorHandling getErrorHandling() {
        if (errorHandling == null)
            errorHandling = getErrorHandlingSpecific();
        //Default to return as error
        if (errorHandling == null) errorHandling = ErrorHandling.ReturnAsError;
        return errorHandling;
    }

    public void setErrorHandling(ErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    /**
     * Looks only at the subclass hook, so a value given through setErrorHandling still counts as
     * default here.
     */
    public boolean hasDefaultErrorHandling() {
        return getErrorHandlingSpecific() == null;
    }

    protected ErrorHandling getErrorHandlingSpecific() {
        return null;
    }

    public ContentDataType getContentType() {
        return null;
    }

    public String getAccount() {
        return null;
    }

    /**
     * Falls back to "Unknown" when the service class lacks the RetrofitFenvolia annotation.
     */
    public String getServiceName() {
        RetrofitFenvolia retrofitAnnotation = getFenvoliaAnnotation();
        return retrofitAnnotation == null ? "Unknown" : retrofitAnnotation.ServiceName();
    }

    private RetrofitFenvolia getFenvoliaAnnotation() {
        return Util.getAnnotation(getServiceClass(), RetrofitFenvolia.class);
    }

    public Integer getConnectTimeout() {
        return null;
    }

    public Integer getReadTimeout() {
        return null;
    }

    public String getSecretKey() {
        return null;
    }
    public boolean onNextInUIThread() {
        return true;
    }

    public Gson getGson() {
        return JsonHelper.getInstance();
    }

    public CallAdapterFactoryFenvolia getCallAdapterFactory() {
        return CallAdapterFactoryFenvolia.create(this);
    }

}
