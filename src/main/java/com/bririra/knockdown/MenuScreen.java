/*
 * Runs the main menu, which also acts as the start-up loader: in the loading state it shows a
 * logo, queues assets, and after a 1.5 s wait blocks to finish loading and builds the sprite
 * buttons. Once in the menu state, render() turns released sprite buttons into actions: open the
 * level list, show the info panel, open store pages, or toggle sound. The toggle saves its choice
 * to the sound manager's preferences. While the info panel is up, the buttons are ignored until
 * the next touch closes it. The batch, logo and sprite layer are made once on the first show(),
 * while the font and shape renderer are remade on every show() and released in hide().
 */
package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.bririra.knockdown.sprite.Button2;
import com.bririra.knockdown.sprite.ButtonInput;

final public class MenuScreen implements Screen {

	public static int STATE_LOADING = 1;
	public static int STATE_FADING = 2;
	public static int STATE_MENU = 3;
	String infoText;
	BitmapFont font;

	private SpriteBatch batch;
	private Texture logo;
	private Texture background;
	private Texture uiPacked;
	private TextureRegion[][] uiRegions;

	private Button2 soundToggle;
	private long startTime;
	private ShapeRenderer shapeRenderer;

	private ButtonInput spriteLayer = null;
	/**
	 * These ids are compile-time constants, as the switch case labels in render() need; the STATE_
	 * fields are not final, so they are only compared with ==.
	 */
	private final int buttonPlay = 1;
	private final int buttonInfo = 2;
	private final int buttonDeveloper = 3;
	private final int buttonRate = 4;
	private final int buttonSound = 5;

	private boolean soundOn = true;
	boolean showingInfo = false;
	private Game game;
	private int state;

	public MenuScreen(Game game, int state) {
		this.game = game;
		this.state = state;
	}

	/**
	 * Queues textures on the shared asset manager; the atlas and background are queued only when
	 * the game does not hold them yet, so they load once across screens. The info text is read at
	 * once, not queued.
	 */
	private void loadAssets() {

		game.assets.load("mmbg.png", Texture.class);
		game.assets.load("ui_packed.png", Texture.class);

		if (game.atlas == null)
			game.assets.load("gp.atlas", TextureAtlas.class);

		if (game.bgTexture == null)
			game.assets.load("bg3.png", Texture.class);

		infoText = Gdx.files.internal("app_info.txt").readString();
	}

	/**
	 * Blocks until every queued asset is loaded, then stores them, filling the game's atlas and
	 * background only if they are still unset.
	 */
	private void finishLoading() {
		game.assets.finishLoading();

		background = game.assets.get("mmbg.png");
		uiPacked = game.assets.get("ui_packed.png");

		if (game.atlas == null)
			game.atlas = game.assets
					.get("gp.atlas");

		if (game.bgTexture == null)
			game.bgTexture = game.assets.get("bg3.png");

		uiRegions = TextureSplitter.split(uiPacked);
	}

	/**
	 * Buttons are 256 and 96 pixels by default, 352 and 164 on large screens, and 256 and 128 on
	 * medium ones; the two screen tests cannot both hold, because one needs a height of at least
	 * 960 and the other less.
	 */
	private void createSprites() {
		int mainSize = 256;
		int size = 96;
		if (isLargeScreen()) {
			mainSize = 352;
			size = 164;
		}

		if (isMediumScreen()) {
			mainSize = 256;
			size = 128;
		}

		// The play button is centred horizontally and sits 10 pixels below the vertical centre; on
		// a 1280 by 720 screen with size 256 it lands at (512, 222).
		Button2 playButton = new Button2(buttonPlay, uiRegions[2][0], (game.screenInfo
				.getScreenWidth() - mainSize) / 2,
				(game.screenInfo.getScreenHeight() - mainSize) / 2 - 10,
				mainSize, mainSize);

		// The sound toggle sits top-right, info bottom-right, developer just left of info, and
		// rate bottom-left.
		soundToggle = new Button2(buttonSound, uiRegions[2][1],
				game.screenInfo.getScreenWidth() - size,
				game.screenInfo.getScreenHeight() - size, size, size);

		Button2 infoButton = new Button2(buttonInfo, uiRegions[0][1],
				game.screenInfo.getScreenWidth() - size, 0, size, size);

		Button2 developerButton = new Button2(buttonDeveloper, uiRegions[1][2],
				game.screenInfo.getScreenWidth() - (size * 2), 0, size, size);

		Button2 rateButton = new Button2(buttonRate, uiRegions[1][1], 0, 0,
				size, size);

		// The toggle starts from the saved setting, showing region [1][0] when sound is off.
		soundOn = game.soundManager.soundEnabled;
		if (!soundOn) {
			soundToggle.setTexture(uiRegions[1][0]);
		}
		spriteLayer.addButton(playButton);
		spriteLayer.addButton(soundToggle);
		spriteLayer.addButton(infoButton);
		spriteLayer.addButton(developerButton);
		spriteLayer.addButton(rateButton);
	}

