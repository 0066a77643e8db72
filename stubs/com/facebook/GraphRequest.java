// Stand-in for the Facebook Login SDK (it needs Facebook's servers, which can't be reached here).
// A "me" request answers, on the main thread, the requested fields that the token's account has,
// or no object while a test's request error is set, as a failed request does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private static String requestError;
	private Bundle parameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public static void setRequestError(String error) {
		requestError = error;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (requestError != null) {
					callback.onCompleted(null, new GraphResponse(null));
					return;
				}
				JSONObject answer = new JSONObject();
				String fields = parameters.getString("fields", "id");
				try {
					for (String field : fields.split(",")) {
						if (accessToken.account.has(field.trim())) {
							answer.put(field.trim(), accessToken.account.get(field.trim()));
						}
					}
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
				callback.onCompleted(answer, new GraphResponse(answer));
			}
		});
	}
}
