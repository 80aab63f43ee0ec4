/*
 * Bridges a Unity game to Google Play in-app billing through IabHelper and reports every outcome
 * to the Unity object "GooglePlug" via UnitySendMessage. Unity must call GoogleInit first, because
 * it creates the helper that GoogleReqBuyItem and onActivityResult use. When setup succeeds, an
 * inventory query replays the SKUs the player already owns. A purchase flow started on the UI
 * thread comes back through onActivityResult to the helper, whose listener checks the developer
 * payload and then sends either a receipt or a failure code. onDestroy disposes the helper and
 * clears the field.
 */
package com.obsarix.castleofduck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Shared by setup, purchase and activity-result handling; it is null before GoogleInit and
	 * after onDestroy.
	 */
	private IabHelper _helper;
	/**
	 * Activity results carrying this code are the only ones forwarded to the helper in
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.d("Main", "Destroying helper.");
		super.onDestroy();
		// The null check covers an activity that is destroyed without GoogleInit ever being
		// called.
		if (_helper != null)
			_helper.dispose();
		_helper = null;
	}

	public void GoogleInit(String base64Str1) {
		Log.d("Main", "Init");
		String base64Str2 = "YOUR_PUBLIC_KEY_SUFFIX";
		// the public key is the part passed in from Unity followed by this suffix
		_helper = new IabHelper(this, base64Str1 + base64Str2);

		_helper.enableDebugLogging(false);

		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() && _helper != null) {
					// Query owned items only if the helper wasn't disposed of meanwhile.
					_helper.queryInventoryAsync(mGotInventoryListener);
				}
				// ResultInit reaches Unity as "true" or "false" whether or not the inventory query
				// was started, so restore messages may arrive after it.
				UnityPlayer.UnitySendMessage("GooglePlug", "ResultInit", String.valueOf(result.isSuccess()));
			}
		});
	}

	// Called when the inventory query is complete
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("Main", "Query inventory finished.");
			if (result.isFailure()) {
				Log.d("Main", "Query inventory Fail.");
				return;
			}
			Log.d("Main", "Query inventory was successful.");
			// The restore is framed by Start and End messages so Unity can collect every Piece in
			// between; if the query fails, none of the three is sent.
			UnityPlayer.UnitySendMessage("GooglePlug", "ResultRestoreItemStart", "");
			for (Purchase purchase : inventory.getAllPurchases()) {
				// A purchase is replayed only if its payload equals "help.im.hungry." plus its own
				// SKU, so SKU "gold" must carry "help.im.hungry.gold"; any other purchase is
				// skipped silently.
				if (verifyDeveloperPayload(purchase)) {
					UnityPlayer.UnitySendMessage("GooglePlug", "ResultRestoreItemPiece", purchase.getSku());
				}
			}
			UnityPlayer.UnitySendMessage("GooglePlug", "ResultRestoreItemEnd", "");
		}
	};

	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		String oriPayload = GetPayload(p.getSku());
		// The payload is derived from the SKU, so it can be checked on any device.
		return payload.equals(oriPayload);
	}

	private String GetPayload(String itemID) {
		return "help.im.hungry." + itemID;
	}

	public void GoogleReqBuyItem(final String itemID) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					String payload = GetPayload(itemID);
					_helper.launchPurchaseFlow(UnityPlayer.currentActivity, itemID, RC_REQUEST,
							mPurchaseFinishedListener, payload);
					Log.d("Main", "GoogleReqBuyItem " + itemID);
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage("GooglePlug", "ResultBuyItemFailed", String
							.valueOf(-1011));
				}
			}
		});
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Main", "Purchase finished: " + result + ", purchase: " + purchase);
			// A null purchase means the flow failed, so the helper's response code goes to Unity
			// unchanged; a payload mismatch is reported as 7 instead.
			if (purchase != null) {
				if (!verifyDeveloperPayload(purchase)) {
					Log.d("Main", "Error purchasing. Authenticity verification failed.");
					UnityPlayer.UnitySendMessage("GooglePlug", "ResultBuyItemFailed", String
							.valueOf(7));
					return;
				}
				// The purchase is not consumed first; the flow's own result is reported directly
				// as the consume result.
				SendConsumeResult(result, purchase);
			} else {
				UnityPlayer.UnitySendMessage("GooglePlug", "ResultBuyItemFailed", String.valueOf(result.getResponse()));
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			SendConsumeResult(result, purchase);
		}
	};

	/* On success sends the receipt (purchase JSON followed by "signature:" and the store signature),
	 * otherwise sends failure code 7.
	 */
	protected void SendConsumeResult(IabResult result, Purchase purchase) {
		String response;
		// Every non-OK response is collapsed into code 7, so Unity cannot tell these failures
		// apart.
		if (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_OK) {
			UnityPlayer.UnitySendMessage("GooglePlug", "ResultBuyItemFailed", String
					.valueOf(7));
			return;
		}
		if (purchase != null) {
			response = purchase.getOriginalJson();
			response += "signature:" + purchase.getSignature();
		} else {
			// An OK result with no purchase still counts as success, with an empty receipt.
			response = "";
		}
		UnityPlayer.UnitySendMessage("GooglePlug", "ResultBuyItem", response);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Main", "onActivityResult : " + requestCode + "," + resultCode + "," + data);
		if (requestCode == RC_REQUEST) {
			// Pass on the activity result to the helper for handling
			if (!_helper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so pass it on
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("Main", "onActivityResult handled by IABUtil.");
			}
		}
	}

}
