// Billing stand-in: the store's response code.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final int mResponse;

	/**
	 * Unlike the library's result, this one carries no message.
	 */
	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
