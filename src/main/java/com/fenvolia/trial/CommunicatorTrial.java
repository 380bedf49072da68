/*
 * Asks the trial server for this app's trial end date. Both public calls get an OAuth token for
 * the saved account, build the endpoint URL and send a PUT (start) or GET (read), then share one
 * reply handler. The saved account name must be set in UtilTrial before either call.
 */
package com.fenvolia.trial;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.file.FileUpload;
import com.fenvolia.common.file.FileUploadRequest;

import java.io.IOException;

public class CommunicatorTrial extends FileUploadRequest {
	public static final String TRIAL_SERVER = "https://trials.example/";

	public long startTrial(String server) throws IOException, GoogleAuthException {
		return handleResponseTrial(doRequest(getToken(),getUrl(server), FileUpload.HttpMethod.PUT, ResponseTrial.class, null));
	}

	public long getTrialDate(String server) throws IOException, GoogleAuthException {
		return handleResponseTrial(doRequest(getToken(),getUrl(server), FileUpload.HttpMethod.GET, ResponseTrial.class, null));
	}

	/**
	 * A 0 result means failure; since 0 is earlier than any current time,
	 * UtilTrial.hasFinishedTrial reads an uncached 0 as an ended trial.
	 */
	private long handleResponseTrial(ResponseTrial result) {
		if (result.success) {
			Long trialDate = result.getDateEnd();
			if (trialDate != null){
				UtilTrial.setTrialDateCache(trialDate);
				return trialDate;
			}
		}
		Util.showMessage(App.getInstance(), "Error starting trial: " + result.errorMessage);
		return 0;
	}

	private String getToken() throws IOException, GoogleAuthException {
		String accountName = UtilTrial.getSavedAccountName();
		return GoogleAuthUtil.getToken(App.getInstance(), accountName, "oauth2:email");
	}
	private String getUrl(String server){
		// The system property trial.server, when set, stands in for TRIAL_SERVER.
		if (server==null){
			server=System.getProperty("trial.server", TRIAL_SERVER);
		}
		return server + "_ah/api/apptrials/v1/trial?app=" + App.getInstance().getPackageName();
	}
}
