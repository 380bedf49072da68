/*
 * Signs a user into a Google account for a service interface and caches the outcome in
 * preferences, keyed by the interface's class name and by each authorized scope. Static helpers
 * read and write those entries. Instance methods build one GoogleApiClient on the
 * observeMainThread stream and connect it on a background scheduler. They then try a silent
 * sign-in and fall back to an interactive one launched through startActivityForResult. A
 * successful result records the account email, display name and scope owner, and sign-out clears
 * them. handleSignInIfNeededFromActivity serves callers without an activity by launching a blank
 * one and blocking until sign-in ends.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.fenvolia.common.App;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.rx.activityresult.ActivityResultHelper;
import com.fenvolia.reactive.rx.util.BackgroundThreads;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Binds the generic activity-result helper to Google sign-in: requests go in as ArgsGoogleAuth,
 * and answers come back as GoogleSignInResult through RxFragmentGoogleAuth.
 */
public class RxGoogleAuth extends ActivityResultHelper<ArgsGoogleAuth, GoogleSignInResult, RxFragmentGoogleAuth> {
    /**
     * Created by getGoogleApiClient on first use and reused afterwards, so the sign-in options of
     * the first ArgsGoogleAuth used stay with this instance.
     */
    private GoogleApiClient googleApiClient;
    public static final String LASTSIGNINACCOUNT = "LASTSIGNINACCOUNT";
    /**
     * The scope that getDefaultArgs requests.
     */
    public static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    @Override
    protected RxFragmentGoogleAuth getNewFragment() {
        return new RxFragmentGoogleAuth();
    }

