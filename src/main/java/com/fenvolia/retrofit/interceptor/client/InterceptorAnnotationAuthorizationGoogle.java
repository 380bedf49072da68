/*
 * Adds a Google OAuth2 bearer token to requests of services annotated with AuthorizationGoogle,
 * using the account from the client args or, when that is empty, an account found for the
 * annotation's scopes.
 */
package com.fenvolia.retrofit.interceptor.client;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.ExceptionGoogleAuth;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;

import java.io.IOException;

import okhttp3.Request;

public class InterceptorAnnotationAuthorizationGoogle extends InterceptorAnnotation<AuthorizationGoogle> {

    public InterceptorAnnotationAuthorizationGoogle(ClientArgs clientArgs) {
        super(clientArgs, AuthorizationGoogle.class);
    }

    @Override
    protected void processAnnotation(AuthorizationGoogle annotation, Request original, Request.Builder requestBuilder) throws IOException {
        String[] scopes = annotation.Scopes();
        // The scopes are joined with spaces into the token scope string; for example, {"a", "b"}
        // becomes "oauth2:a b".
        String joinedScopes = Util.join(scopes, " ");

        ClientArgs clientArgs = getClientArgs();
        String accessToken;
        // GoogleAuthException and IllegalArgumentException are both rethrown as
        // ExceptionGoogleAuth naming the service class, so callers see one exception type.
        try {
            // An empty configured account falls back to the account RxGoogleAuth reports for these
            // scopes; if that is also empty, the request is never sent.
            String account = clientArgs.getAccount();
            if (Util.isEmpty(account))
                account = RxGoogleAuth.getScopesAuthorizedUser(scopes);

            if (Util.isEmpty(account)) {
                throw new ExceptionGoogleAuth("User is not signed in", clientArgs.getServiceClass());
            }
            accessToken = GoogleAuthUtil.getToken(App.getInstance(), account, "oauth2:" + joinedScopes);
        } catch (GoogleAuthException e) {
            throw new ExceptionGoogleAuth(e, clientArgs.getServiceClass());
        } catch (IllegalArgumentException e) {
            throw new ExceptionGoogleAuth(e, clientArgs.getServiceClass());
        }
        // addHeader appends, so an Authorization header already on the request is kept alongside
        // this one.
        requestBuilder.addHeader("Authorization", "Bearer " + accessToken);
    }
}
