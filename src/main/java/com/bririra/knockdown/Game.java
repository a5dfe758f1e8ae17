/*
 * Builds the shared camera, viewport, asset manager, saved progress and sounds once in create,
 * then opens the menu in its loading state, directly and not through switchTo. Later screen
 * changes go through the show and start methods, which all end in switchTo. The order of the sfx
 * array fixes each sound's slot: slot i of soundManager.sounds holds the i-th name, and
 * SoundManager's index constants read those slots.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Holds what the screens share and switches between them; every switch makes a new screen and
 * disposes the one it leaves once the frame is over, since screens switch from inside render().
 */
public class Game extends com.badlogic.gdx.Game {
	OrthographicCamera camera;
	Viewport viewport;
	Viewport screenInfo;
	AssetManager assets;
	TextureAtlas atlas;
	Texture bgTexture;
	SoundManager soundManager;
	Progress levelProgress;

	@Override
	public void create() {
		camera = new OrthographicCamera();
		viewport = new StretchViewport(800, 480, camera);
		// Centring the camera here places the 800x480 world with its origin at the bottom left
		// before any screen draws.
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		// screenInfo is the same viewport object, so every update in resize reaches it as well.
		screenInfo = viewport;
		assets = new AssetManager();
		levelProgress = new Progress();
		soundManager = new SoundManager();
		String[] sfx = { soundManager.sfxComplete1, soundManager.sfxImpact, soundManager.sfxFall, soundManager.sfxHit, soundManager.sfxRubber, soundManager.sfxShoot,
				soundManager.sfxComplete3, soundManager.sfxWrong, soundManager.sfxGlassBreak, soundManager.sfxClickOpen };
		for (int i = 0; i < sfx.length; i++)
			soundManager.sounds[i] = Gdx.audio.newSound(Gdx.files.internal(SoundManager.soundPath(sfx[i])));
		soundManager.music = Gdx.audio.newMusic(Gdx.files.internal(SoundManager.soundPath(soundManager.musicLinesOfCode)));
		soundManager.music.setLooping(true);
		// The saved choice is read before the first screen shows, and sound defaults to on when
		// nothing has been saved yet.
		soundManager.soundEnabled = soundManager.prefs.getBoolean("sound", true);
		setScreen(new MenuScreen(this, MenuScreen.STATE_LOADING));
	}

	@Override
	public void resize(int width, int height) {
		// The viewport is updated before super.resize, so the current screen's resize already sees
		// the new size.
		viewport.update(width, height, true);
		super.resize(width, height);
	}

	/**
	 * Needs a screen to be set already, because the method reference left::dispose on a null
	 * screen throws NullPointerException at once.
	 */
	private void switchTo(Screen next) {
		Screen left = getScreen();
		setScreen(next);
		Gdx.app.postRunnable(left::dispose);
	}

	void showMenu() {
		switchTo(new MenuScreen(this, MenuScreen.STATE_MENU));
	}

	void showLevels() {
		switchTo(new LevelScreen(this));
	}

	void showLevelSelect() {
		showLevels();
	}

	/**
	 * The level number is passed on as a string, for example "4".
	 */
	void startLevel(String levelNumber) {
		switchTo(new LevelScreen2(this, levelNumber));
	}

	void loadLevel(String levelNumber) {
		startLevel(levelNumber);
	}

	void clearLevel() {
		Gdx.app.debug("Game", "clearLevel");
	}

	void resumeLevel() {
		Gdx.app.debug("Game", "resumeLevel");
	}

	void prepareSpecialLevel() {
		Gdx.app.debug("Game", "prepareSpecialLevel");
	}

	void showThirdLevelHint() {
		Gdx.app.debug("Game", "showThirdLevelHint");
	}
}