    public RxGoogleAuth(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Emits the cached email at once when both the account entry and every scope entry are set.
     * Otherwise it launches a blank activity inside the observeBackground map and runs
     * signInIfNotAlready with arguments taken from the service's annotation. It blocks there until
     * the email is emitted.
     */
    public static Single<String> handleSignInIfNeededFromActivity(Class<?> serviceClass) {
        return isSignedInForService(serviceClass) ? Single.just(getAccountForService(serviceClass)) : BackgroundThreads.observeBackground().map(new Function<Object, String>() {
            @Override
            public String apply(Object o) throws Exception {
                // Waits for the blank activity that launchActivity starts.
                ActivityBlankRx activityNew = ActivityBlankRx.companion.launchActivity().blockingGet();
                try {
                    return (new RxGoogleAuth(activityNew)).signInIfNotAlready(ArgsGoogleAuth.getFromAPI(serviceClass)).blockingGet();
                } finally {
                    // Runs whether sign-in succeeds or throws, so a failed attempt still closes
                    // the blank activity.
                    activityNew.finishAsSingle();
                }
            }
        });

    }

    /**
     * The && short-circuits, so the annotation is read only once an account is stored, and the
     * scope check then expects the class to carry AuthorizationGoogle.
     */
    public static boolean isSignedInForService(Class serviceClass) {
        return Util.isNotEmpty(getAccountForService(serviceClass)) && Util.isNotEmpty(getScopesAuthorizedUser(serviceClass));
    }

    /**
     * Reads the email that setAccountForService stored under a key built from the class's full
     * name.
     */
    public static String getAccountForService(Class serviceClass) {
        return Prefs.getString(App.getInstance(), getPrefKey(serviceClass));
    }

    private static AuthorizationGoogle getAuthorizationGoogle(Class serviceClass) {
        return Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
    }

    public static String getScopesAuthorizedUser(Class serviceClass) {
        return getScopesAuthorizedUser(getAuthorizationGoogle(serviceClass).Scopes());
    }

    /**
     * Returns the account recorded for the last scope, or null as soon as any scope has none; an
     * empty array also gives null. The accounts are not compared with each other, so scopes A→x
     * and B→y yield y.
     */
    public static String getScopesAuthorizedUser(String[] scopes) {
        String ret = null;
        for (String scope : scopes) {
            ret = getScopeAuthorizedUser(scope);
            if (ret == null)
                return null;
        }
        return ret;
    }

    public static String getScopeAuthorizedUser(String scope) {
        return Prefs.getString(App.getInstance(), getPrefKeyScopeAuthorized(scope));
    }

    /**
     * Scope entries are not tied to a service class, so two services that request the same scope
     * share one entry.
     */
    private static String getPrefKeyScopeAuthorized(String scope) {
        return "scopeauthorizedgooglerxauthh" + scope;
    }

    public static void setScopeAuthorized(String account, String scope) {
        Prefs.putString(App.getInstance(), getPrefKeyScopeAuthorized(scope), account);
    }

    public static String getUserNameForService(Class serviceClass) {
        return Prefs.getString(App.getInstance(), getPrefKeyName(serviceClass));
    }

    private static String getPrefKey(Class serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G" + serviceClass.getName();
    }

    private static String getPrefKeyName(Class serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G_NAME" + serviceClass.getName();
    }

    /**
     * Clears the account and name by writing null. When the class has AuthorizationGoogle, it also
     * writes null to each scope listed in the annotation.
     */
    public static void resetAccountForService(Class serviceClass) {
        setAccountForService(serviceClass, null, null);
        AuthorizationGoogle authorizationGoogle = getAuthorizationGoogle(serviceClass);
        if (authorizationGoogle != null)
            setScopesAuthorized(null, authorizationGoogle.Scopes());
    }

    public static void setAccountForService(Class serviceClass, String account, String name) {
        Prefs.putString(App.getInstance(), getPrefKey(serviceClass), account);
        Prefs.putString(App.getInstance(), getPrefKeyName(serviceClass), name);
    }

    private static void setScopesAuthorized(String account, String[] scopes) {
        for (String scope : scopes) {
            setScopeAuthorized(account, scope);
        }
    }

    private static void setScopesAuthorized(String account, ArrayList<String> scopes) {
        for (String scope : scopes) {
            setScopeAuthorized(account, scope);
        }
    }

    /**
     * The null check and the assignment run inside the map on the observeMainThread stream, and
     * that stream is what orders them; synchronized covers only assembling the Single. The client
     * requests the email, every scope in args, and an ID token when a server client id is given.
     */
    private synchronized Single<GoogleApiClient> getGoogleApiClient(final ArgsGoogleAuth args) {
        return BackgroundThreads.observeMainThread().map(new Function<Object, GoogleApiClient>() {
            @Override
            public GoogleApiClient apply(Object o) throws Exception {
                if (googleApiClient == null) {
                    GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail();
                    ArrayList<String> scopes = args.getScopes();
                    int scopesCount = scopes.size();
                    // requestScopes takes one Scope plus varargs, so the list is split: [a, b, c]
                    // gives first a and others [b, c]. An empty list skips the call and keeps the
                    // default scopes.
                    if (scopesCount > 0) {
                        Scope firstScope = new Scope(scopes.get(0));
                        Scope[] otherScopes = new Scope[scopesCount - 1];
                        for (int i = 1; i < scopes.size(); i++) {
                            otherScopes[i - 1] = new Scope(scopes.get(i));
                        }
                        gso.requestScopes(firstScope, otherScopes);
                    }
                    String serverClientId = args.getServerClientId();
                    if (Util.isNotEmpty(serverClientId)) {
                        gso.requestIdToken(serverClientId);
                        // The server auth code is requested only together with an ID token. True
                        // is the library's force-code-for-refresh-token flag.
                        if (args.isRequestServerAuthCode()) {
                            gso.requestServerAuthCode(serverClientId, true);
                        }
                    }
                    GoogleSignInOptions gsoToApply = gso.build();

                    // enableAutoManage ties the connection to the activity's lifecycle and sends
                    // connection failures to the listener given as the second argument.
                    googleApiClient = new GoogleApiClient.Builder(getActivity())
                            .enableAutoManage(getActivity(), getFragment(args))
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gsoToApply)
                            .build();
                }
                return googleApiClient;
            }
        });
    }

    /**
     * Takes the account recorded for this scope and asks GoogleAuthUtil for an "oauth2:"-prefixed
     * token. GoogleAuthUtil.getToken blocks and must not run on the main thread.
     */
    public String getToken(String scope) throws IOException, GoogleAuthException {
        String account = getScopeAuthorizedUser(scope);
        if (Util.isEmpty(account))
            throw new GoogleAuthException("Not Authenticated");
        return GoogleAuthUtil.getToken(App.getInstance(), account, "oauth2:" + scope);
    }

