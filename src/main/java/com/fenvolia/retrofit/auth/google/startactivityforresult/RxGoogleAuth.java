package com.fenvolia.retrofit.auth.google.startactivityforresult;

import android.support.v4.a.j;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.fenvolia.common.App;
import com.fenvolia.common.Prefs;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.rx.activityresult.ActivityResultHelper;
import com.fenvolia.reactive.rx.util.BackgroundThreads;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;

import io.reactivex.d.g;
import io.reactivex.n;
import io.reactivex.o;
import io.reactivex.q;
import io.reactivex.r;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Google sign-in helper that keeps, per service class, the signed-in account and name, and per
 * scope the account that authorized it, all in Prefs.
 */
public class RxGoogleAuth extends ActivityResultHelper<ArgsGoogleAuth, b_2, RxFragmentGoogleAuth> {
    private f googleApiClient;
    public static final String LASTSIGNINACCOUNT = "LASTSIGNINACCOUNT";
    public static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    @Override
    protected RxFragmentGoogleAuth getNewFragment() {
        return new RxFragmentGoogleAuth();
    }

    public RxGoogleAuth(j activity) {
        super(activity);
    }

    /**
     * Returns the stored account at once when the service is already signed in. Otherwise it
     * creates a blank activity to host the sign-in flow and finishes it in the finally block, even
     * when sign-in throws.
     */
    public static n<String> handleSignInIfNeededFromActivity(Class<?> clzz) {
        return isSignedInForService(clzz) ? n.a(getAccountForService(clzz)) : BackgroundThreads.observeBackground().b(new g<Object, String>() {
            @Override
            public String apply(Object o) throws Exception {
                ActivityBlankRx activityNew = (ActivityBlankRx) ActivityBlankRx.companion.getActivitiesFactory().create();
                try {
                    // Blocks this background thread until the sign-in chain yields the account
                    // string.
                    return (String) (new RxGoogleAuth(activityNew)).signInIfNotAlready(ArgsGoogleAuth.getFromAPI(clzz)).a();
                } finally {
                    activityNew.finishAsSingle();
                }
            }
        });

    }

    /**
     * Counts as signed in only when both the service's account and an authorized user for every
     * one of its scopes are stored.
     */
    public static boolean isSignedInForService(Class serviceClass) {
        return Util.isNotEmpty(getAccountForService(serviceClass)) && Util.isNotEmpty(getScopesAuthorizedUser(serviceClass));
    }

    public static String getAccountForService(Class serviceClass) {
        return Prefs.getString(App.getInstance(), getPrefKey(serviceClass));
    }

    private static AuthorizationGoogle get(Class serviceClass) {
        return Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
    }

    /**
     * Requires the service class to carry AuthorizationGoogle.
     */
    public static String getScopesAuthorizedUser(Class serviceClass) {
        return getScopesAuthorizedUser(get(serviceClass).Scopes());
    }

    /**
     * Returns null as soon as any scope has no stored user, otherwise the user stored for the last
     * scope. An empty array also gives null.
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
     * The key depends only on the scope, so it is shared by all services. Authorizing a scope for
     * one service marks it for every service that lists that scope.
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

    /**
     * Keys are built from the fully qualified class name, so renaming or moving a service class
     * loses its stored account.
     */
    private static String getPrefKey(Class serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G" + serviceClass.getName();
    }

    private static String getPrefKeyName(Class serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G_NAME" + serviceClass.getName();
    }

