package com.fenvolia.retrofit;

import b.a.a.h;
import b.b_2;
import b.c_2;
import b.m;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.interceptor.call.InterceptorCallDefaultQueryParameters;

import io.reactivex.d.g;
import io.reactivex.n;
import io.reactivex.r;
import io.reactivex.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class CallAdapterFactoryFenvolia extends c_2.a_2 {
    /**
     * The two transformers share the first scheduler call and differ only in the second; the UI
     * one uses the same call as BackgroundThreads.mainScheduler().
     */
    private static final s NETWORK_REQUEST_TRANSFORMER_UI_THREAD = new s() {
        @Override
        public r apply(n observableApi) {
            return observableApi
                    .b(io.reactivex.g.a_2.b())
                    .a(io.reactivex.a.b.a_2.a());
        }
    };
    private static final s NETWORK_REQUEST_TRANSFORMER_COMPUTATION_THREAD = new s() {
        @Override
        public r apply(n upstream) {
            return upstream
                    .b(io.reactivex.g.a_2.b())
                    .a(io.reactivex.g.a_2.a());
        }
    };

    /**
     * Returns one of two shared instances; the generic type is unchecked, so any T is accepted.
     */
    public static <T> s<T, T> NETWORK_REQUEST(boolean onNextInUIThread) {
        return onNextInUIThread ? NETWORK_REQUEST_TRANSFORMER_UI_THREAD : NETWORK_REQUEST_TRANSFORMER_COMPUTATION_THREAD;
    }

    private final h original;

    private ClientArgs clientArgs;
    public CallAdapterFactoryFenvolia(ClientArgs clientArgs) {
        this.clientArgs = clientArgs;
        // Created once per factory and delegated to for every service method.
        original = h.a();
    }

    public static CallAdapterFactoryFenvolia create(ClientArgs clientArgs) {
        return new CallAdapterFactoryFenvolia(clientArgs);
    }

    @Override
    public c_2<?, ?> get(Type type, Annotation[] annotations, b.n retrofit) {
        InterceptorCallDefaultQueryParameters interceptor = new InterceptorCallDefaultQueryParameters(annotations);
        interceptor.addQueryParameters(clientArgs.getCustomQueryParameters());
        Class serviceClass = clientArgs.getServiceClass();
        Annotation[] serviceClassAnnotations = serviceClass.getAnnotations();
        RetrofitFenvolia retrofitAnnotation = Util.findAnnotation(serviceClassAnnotations, RetrofitFenvolia.class);
        if (retrofitAnnotation != null) {
            try {
                errorHandler = (ErrorHandler) com.fenvolia.retrofit.ErrorHandler().getConstructor(Class.class).newInstance(clientArgs.getServiceClass());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }
        // The cast assumes original only yields adapters for the stream type n; the wrapper adds
        // threading and error mapping on top.
        return getNewCallAdapterWrapper(retrofit, (c_2<n<?>, n<?>>) original.get(type, annotations, retrofit));
    }

    private ErrorHandler errorHandler;
    protected RxCallAdapterWrapper getNewCallAdapterWrapper(b.n retrofit, c_2<n<?>, n<?>> wrapped) {
        return new RxCallAdapterWrapper(retrofit, wrapped);
    }

    /**
     * responseType is passed through unchanged, so bodies decode as the wrapped adapter expects;
     * only adapt adds behaviour.
     */
    public class RxCallAdapterWrapper implements c_2<n<?>, n<?>> {
        private final b.n retrofit;
        private final c_2<n<?>, n<?>> wrapped;

        public RxCallAdapterWrapper(b.n retrofit, c_2<n<?>, n<?>> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public n<?> adapt(b_2<n<?>> call) {
            return wrapped.adapt(call)
                    .a(NETWORK_REQUEST(clientArgs.onNextInUIThread()))
                    .c(new g<Throwable, r<?>>() {
                        @Override
                        public r<?> apply(Throwable throwable) throws Exception {
                            // A preHandle result of true means the handler took over: the raw
                            // throwable is passed on without conversion and handle() is skipped.
                            if (errorHandler == null || !errorHandler.preHandle(throwable)) {
                                RetrofitException error = asRetrofitException(throwable);
                                if (errorHandler != null)
                                    error = errorHandler.handle(error);
                                // ReturnAsNext decodes the error body as the method's response
                                // type and passes that on instead of the error; a decode failure
                                // falls back to the error. With no response the decoded value is
                                // null.
                                switch (clientArgs.getErrorHandling()) {
                                    case ReturnAsError:
                                        return n.a(error);
                                    case ReturnAsNext:
                                        try {
                                            return n.a(error.getErrorBodyAs((Class) wrapped.responseType()));
                                        } catch (IOException e1) {
                                            return n.a(error);
                                        }
                                    default:
                                        return n.a(error);
                                }
                            }
                            return n.a(throwable);
                        }
                    });
        }

        /**
         * Maps any throwable to one of the three kinds; only the b.h branch keeps a response and
         * retrofit, so only those errors can decode an error body later.
         */
        private RetrofitException asRetrofitException(Throwable throwable) {
            // We had non-200 http error
            if (throwable instanceof b.h) {
                b.h httpException = (b.h) throwable;
                m response = httpException.a();
                return RetrofitException.httpError(response.a().a().a().toString(), response, retrofit);
            }
            // A network error happened
            if (throwable instanceof IOException) {
                return RetrofitException.networkError((IOException) throwable);
            }

            // We don't know what happened. We need to simply convert to an unknown error
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
