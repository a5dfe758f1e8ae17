package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Stars per level in Preferences, stored one more than earned: 0 is locked, 1 unlocked with no
 * stars, n + 1 is n stars. Level 1 starts unlocked.
 */
final class Progress {
	Preferences prefs = Gdx.app.getPreferences("progress");

	int getStars(int level) {
		return prefs.getInteger("level" + level, level == 1 ? 1 : 0);
	}

	void setStars(int level, int stars) {
		prefs.putInteger("level" + level, stars + 1);
		prefs.flush();
	}

	void unlock(int level) {
		if (getStars(level) == 0)
			setStars(level, 0);
	}
}
