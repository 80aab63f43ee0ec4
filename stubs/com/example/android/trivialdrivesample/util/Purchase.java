// Billing stand-in: a purchase JSON and its signature.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	/**
	 * Takes no item type, and bad JSON throws IllegalArgumentException, where the library's
	 * constructor throws JSONException.
	 */
	Purchase(String json, String signature) {
		mOriginalJson = json;
		mSignature = signature;
		try {
			mJson = new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
