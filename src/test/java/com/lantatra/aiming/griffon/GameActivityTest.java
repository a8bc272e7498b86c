/*
 * Launches the app through Launch before each test with no Play Games player set, then checks the
 * Unity activity: sign-in state, the order in which activity results reach registered handlers,
 * and that Play Games screens open only after sign-in. What Unity receives is read through
 * Launch.unity(), the last line logged under the Unity tag.
 */
package com.lantatra.aiming.griffon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.norlanex.UtilityPlugin.IActionHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private CustomUnityPlayerActivity activity;

	@Before
	public void launch() throws Exception {
		Games.setPlayer(null);
		activity = Launch.app();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchIntentOpensTheUnityActivityWithoutSigningIn() {
		// The launched activity must be the one stored in UnityPlayer.currentActivity.
		assertSame(activity, UnityPlayer.currentActivity);
		idle();
		assertFalse(activity.IsConnecting());
		assertFalse(activity.IsSignedIn());
		// Null means no line was logged under the Unity tag.
		assertNull(Launch.unity());
	}

	@Test
	public void activityResultsGoToHandlersInTurnUntilOneTakesIt() {
		final List<String> calls = new ArrayList<String>();
		activity.AddOnActivityResultHandler("a", handler(calls, "a", false));
		activity.AddOnActivityResultHandler("b", new IActionHandler() {
			public Boolean Invoke(int requestCode, int resultCode, Intent data) {
				calls.add("b");
				throw new IllegalStateException("broken handler");
			}
		});
		activity.AddOnActivityResultHandler("c", handler(calls, "c", true));
		activity.AddOnActivityResultHandler("d", handler(calls, "d", true));
		// Handlers run in the order added until one returns true: a declines, b throws and the
		// walk goes on, c takes the result, so d is not called.
		deliverResult();
		assertEquals("[a, b, c]", calls.toString());

		activity.RemoveOnActivityResultHandler("c");
		calls.clear();
		// With c removed, the same walk stops at d.
		deliverResult();
		assertEquals("[a, b, d]", calls.toString());
	}

	private IActionHandler handler(final List<String> calls, final String name, final boolean takes) {
		return new IActionHandler() {
			public Boolean Invoke(int requestCode, int resultCode, Intent data) {
				calls.add(name);
				return takes;
			}
		};
	}

	private void deliverResult() {
		Intent request = new Intent("test.REQUEST");
		// startActivityForResult records the request so receiveResult can match it and deliver
		// request code 7 with RESULT_OK.
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
	}

	@Test
	public void signInFailsWithoutAnAccountAndSucceedsWithOne() {
		activity.BeginUserInitiatedSignIn();
		// IsConnecting is true at once; the outcome arrives only once the main looper runs.
		assertTrue(activity.IsConnecting());
		idle();
		assertFalse(activity.IsSignedIn());
		// With no player set, the failure is expected under GameMainObject.OnSignInFailed and to
		// mention "no account on this device".
		assertTrue(Launch.unity(), Launch.unity().startsWith("GameMainObject.OnSignInFailed: "));
		assertTrue(Launch.unity(), Launch.unity().contains("no account on this device"));

		Games.setPlayer(new Player("p-1", "Ann"));
		activity.BeginUserInitiatedSignIn();
		idle();
		assertTrue(activity.IsSignedIn());
		// The success line carries the player as JSON with playerId and displayName.
		assertEquals("GameMainObject.OnSignInSucceeded: {\"playerId\":\"p-1\",\"displayName\":\"Ann\"}", Launch.unity());

		activity.SignOut();
		assertFalse(activity.IsSignedIn());
	}

	@Test
	public void playGamesScreensOpenOnlyWhenSignedIn() {
		ShadowActivity shadow = shadowOf(activity);
		activity.ShowAchievementsRequested();
		activity.ShowLeaderboardsRequested();
		// Before sign-in, neither request may start anything for result.
		assertNull(shadow.getNextStartedActivityForResult());

		Games.setPlayer(new Player("p-2", "Bo"));
		activity.BeginUserInitiatedSignIn();
		idle();
		activity.UnlockAchievement("ach-1");
		activity.SubmitScore("board-1", 1200L);
		assertTrue(Games.Achievements.unlocked.contains("ach-1"));
		assertEquals(Long.valueOf(1200L), Games.Leaderboards.scores.get("board-1"));
		assertEquals("{\"playerId\":\"p-2\",\"displayName\":\"Bo\"}", activity.GetCurrentPlayer());

		activity.ShowAchievementsRequested();
		ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
		// Both screens use request code 5001.
		assertEquals(5001, shown.requestCode);
		activity.ShowLeaderboardsRequested();
		shown = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shown.intent.getAction());
		assertEquals(5001, shown.requestCode);
	}
}
