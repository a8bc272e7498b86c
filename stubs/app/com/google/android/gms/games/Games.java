// Stand-in for the Play Games services API: it keeps the device's player, the achievements
// unlocked and the scores submitted in memory, and its screens are Intents that name them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	private static Player player;

	// The stand-in's own call: gives the device an account, or takes it away with null.
	public static void setPlayer(Player devicePlayer) {
		player = devicePlayer;
	}

	public static Player getPlayer() {
		return player;
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new LinkedHashSet<String>();

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static final Map<String, Long> scores = new LinkedHashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Keeps the last score submitted; Play Games keeps each player's best.
			scores.put(leaderboardId, score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? player : null;
		}
	}
}
