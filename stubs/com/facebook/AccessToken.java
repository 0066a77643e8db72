// Stand-in for the Facebook Login SDK (it needs Facebook's servers, which can't be reached here).
package com.facebook;

import org.json.JSONObject;

/** The token of a login: it stands for the account the login answered with. */
public class AccessToken {
	final JSONObject account;

	public AccessToken(JSONObject account) {
		this.account = account;
	}
}
