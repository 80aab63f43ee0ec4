/*
 * Robolectric tests of MainActivity's billing bridge, which read each message sent to the game
 * back from the "Unity" log tag that the UnityPlayer stub writes. Each test gets a fresh activity
 * that was already set up by the field initializers. unity() runs the main looper before it reads,
 * so that inventory queries posted by the IabHelper stub have answered. buy() starts a purchase,
 * sends a result intent back and returns the newest message. The log is never cleared, so every
 * read sees everything since the test began.
 */
package com.obsarix.castleofduck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String SWORD = "{\"productId\":\"sword\",\"developerPayload\":\"help.im.hungry.sword\"}";
	/**
	 * It keeps SWORD's developerPayload but names the productId "shield".
	 */
	static final String FORGED = SWORD.replace("\"sword\",", "\"shield\",");
	private final ActivityController<MainActivity> mController = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity mActivity = mController.get();

	// What GooglePlug got, once the main thread has run.
	private List<String> unity() {
		ShadowLooper.idleMainLooper();
		// Strips the "GooglePlug." prefix, leaving "Method(message)" for the assertions.
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg.replace("GooglePlug.", "")).toList();
	}

	private String buy(String json) {
		// Drains pending callbacks first, so none of them land after the purchase result.
		unity();
		mActivity.GoogleReqBuyItem("sword");
		shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
				json == null ? 0 : -1, // RESULT_CANCELED or RESULT_OK
				new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "SIG"));
		List<String> got = unity();
		// The log keeps growing, so the purchase outcome is the last entry.
		return got.get(got.size() - 1);
	}

	@Test
	public void startMakesItTheUnityPlayersActivity() {
		assertEquals(mActivity, UnityPlayer.currentActivity);
	}

	@Test
	public void initRestoresTheOwnedItemsWhosePayloadMatches() {
		// These become the purchases that the stub's queryInventoryAsync reports.
		mActivity.getSharedPreferences("billing", 0).edit().putString("sword", SWORD).putString("shield", FORGED).apply();
		mActivity.GoogleInit("KEY");
		assertEquals(List.of("ResultInit(true)", "ResultRestoreItemStart()", "ResultRestoreItemPiece(sword)",
				"ResultRestoreItemEnd()"), unity());
	}

	@Test
	public void buyingSendsTheReceiptOrTheFailureCode() {
		mActivity.GoogleReqBuyItem("sword");
		// Before GoogleInit, a purchase fails at once and opens no store activity.
		assertEquals(List.of("ResultBuyItemFailed(-1011)"), unity());
		mActivity.GoogleInit("KEY");
		assertEquals("ResultBuyItem(" + SWORD + "signature:SIG)", buy(SWORD));
		assertEquals("ResultBuyItemFailed(1)", buy(null));
		assertEquals("ResultBuyItemFailed(7)", buy(FORGED));
	}

	@Test
	public void destroyDisposesTheHelperSoNoRestoreFollows() {
		mActivity.GoogleInit("KEY");
		// Destroy runs before the looper does, so the queued inventory query finds the helper
		// disposed and stays silent.
		mController.destroy();
		assertEquals(List.of("ResultInit(true)"), unity());
	}
}