	private boolean isLargeScreen() {
		if (game.screenInfo.getScreenWidth() >= 1500
				&& game.screenInfo.getScreenHeight() >= 960)
			return true;
		return false;
	}

	private boolean isMediumScreen() {
		if (game.screenInfo.getScreenWidth() > 1024
				&& game.screenInfo.getScreenHeight() < 960)
			return true;
		return false;
	}

	@Override
	public void dispose() {
		batch.dispose();
	}

	@Override
	public void hide() {
		// The font and shape renderer are made again by each show().
		font.dispose();
		shapeRenderer.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {

		// First frame in the loading state: switch to fading and queue the loads, so the wait is
		// timed from startTime, which the first show() sets.
		if (state == STATE_LOADING || state == STATE_FADING) {

			if (state == STATE_LOADING) {
				state = STATE_FADING;
				loadAssets();
			}

			// After 1.5 s the loads finish in one blocking call and the screen moves to the menu
			// state, so this block runs once.
			if (System.currentTimeMillis() - startTime > 1500) {

				finishLoading();

				createSprites();

				state = STATE_MENU;

				if (game.soundManager.soundEnabled) {
					game.soundManager.music.play();
				}
			}
		}

		// Buttons are read only while the info panel is hidden; any new touch closes the panel and
		// is not passed to the buttons.
		if (showingInfo == false) {
			int id = spriteLayer.pollReleasedButton();
			if (id != -1) {

				game.soundManager.playSound(SoundManager.SOUND_CLICK_OPEN);

				switch (id) {
				case buttonPlay:
					game.showLevels();
					break;
				case buttonInfo:
					showingInfo = true;
					break;
				case buttonDeveloper:
					Gdx.net.openURI("https://play.google.com/store/apps/developer?id=SampleStudio");
					break;
				case buttonRate:
					Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.bririra.knockdown");
					break;
				case buttonSound:
					// Flips the saved sound setting and the toggle texture. Turning sound off
					// stops the music at once, but turning it on does not start it again here.
					if (soundOn) {
						soundOn = false;
						soundToggle.setTexture(uiRegions[1][0]);
					} else {
						soundOn = true;
						soundToggle.setTexture(uiRegions[2][1]);
					}

					SoundManager soundManager = game.soundManager;
					soundManager.prefs.putBoolean("sound", soundOn);
					soundManager.prefs.flush();
					soundManager.soundEnabled = soundOn;
					if (!soundOn)
						soundManager.stopMusic();
					break;
				}
			}
		}

		else {

			if (Gdx.input.justTouched()) {
				showingInfo = false;
			}
		}

		game.camera.update();

		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();

		if (state == STATE_LOADING || state == STATE_FADING) {
			batch.draw(logo,
					(game.screenInfo.getScreenWidth() - logo.getWidth()) / 2,
					(game.screenInfo.getScreenHeight() - logo.getHeight()) / 2 + 20);
		} else {
			if (state == STATE_MENU) {
				batch.draw(background, 0, 0,
						game.screenInfo.getScreenWidth(),
						game.screenInfo.getScreenHeight());

				spriteLayer.render();
			}
		}

		batch.end();

		// The panel is a dark strip 500 wide from x = 150, drawn after the batch ends; the text
		// then goes in a second batch pass, centred in a 350-pixel column 20 pixels below the top.
		if (showingInfo) {
			shapeRenderer.setProjectionMatrix(game.camera.projection);
			shapeRenderer.setTransformMatrix(game.camera.view);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(com.badlogic.gdx.graphics.Color.DARK_GRAY);

			shapeRenderer.rect(150, 0, 500,
					game.screenInfo.getScreenHeight());

			shapeRenderer.end();

			batch.begin();

			font.draw(batch, infoText,
					(game.screenInfo.getScreenWidth() - 350f) / 2f,
					game.screenInfo.getScreenHeight() - 20, 350, Align.center,
					false);

			batch.end();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}

	@Override
	public void show() {

		// Large screens get the 26-point font and all others the 17-point one.
		String fontName;
		if (isLargeScreen())
			fontName = "signika26.fnt";
		else {
			fontName = "signika17.fnt";
			if (isMediumScreen())
				fontName = "signika17.fnt";
		}

		font = new BitmapFont(Gdx.files.internal(fontName));

		shapeRenderer = new ShapeRenderer();

		// True only on the first show(), which loads the logo synchronously and starts the timer
		// for the loading delay.
		if (spriteLayer == null) {
			game.assets.load("logo_x.png", Texture.class);
			game.assets.finishLoading();
			logo = game.assets.get("logo_x.png");
			batch = new SpriteBatch();
			spriteLayer = new ButtonInput(batch, game.screenInfo);
			startTime = System.currentTimeMillis();
		}

		// Re-entering with the menu state skips the logo delay and loads and builds everything at
		// once; a later show() keeps the buttons already built.
		if (state == STATE_MENU && soundToggle == null) {
			loadAssets();
			finishLoading();
			createSprites();
		}
	}
}
