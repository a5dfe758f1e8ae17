/*
 * Holds the game's sound state: the enabled flag, a preferences store, a music track and an array
 * of sound effects indexed by the SOUND_ constants. playSound plays at the stored volume only
 * while sound is enabled and keeps the id that Sound.play returns; stopSound and stopMusic act on
 * the stored objects whether sound is enabled or not.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public final class SoundManager {

	/**
	 * These values index the sounds array, so each must stay within 0 to SOUND_CLICK_OPEN, which
	 * sets the array length.
	 */
	public static int SOUND_COMPLETE1 = 0;
	public static int SOUND_IMPACT = 1;
	public static int SOUND_FALL = 2;
	public static int SOUND_HIT = 3;
	public static int SOUND_RUBBER = 4;
	public static int SOUND_SHOOT = 5;
	public static int SOUND_COMPLETE3 = 6;
	public static int SOUND_WRONG = 7;
	public static int SOUND_GLASS_BREAK = 8;
	public static int SOUND_CLICK_OPEN = 9;

	final String sfxComplete1 = "complete1.wav";
	final String sfxImpact = "impact.wav";
	final String sfxFall = "fall.wav";
	final String sfxHit = "hit.wav";
	final String sfxRubber = "xd_rubber.wav";
	final String sfxShoot = "xd_shoot.wav";
	final String sfxComplete3 = "complete3.wav";
	final String sfxWrong = "wrong.wav";
	final String sfxGlassBreak = "glassbreak.wav";
	final String sfxClickOpen = "click_open.wav";
	final String musicLinesOfCode = "lines_of_code.mp3";

	boolean soundEnabled = false;
	Preferences prefs;
	
	Music music;
	Sound[] sounds;

	float volume = 1f;
	long lastSoundId = 0;

	SoundManager() {
		prefs = Gdx.app.getPreferences("sound_pref");
		// One slot per SOUND_ constant, 0 to 9; the slots are left empty here and must be
		// filled before playSound or stopSound.
		sounds = new Sound[SoundManager.SOUND_CLICK_OPEN + 1];
	}

	/**
	 * Prefixes the sounds folder, e.g. "hit.wav" becomes "sounds/hit.wav".
	 */
	static String soundPath(String name) {
		return "sounds/" + name;
	}

	public void stopMusic() {
		music.stop();
	}

	/**
	 * While sound is disabled nothing plays and lastSoundId keeps its old value.
	 */
	public void playSound(int index) {
		if (soundEnabled)
			lastSoundId = sounds[index].play(volume);
	}

	public void stopSound(int index) {
		sounds[index].stop();
	}
}