    /**
     * Clears the account and name. When the annotation is present it also clears the user of each
     * scope, and that affects every service sharing those scopes.
     */
    public static void resetAccountForService(Class serviceClass) {
        setAccountForService(serviceClass, null, null);
        AuthorizationGoogle authorizationGoogle = get(serviceClass);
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
     * The client is built once per instance on the main thread and cached. Later calls get the
     * cached client, and their args are ignored.
     */
    private synchronized n<f> getGoogleApiClient(final ArgsGoogleAuth args) {
        return BackgroundThreads.observeMainThread().b(new g<Object, f>() {
            @Override
            public f apply(Object o) throws Exception {
                if (googleApiClient == null) {
                    GoogleSignInOptions.a_2 gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
                            .b();
                    ArrayList<String> scopes = args.getScopes();
                    int scopesCount = scopes.size();
                    // The scope call takes a first Scope plus the rest as an array. For example, 3
                    // scopes give firstScope and an otherScopes array of 2.
                    if (scopesCount > 0) {
                        Scope firstScope = new Scope(scopes.get(0));
                        Scope[] otherScopes = new Scope[scopesCount - 1];
                        for (int i = 1; i < scopes.size(); i++) {
                            otherScopes[i - 1] = new Scope(scopes.get(i));
                        }
                        gso.a(firstScope, otherScopes);
                    }
                    String serverClientId = args.getServerClientId();
                    // The server client id is applied only when non-empty. The auth code request
                    // is added only on top of it.
                    if (Util.isNotEmpty(serverClientId)) {
                        gso.a(serverClientId);
                        if (args.isRequestServerAuthCode()) {
                            gso.a(serverClientId, true);
                        }
                    }
                    GoogleSignInOptions gsoToApply = gso.d();

                    // The client is bound to the activity and to the fragment from
                    // getFragment(args).
                    googleApiClient = new f.a_2(getActivity())
                            .a(getActivity(), getFragment(args))
                            .a(com.google.android.gms.auth.api.a_2.e_3, gsoToApply)
                            .b();
                }
                return googleApiClient;
            }
        });
    }

    public String getToken(String scope) throws IOException, com.google.android.gms.auth.a_2 {
        String account = getScopeAuthorizedUser(scope);
        if (Util.isEmpty(account))
            throw new com.google.android.gms.auth.a_2("Not Authenticated");
        return com.google.android.gms.auth.b_2.a(App.getInstance(), account, "oauth2:" + scope);
    }

    /**
     * getToken runs right away on the caller's thread, before anything subscribes, and can throw
     * from here.
     */
    public n<String> getTokenSingle(String scope) throws IOException, com.google.android.gms.auth.a_2 {
        return n.a(getToken(scope));
    }

    public n<b_2> signIn(String serverClientId) {
        return signIn(getDefaultArgs(serverClientId));
    }

    /**
     * Default args request only SCOPE_EMAIL and ask for both revoke and sign-out before the
     * interactive sign-in.
     */
    private ArgsGoogleAuth getDefaultArgs(String serverClientId) {
        return new ArgsGoogleAuth(this.getClass())
                .setScopes(SCOPE_EMAIL)
                .setRevokeAccess(true)
                .setSignOut(true)
                .setServerClientId(serverClientId);
    }

    /**
     * Switches to the background scheduler before the connection step, off the main thread where
     * the client was built.
     */
    private n<f> getConnectedApiClient(final ArgsGoogleAuth argsGoogleAuth) {
        return getGoogleApiClient(argsGoogleAuth).a(BackgroundThreads.backgroundScheduler()).a(new g<f, n<f>>() {
            @Override
            public n<f> apply(f googleApiClient) throws Exception {
                if (!googleApiClient.j())
                    googleApiClient.f();

                return n.a(googleApiClient);
            }
        });
    }

    /**
     * There are two paths. One uses the pending result's value directly. The other waits for its
     * result callback and emits from there.
     */
    private n<b_2> silentSignIn(final ArgsGoogleAuth argsGoogleAuth) {
        return getConnectedApiClient(argsGoogleAuth).a(BackgroundThreads.mainScheduler()).a(new g<f, n<b_2>>() {
            @Override
            public n<b_2> apply(f googleApiClient) throws Exception {
                final com.google.android.gms.common.api.g<b_2> pendingResult = com.google.android.gms.auth.api.a_2.h.b(googleApiClient);
                if (pendingResult.a()) {
                    return n.a(pendingResult.b());
                } else {
                    return n.a(new q<b_2>() {
                        @Override
                        public void subscribe(final o<b_2> emitter) throws Exception {
                            pendingResult.a(new l<b_2>() {
                                @Override
                                public void onResult(b_2 googleSignInResult) {
                                    emitter.a(googleSignInResult);
                                }
                            });
                        }
                    }).b(BackgroundThreads.mainScheduler());
                }
            }
        });
    }

    /**
     * Tries silent sign-in first. A result that passes the check and carries an account is stored
     * and reused. Otherwise it falls back to interactive sign-in with revoke and sign-out switched
     * off.
     */
    public n<String> signInIfNotAlready(final ArgsGoogleAuth argsGoogleAuth) {
        return silentSignIn(argsGoogleAuth).a(BackgroundThreads.backgroundScheduler()).a(new g<b_2, n<b_2>>() {
            @Override
            public n<b_2> apply(b_2 gsr) throws Exception {
                if (gsr.c() && gsr.a() != null) {
                    setAccountForService(gsr, argsGoogleAuth);
                    return n.a(gsr);
                }
                return signIn(argsGoogleAuth.setRevokeAccess(false).setSignOut(false));
            }
        }).a(new g<b_2, r<? extends String>>() {
            @Override
            public r<? extends String> apply(b_2 googleSignInResult) throws Exception {
                // The emitted string is the same account value that setAccountForService stores as
                // the user name.
                return n.a(googleSignInResult.a().c());
            }
        });
    }

    /**
     * Runs on a background thread and blocks on each call. It revokes only when the args ask for
     * it.
     */
    public n<Status> signOut(final ArgsGoogleAuth argsGoogleAuth) {
        return BackgroundThreads.observeBackground().a(new g<Object, n<Status>>() {
            @Override
            public n<Status> apply(Object o) throws Exception {
                f googleApiClient = getConnectedApiClient(argsGoogleAuth).a();
                Status status = (Status) com.google.android.gms.auth.api.a_2.h.c(googleApiClient).c();
                if (!status.c() && status.d() != 4)
                    n.a(new ExceptionSignInGoogle(status));

                if (argsGoogleAuth.isRevokeAccess()) {
                    status = (Status) com.google.android.gms.auth.api.a_2.h.d(googleApiClient).c();
                    if (!status.c())
                        n.a(new ExceptionSignInGoogle(status));
                }
                // Reached after both calls, so every run that gets here clears the stored account
                // and scopes.
                resetAccountForService(argsGoogleAuth.getServiceClass());
                return n.a(status);
            }
        });
    }

    /**
     * When sign-out is requested, it first revokes (if requested) and signs out, in that order,
     * and clears stored data. Then it launches the sign-in activity. On success the account is
     * stored; otherwise ExceptionSignInGoogle is emitted.
     */
    public n<b_2> signIn(final ArgsGoogleAuth argsGoogleAuth) {
        n<f> googleApiClientOrig = getConnectedApiClient(argsGoogleAuth);
        n<f> googleApiClientNotSignedIn = argsGoogleAuth.isSignOut() ? googleApiClientOrig.a(BackgroundThreads.backgroundScheduler()).b(new g<f, f>() {
            @Override
            public f apply(f googleApiClient) throws Exception {
                if (argsGoogleAuth.isRevokeAccess()) {
                    Status statusRevoke = (Status) com.google.android.gms.auth.api.a_2.h.d(googleApiClient).c();
                    if (!statusRevoke.c() && statusRevoke.d() != 4)
                        n.a(new ExceptionSignInGoogle(statusRevoke));
                }
                Status statusSignOut = (Status) com.google.android.gms.auth.api.a_2.h.c(googleApiClient).c();
                if (!statusSignOut.c())
                    n.a(new ExceptionSignInGoogle(statusSignOut));
                // With a null service class, nothing stored is cleared.
                Class serviceClass = argsGoogleAuth.getServiceClass();
                if (serviceClass != null) {
                    resetAccountForService(serviceClass);
                }
                return googleApiClient;
            }
        }) : googleApiClientOrig;

        return googleApiClientNotSignedIn.a(new g<f, r<b_2>>() {
            @Override
            public r<b_2> apply(f googleApiClient) throws Exception {
                // The activity gets fresh args holding only the service class and the connected
                // client. Scopes and the server client id are already set on the client.
                return startActivityForResult(new ArgsGoogleAuth(argsGoogleAuth.getServiceClass())
                        .setGoogleApiClient(googleApiClient));
            }
        }).a(new g<b_2, n<b_2>>() {
            @Override
            public n<b_2> apply(b_2 googleSignInResult) throws Exception {
                if (googleSignInResult.c()) {
                    setAccountForService(googleSignInResult, argsGoogleAuth);
                    return n.a(googleSignInResult);
                } else {
                    return n.a(new ExceptionSignInGoogle(googleSignInResult.b().a()));
                }
            }
        });
    }

    /**
     * Stores nothing unless the result, the account and its value are all non-null. Scopes are
     * recorded against the same value used as the account.
     */
    private void setAccountForService(b_2 gsr, ArgsGoogleAuth argsGoogleAuth) {
        if (gsr == null)
            return;
        GoogleSignInAccount account = gsr.a();
        if (account == null)
            return;
        String userName = account.c();
        if (userName == null)
            return;

        setAccountForService(argsGoogleAuth.getServiceClass(), userName, account.e());
        setScopesAuthorized(userName, argsGoogleAuth.getScopes());
    }

}