    /**
     * getToken runs when this method is called, not on subscription, so its exceptions go straight
     * to the caller instead of being emitted.
     */
    public Single<String> getTokenSingle(String scope) throws IOException, GoogleAuthException {
        return Single.just(getToken(scope));
    }

    public Single<GoogleSignInResult> signIn(String serverClientId) {
        return signIn(getDefaultArgs(serverClientId));
    }

    /**
     * The defaults revoke access and sign out before the interactive step, ask for the email scope
     * only, and use this class as the service key.
     */
    private ArgsGoogleAuth getDefaultArgs(String serverClientId) {
        return new ArgsGoogleAuth(this.getClass())
                .setScopes(SCOPE_EMAIL)
                .setRevokeAccess(true)
                .setSignOut(true)
                .setServerClientId(serverClientId);
    }

    /**
     * blockingConnect blocks, which is why it runs after observeOn moves to the background
     * scheduler; a client that is already connected passes straight through.
     */
    private Single<GoogleApiClient> getConnectedApiClient(final ArgsGoogleAuth argsGoogleAuth) {
        return getGoogleApiClient(argsGoogleAuth).observeOn(BackgroundThreads.backgroundScheduler()).flatMap(new Function<GoogleApiClient, Single<GoogleApiClient>>() {
            @Override
            public Single<GoogleApiClient> apply(GoogleApiClient googleApiClient) throws Exception {
                if (!googleApiClient.isConnected())
                    googleApiClient.blockingConnect();

                return Single.just(googleApiClient);
            }
        });
    }

