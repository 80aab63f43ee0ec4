// The start: plays the game, buys the -Ditems and prints what it got.
package com.obsarix.castleofduck;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void play() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.GoogleInit("KEY_PART");
		// Lets the restore started by GoogleInit finish before any purchases.
		ShadowLooper.idleMainLooper();
		// The default is one sword; a comma list buys each item in turn.
		for (String item : System.getProperty("items", "sword").split(",")) {
			activity.GoogleReqBuyItem(item);
			// the player backs out
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
		}
		// Messages print in order of arrival, still carrying the "GooglePlug." prefix.
		ShadowLog.getLogsForTag("Unity").forEach(got -> System.out.println(got.msg));
	}
}
