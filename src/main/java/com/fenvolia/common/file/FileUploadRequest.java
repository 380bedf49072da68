/*
 * Sends a JSON request through the uploader and returns the parsed reply, or throws on failure.
 * doRequest logs the method and URL, fills this instance's shared args and calls uploadFile.
 */
package com.fenvolia.common.file;

import com.fenvolia.common.App;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResultPayload;
import com.fenvolia.log.ActivityLogTabs;

import java.io.IOException;

public class FileUploadRequest extends StringFileUpload {

    protected  <T> T doRequest(String authToken, String url, HttpMethod method, Class<T> resultClass, Object input) throws IOException {
        ActivityLogTabs.log(App.getInstance(), Util.join(new String[]{method.name(), url}, "\n"), true, AppResources.StringIds.config_system_logs);
        // No input is set here, so the request carries only the JSON body unless the shared args
        // already hold an input from earlier use.
        UploadArgs<T> uploadArgs = getArgs()
                .setAuthToken(authToken)
                .setUrl(url)
                .setMethod(method.name())
                .setResultClass(resultClass)
                .setBody(input);

        ActionFireResultPayload<T> uploadResult = uploadFile(uploadArgs);
        // A failed payload becomes an IOException carrying the server's error text or the
        // exception message.
        if (!uploadResult.success) {
            ActivityLogTabs.log(App.getInstance(), "Error: " + uploadResult.errorMessage, true, AppResources.StringIds.config_system_logs);
            throw new IOException(uploadResult.errorMessage);
        }
        ActivityLogTabs.log(App.getInstance(), "Success: " + uploadResult.errorMessage, true, AppResources.StringIds.config_system_logs);
        return uploadResult.getPayload();
    }
}
