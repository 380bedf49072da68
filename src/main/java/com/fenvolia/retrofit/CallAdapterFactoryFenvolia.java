/*
 * Wraps Retrofit's RxJava2 call adapter so the Single a service method returns runs its request on
 * the io scheduler, delivers on the main or computation thread, and reports failures as
 * RetrofitException. get instantiates the ErrorHandler class named by the service class's
 * RetrofitFenvolia annotation into a field, then wraps the stock adapter. The inner
 * RxCallAdapterWrapper reads that field and clientArgs when an error arrives. Errors pass through
 * preHandle, conversion, handle and then the ClientArgs error-handling mode, in that order.
 */
package com.fenvolia.retrofit;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.interceptor.call.InterceptorCallDefaultQueryParameters;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class CallAdapterFactoryFenvolia extends CallAdapter.Factory {
    /**
     * subscribeOn(io) runs the network call on an io thread, and observeOn(mainThread) then
     * delivers the value or error on the Android main thread.
     */
    private static final SingleTransformer NETWORK_REQUEST_TRANSFORMER_UI_THREAD = new SingleTransformer() {
        @Override
        public SingleSource apply(Single observableApi) {
            return observableApi
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };
    /**
     * Uses the same io subscription, but delivery on the computation scheduler keeps results off
     * the main thread.
     */
    private static final SingleTransformer NETWORK_REQUEST_TRANSFORMER_COMPUTATION_THREAD = new SingleTransformer() {
        @Override
        public SingleSource apply(Single upstream) {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation());
        }
    };

    /**
     * The two shared raw transformers are cast to the caller's element type, which holds because
     * they only move work between threads. Example: false gives io subscription with delivery on
     * the computation thread.
     */
    public static <T> SingleTransformer<T, T> NETWORK_REQUEST(boolean onNextInUIThread) {
        return onNextInUIThread ? NETWORK_REQUEST_TRANSFORMER_UI_THREAD : NETWORK_REQUEST_TRANSFORMER_COMPUTATION_THREAD;
    }

    private final RxJava2CallAdapterFactory original;

    /**
     * Read in get for the query parameters and the service class, and in adapt for the thread
     * choice and the error mode.
     */
    private ClientArgs clientArgs;
    public CallAdapterFactoryFenvolia(ClientArgs clientArgs) {
        this.clientArgs = clientArgs;
        // The stock factory does the actual Call-to-Single adaptation; this class only decorates
        // its result.
        original = RxJava2CallAdapterFactory.create();
    }

    public static CallAdapterFactoryFenvolia create(ClientArgs clientArgs) {
        return new CallAdapterFactoryFenvolia(clientArgs);
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        InterceptorCallDefaultQueryParameters interceptor = new InterceptorCallDefaultQueryParameters(annotations);
        interceptor.addQueryParameters(clientArgs.getCustomQueryParameters());
        // The lookup uses the service class from clientArgs, not the method being adapted, so all
        // methods of one service get the same handler class.
        Class serviceClass = clientArgs.getServiceClass();
        Annotation[] serviceClassAnnotations = serviceClass.getAnnotations();
        RetrofitFenvolia retrofitAnnotation = Util.findAnnotation(serviceClassAnnotations, RetrofitFenvolia.class);
        // Without the annotation, errorHandler keeps whatever value it already had, which is
        // initially null.
        if (retrofitAnnotation != null) {
            // The handler class needs a public constructor taking a Class. Any reflection failure
            // is rethrown as RuntimeException, so get fails.
            try {
                // The handler class the annotation names.
                errorHandler = retrofitAnnotation.ErrorHandler().getConstructor(Class.class).newInstance(clientArgs.getServiceClass());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }
        // The cast assumes original only yields adapters for the stream type Single; the wrapper
        // adds threading and error mapping on top.
        return getNewCallAdapterWrapper(retrofit, (CallAdapter<Single<?>, Single<?>>) original.get(type, annotations, retrofit));
    }

    /**
     * When this is null, adapt skips both preHandle and handle.
     */
    private ErrorHandler errorHandler;
    protected RxCallAdapterWrapper getNewCallAdapterWrapper(Retrofit retrofit, CallAdapter<Single<?>, Single<?>> wrapped) {
        return new RxCallAdapterWrapper(retrofit, wrapped);
    }

    public class RxCallAdapterWrapper implements CallAdapter<Single<?>, Single<?>> {
        private final Retrofit retrofit;
        private final CallAdapter<Single<?>, Single<?>> wrapped;

        public RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<Single<?>, Single<?>> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Single<?> adapt(Call<Single<?>> call) {
            // Threading is composed before onErrorResumeNext, so the error mapping and any handler
            // side effects run on the delivery thread, main or computation.
            return wrapped.adapt(call)
                    .compose(CallAdapterFactoryFenvolia.<Object>NETWORK_REQUEST(clientArgs.onNextInUIThread()))
                    .onErrorResumeNext(new Function<Throwable, SingleSource<?>>() {
                        @Override
                        public SingleSource<?> apply(Throwable throwable) throws Exception {
                            // preHandle returning true means the handler dealt with the failure
                            // itself; the raw throwable then passes through unconverted and handle
                            // is skipped.
                            if (errorHandler == null || !errorHandler.preHandle(throwable)) {
                                RetrofitException error = asRetrofitException(throwable);
                                // handle may return a different error, such as
                                // RetrofitExceptionPermissionMissing for a 403; whatever it
                                // returns is what the mode below emits.
                                if (errorHandler != null)
                                    error = errorHandler.handle(error);
                                // ReturnAsNext decodes the error body as the method's response
                                // type and passes that on instead of the error; a decode failure
                                // falls back to the error. With no response the decoded value is
                                // null, which a Single cannot emit: then the error is passed on as
                                // well.
                                switch (clientArgs.getErrorHandling()) {
                                    case ReturnAsError:
                                        return Single.error(error);
                                    case ReturnAsNext:
                                        try {
                                            Object errorBody = error.getErrorBodyAs(wrapped.responseType());
                                            return errorBody != null ? Single.just(errorBody) : Single.error(error);
                                        } catch (IOException e1) {
                                            return Single.error(error);
                                        }
                                    default:
                                        return Single.error(error);
                                }
                            }
                            return Single.error(throwable);
                        }
                    });
        }

        /**
         * Maps any throwable to one of the three kinds; only the HttpException branch keeps a
         * response and retrofit, so only those errors can decode an error body later.
         */
        private RetrofitException asRetrofitException(Throwable throwable) {
            // We had non-200 http error
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                Response response = httpException.response();
                // httpError builds the message from the status code and reason phrase, for example
                // "404 Not Found".
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            }
            // A network error happened
            if (throwable instanceof IOException) {
                // The IOException becomes both the cause and the source of the message.
                return RetrofitException.networkError((IOException) throwable);
            }

            // We don't know what happened. We need to simply convert to an unknown error
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
