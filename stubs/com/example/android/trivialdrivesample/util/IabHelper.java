// Stand-in for the billing helper and the store, unpaid: it owns the purchase JSONs that tests put in "billing".
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private Context mContext;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }

	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
	}

	public void enableDebugLogging(boolean enable) {}

	/**
	 * Calls back at once with OK, unlike the library helper, which binds to the billing service
	 * first.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void dispose() {
		mContext = null;
	}

	// Answers later, and not once disposed.
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mContext == null)
				return;
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(mContext.getSharedPreferences(
					"billing", 0).getAll().values().stream().map(json -> new Purchase((String) json, "")).toList()));
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		mPurchaseListener = listener;
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", payload), requestCode);
	}

	/**
	 * Ignores requestCode and checks no signature, unlike the library helper, which returns false
	 * for other request codes and verifies the signature.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			mPurchaseListener.onIabPurchaseFinished(new IabResult(1), null); // user cancelled
		else
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
					new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")));
		return true;
	}
}
