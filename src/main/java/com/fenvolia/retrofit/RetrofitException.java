package com.fenvolia.retrofit;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Exception thrown when a problem occurred during retrofit.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * A non-200 HTTP status code was received from the server.
         */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    /**
     * Copies every field, including kind and retrofit, so subclasses can wrap an existing error.
     */
    public RetrofitException(RetrofitException retrofitException) {
        this(retrofitException.getMessage(), retrofitException.getUrl(), retrofitException.getResponse(), retrofitException.getKind(), retrofitException.getCause(), retrofitException.getRetrofit());
    }

    /**
     * HTTP response body converted to specified {@code type}. {@code null} if there is no
     * response.
     *
     * @throws IOException if unable to convert the body to the specified {@code type}.
     */
    public <T> T getErrorBodyAs(Type type) throws IOException {
        // Network, unexpected and googleAuthError exceptions all have no response, so they return
        // null here; retrofit, null for the first two, is only read past this check.
        if (response == null || response.errorBody() == null) {
            return null;
        }
        return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(response.errorBody());
    }

    private final String url;
    private final Response response;
    private final Kind kind;
    private final Retrofit retrofit;

    /**
     * retrofit may be null; getErrorBodyAs relies on response being null whenever it is.
     */
    RetrofitException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        // The message is two response values joined by a space.
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
    }

    /**
     * Kind.HTTP but with no URL or response, so getErrorBodyAs returns null.
     */
    public static RetrofitException googleAuthError(Retrofit retrofit) {
        return new RetrofitExceptionPermissionMissing(null, null, null, Kind.HTTP, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.NETWORK, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        // The message is the cause's message, which may be null.
        return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    public String getUrl() {
        return url;
    }

    public Response getResponse() {
        return response;
    }

    public Kind getKind() {
        return kind;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