    /**
     * Emits at once when silentSignIn already holds a result; otherwise it registers a callback on
     * the main scheduler and emits whatever arrives. A failed result is emitted too, and callers
     * check isSuccess.
     */
    private Single<GoogleSignInResult> silentSignIn(final ArgsGoogleAuth argsGoogleAuth) {
        return getConnectedApiClient(argsGoogleAuth).observeOn(BackgroundThreads.mainScheduler()).flatMap(new Function<GoogleApiClient, Single<GoogleSignInResult>>() {
            @Override
            public Single<GoogleSignInResult> apply(GoogleApiClient googleApiClient) throws Exception {
                final OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
                if (pendingResult.isDone()) {
                    return Single.just(pendingResult.get());
                } else {
                    return Single.create(new SingleOnSubscribe<GoogleSignInResult>() {
                        @Override
                        public void subscribe(final SingleEmitter<GoogleSignInResult> emitter) throws Exception {
                            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                                @Override
                                public void onResult(GoogleSignInResult googleSignInResult) {
                                    emitter.onSuccess(googleSignInResult);
                                }
                            });
                        }
                    }).subscribeOn(BackgroundThreads.mainScheduler());
                }
            }
        });
    }

    /**
     * Keeps a silent result that carries an account and records it. Otherwise it runs the
     * interactive signIn with revoke and sign-out turned off, so the stored entries are not reset
     * first. Either path ends by emitting the account email.
     */
    public Single<String> signInIfNotAlready(final ArgsGoogleAuth argsGoogleAuth) {
        return silentSignIn(argsGoogleAuth).observeOn(BackgroundThreads.backgroundScheduler()).flatMap(new Function<GoogleSignInResult, Single<GoogleSignInResult>>() {
            @Override
            public Single<GoogleSignInResult> apply(GoogleSignInResult gsr) throws Exception {
                if (gsr.isSuccess() && gsr.getSignInAccount() != null) {
                    setAccountForService(gsr, argsGoogleAuth);
                    return Single.just(gsr);
                }
                return signIn(argsGoogleAuth.setRevokeAccess(false).setSignOut(false));
            }
        }).flatMap(new Function<GoogleSignInResult, SingleSource<? extends String>>() {
            @Override
            public SingleSource<? extends String> apply(GoogleSignInResult googleSignInResult) throws Exception {
                return Single.just(googleSignInResult.getSignInAccount().getEmail());
            }
        });
    }

    public Single<Status> signOut(final ArgsGoogleAuth argsGoogleAuth) {
        return BackgroundThreads.observeBackground().flatMap(new Function<Object, Single<Status>>() {
            @Override
            public Single<Status> apply(Object o) throws Exception {
                GoogleApiClient googleApiClient = getConnectedApiClient(argsGoogleAuth).blockingGet();
                Status status = Auth.GoogleSignInApi.signOut(googleApiClient).await();
                // A failed call (status 4 aside for the sign-out) ends the stream with ExceptionSignInGoogle.
                if (!status.isSuccess() && status.getStatusCode() != 4)
                    return Single.error(new ExceptionSignInGoogle(status));

                // Any revoke failure returns before resetAccountForService, so the stored account
                // is kept whenever revoke fails.
                if (argsGoogleAuth.isRevokeAccess()) {
                    status = Auth.GoogleSignInApi.revokeAccess(googleApiClient).await();
                    if (!status.isSuccess())
                        return Single.error(new ExceptionSignInGoogle(status));
                }
                resetAccountForService(argsGoogleAuth.getServiceClass());
                return Single.just(status);
            }
        });
    }

    /**
     * Connects, then, when isSignOut is set, optionally revokes and signs out and clears the
     * stored account. It then launches the sign-in activity and records the account on success. A
     * failed result becomes ExceptionSignInGoogle with the status message.
     */
    public Single<GoogleSignInResult> signIn(final ArgsGoogleAuth argsGoogleAuth) {
        Single<GoogleApiClient> googleApiClientOrig = getConnectedApiClient(argsGoogleAuth);
        Single<GoogleApiClient> googleApiClientNotSignedIn = argsGoogleAuth.isSignOut() ? googleApiClientOrig.observeOn(BackgroundThreads.backgroundScheduler()).map(new Function<GoogleApiClient, GoogleApiClient>() {
            @Override
            public GoogleApiClient apply(GoogleApiClient googleApiClient) throws Exception {
                // A failed call (status 4 aside for the revoke) ends the stream with ExceptionSignInGoogle.
                if (argsGoogleAuth.isRevokeAccess()) {
                    Status statusRevoke = Auth.GoogleSignInApi.revokeAccess(googleApiClient).await();
                    if (!statusRevoke.isSuccess() && statusRevoke.getStatusCode() != 4)
                        throw new ExceptionSignInGoogle(statusRevoke);
                }
                // Every non-success sign-out status throws here, unlike the revoke above.
                Status statusSignOut = Auth.GoogleSignInApi.signOut(googleApiClient).await();
                if (!statusSignOut.isSuccess())
                    throw new ExceptionSignInGoogle(statusSignOut);
                Class serviceClass = argsGoogleAuth.getServiceClass();
                // Without a service class there is no preference key to clear.
                if (serviceClass != null) {
                    resetAccountForService(serviceClass);
                }
                return googleApiClient;
            }
        }) : googleApiClientOrig;

        return googleApiClientNotSignedIn.flatMap(new Function<GoogleApiClient, SingleSource<GoogleSignInResult>>() {
            @Override
            public SingleSource<GoogleSignInResult> apply(GoogleApiClient googleApiClient) throws Exception {
                // The request carries only the service class and the connected client;
                // setAccountForService below uses the caller's argsGoogleAuth, so the scopes
                // recorded come from the caller's args.
                return startActivityForResult(new ArgsGoogleAuth(argsGoogleAuth.getServiceClass())
                        .setGoogleApiClient(googleApiClient));
            }
        }).flatMap(new Function<GoogleSignInResult, Single<GoogleSignInResult>>() {
            @Override
            public Single<GoogleSignInResult> apply(GoogleSignInResult googleSignInResult) throws Exception {
                if (googleSignInResult.isSuccess()) {
                    setAccountForService(googleSignInResult, argsGoogleAuth);
                    return Single.just(googleSignInResult);
                } else {
                    return Single.error(new ExceptionSignInGoogle(googleSignInResult.getStatus().getStatusMessage()));
                }
            }
        });
    }

    /**
     * Does nothing unless the result has an account with an email. It then stores the email and
     * display name for the service and marks each of the args' scopes as owned by that email.
     */
    private void setAccountForService(GoogleSignInResult gsr, ArgsGoogleAuth argsGoogleAuth) {
        if (gsr == null)
            return;
        GoogleSignInAccount account = gsr.getSignInAccount();
        if (account == null)
            return;
        String userName = account.getEmail();
        if (userName == null)
            return;

        setAccountForService(argsGoogleAuth.getServiceClass(), userName, account.getDisplayName());
        setScopesAuthorized(userName, argsGoogleAuth.getScopes());
    }

}
