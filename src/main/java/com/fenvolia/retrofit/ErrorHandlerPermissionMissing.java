/*
 * Error handler that posts a notification asking the user to grant account access when a request
 * is refused. preHandle catches the auth exception type before conversion, and handle turns an
 * HTTP 403 response into RetrofitExceptionPermissionMissing. Both post the same notification,
 * whose action opens ActivityGivePermission carrying the service class name.
 */
package com.fenvolia.retrofit;

import android.content.Intent;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.R;
import com.fenvolia.retrofit.activity.ActivityGivePermission;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

public class ErrorHandlerPermissionMissing extends ErrorHandler {
    public ErrorHandlerPermissionMissing(Class serviceClass) {
        super(serviceClass);
    }

    @Override
    public boolean preHandle(Throwable throwable) {
        super.preHandle(throwable);
        if (throwable instanceof ExceptionGoogleAuth) {
            createAuthNotification();
            // Returning true makes the call adapter emit this exception as it is, skipping
            // conversion and handle.
            return true;
        }

        return false;
    }


    @Override
    public RetrofitException handle(RetrofitException error) {
        // Network and unexpected errors carry no response
        if (error.getResponse() != null && error.getResponse().code() == HttpURLConnection.HTTP_FORBIDDEN) {
            createAuthNotification();
            return new RetrofitExceptionPermissionMissing(error);
        }
        return error;
    }

    /**
     * Title and text depend only on the annotation's ServiceName and the app name, so both
     * triggers post identical content under one fixed id.
     */
    private void createAuthNotification() {
        String serviceName = getRetrofitFenvolia().ServiceName();
        App app = App.getInstance();
        Intent intent = new Intent(app, ActivityGivePermission.class);
        intent.putExtra(ActivityGivePermission.EXTRA_SERVICE_CLASS, getServiceClass().getName());
        new NotificationInfo(app)
                .setTitle(MessageFormat.format(app.getString(R.string.value_unauthorized), serviceName))
                .setText(MessageFormat.format(app.getString(R.string.need_to_give_permission_access_account), Util.getAppName(), serviceName))
                .setAction(intent)
                .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
                .setId(ActivityGivePermission.NOTIFICATION_ID_PERMISSION_NEEDED)
                .notifyAutomaticType();
    }
}
