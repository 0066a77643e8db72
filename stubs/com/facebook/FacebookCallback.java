// Stand-in for the Facebook Login SDK (it needs Facebook's servers, which can't be reached here).
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
