/*
 * Builds and draws the level-select screen: pages of numbered level buttons in a snapping
 * LevelPane, plus a sprite back button drawn over a full-screen background. show() loads the
 * textures, sizes the buttons by screen size, reads Progress and builds the stage; render() draws
 * the background and sprite layer in one batch pass, then the stage, then handles the back key and
 * the back button. hide() releases what show() loaded, and dispose() releases the stage and skin,
 * so each show() must come before render().
 */
package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.bririra.knockdown.sprite.Button2;
import com.bririra.knockdown.sprite.ButtonInput;

final public class LevelScreen implements Screen {

	Texture background;
	Texture starFilled;
	Texture starEmpty;
	Texture starLocked;
	protected long lastBackPress;
	Progress progress;
	Texture cellLocked;
	Texture cellUnlocked;
	private Skin skin;
	private Stage stage;
	private Table rootTable;
	private TextureRegion[][] uiRegions;
	SpriteBatch batch = null;

	private ButtonInput spriteLayer = null;
	final int firstLevel = 1;
	float buttonWidth = 100;
	float buttonHeight = 100;

	/**
	 * Shared by every level button; the button's name carries its level number, which
	 * createLevelButton sets.
	 */
	public ClickListener levelClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			game.soundManager.playSound(SoundManager.SOUND_CLICK_OPEN);

			// The click sound plays on every tap, but a level starts at most once per 500 ms, and
			// lastClick is also reset in the constructor and in show().
			if (System.currentTimeMillis() - lastClick > 500) {
				int levelNo = Integer.valueOf(event.getListenerActor()
						.getName());
				// Only levels 1 to 35 with a star count above zero start; startLevel receives the
				// name string, not the parsed number.
				if (levelNo <= 35
						&& progress.getStars(levelNo) > 0) {
					game.startLevel(event.getListenerActor().getName());
				}
				lastClick = System.currentTimeMillis();
			}
		}
	};

	private Texture uiPacked;
	private Game game;
	protected long lastClick;

	LevelScreen(Game game) {
		this.game = game;
		lastClick = System.currentTimeMillis();
	}
	/**
	 * Builds one level button: a cell image stacked under the number label, and below it a row of
	 * three 32-pixel star images.
	 */
	private Button createLevelButton(int i) {
		Button b = new Button(skin);

		ButtonStyle bs = b.getStyle();
		bs.down = null;
		bs.up = null;

		Label l = new Label(Integer.toString(i), skin);
		l.setAlignment(Align.center);

		int stars = progress.getStars(i);

		if (stars > 0) {
			final Image image = new Image(cellUnlocked);
			image.setWidth(buttonWidth);
			image.setHeight(buttonHeight);
			b.stack(image, l).width(buttonWidth).height(buttonHeight);
		} else {
			final Image image = new Image(cellLocked);
			image.setWidth(buttonWidth);
			image.setHeight(buttonHeight);
			b.stack(image, l).width(buttonWidth).height(buttonHeight);
		}

		Table starTable = new Table();

		starTable.defaults().pad(5);

		// A star count of 1 means unlocked with no stars earned, so the filled count is stars - 1;
		// e.g. stars = 3 fills j = 0 and 1 and leaves j = 2 empty, while stars = 0 shows three
		// locked images.
		if (stars - 1 >= 0) {
			for (int j = 0; j < 3; j++) {
				if (stars - 1 > j) {
					starTable.add(new Image(starFilled)).width(32).height(32);
				} else {
					starTable.add(new Image(starEmpty)).width(32).height(32);
				}
			}
		} else {
			for (int j = 0; j < 3; j++) {
				starTable.add(new Image(starLocked)).width(32).height(32);
			}
		}

		b.row();
		b.add(starTable).height(32);
		b.setName(Integer.toString(i));
		b.addListener(levelClickListener);

		b.setWidth(buttonWidth);
		if (isLargeScreen()) {
			b.pad(15, 30, 0, 10);
		} else {
			b.pad(0, 10, 0, 15);
		}
		return b;
	}

	/**
	 * Large means at least 1500 by 960 pixels, both bounds inclusive; show() and createLevelButton
	 * use it to size and pad the buttons.
	 */
	private boolean isLargeScreen() {
		if (game.screenInfo.getScreenWidth() >= 1500
				&& game.screenInfo.getScreenHeight() >= 960)
			return true;
		return false;
	}

	public void resetClickTimer() {
		lastClick = System.currentTimeMillis();
	}

	@Override
	public void dispose() {
		// Nulls the listener so this screen can no longer start levels after disposal; the
		// textures and batch made in show() are released by hide().
		levelClickListener = null;
		stage.dispose();
		skin.dispose();
	}

	/**
	 * Releases only what show() creates on each call; the stage and skin outlive hide and are
	 * released by dispose or the next show().
	 */
	@Override
	public void hide() {
		batch.dispose();
		background.dispose();
		starFilled.dispose();
		starEmpty.dispose();
		starLocked.dispose();
		cellLocked.dispose();
		cellUnlocked.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		game.camera.update();

		Gdx.gl.glClearColor(1f, 1f, 171f, 1f);

		batch.begin();

		batch.draw(background, 0, 0, game.screenInfo.getScreenWidth(),
				game.screenInfo.getScreenHeight());

		// The sprite layer draws inside the batch pass that drew the background, and the stage
		// draws after that pass ends, so the level buttons appear above both.
		spriteLayer.render();

		batch.end();

		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();

		// The back key is polled every frame, so the 300 ms gap keeps one long press from calling
		// showMenu on each frame.
		if (Gdx.input.isKeyPressed(Keys.BACK)
				&& System.currentTimeMillis() - lastBackPress > 300l) {
			game.showMenu();
			lastBackPress = System.currentTimeMillis();
		}

		// -1 means no sprite button was released; id 1 is the back button added at the end of
		// show().
		int id = spriteLayer.pollReleasedButton();
		if (id == -1)
			return;

		game.soundManager.playSound(SoundManager.SOUND_CLICK_OPEN);

		switch (id) {
		case 1:
			game.showMenu();
			break;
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

		// Progress is read again on every show, so the star counts reflect levels finished since
		// the last visit.
		progress = new Progress();
		lastClick = System.currentTimeMillis();
		batch = new SpriteBatch();
		background = new Texture(Gdx.files.internal("mmbg.png"));
		starFilled = new Texture(Gdx.files.internal("star32.png"));
		starEmpty = new Texture(Gdx.files.internal("star32bw.png"));
		starLocked = new Texture(Gdx.files.internal("empty32.png"));

		cellLocked = new Texture(Gdx.files.internal("cell_locked.png"), true);
		cellUnlocked = new Texture(Gdx.files.internal("cell_unlocked.png"), true);

		// A repeated show releases the stage and skin of the one before.
		if (stage != null) {
			stage.dispose();
			skin.dispose();
		}
		stage = new Stage();
		skin = new Skin(Gdx.files.internal("uiskin.json"));

		skin.add("top",
				skin.newDrawable("default-round", com.badlogic.gdx.graphics.Color.NAVY),
				Drawable.class);

		skin.add(
				"topunlock",
				skin.newDrawable("default-round",
						com.badlogic.gdx.graphics.Color.GREEN), Drawable.class);

		skin.add("star-filled",
				skin.newDrawable("white", com.badlogic.gdx.graphics.Color.YELLOW),
				Drawable.class);
		skin.add("star-unfilled",
				skin.newDrawable("white", com.badlogic.gdx.graphics.Color.GRAY),
				Drawable.class);

		// Only the stage receives input events; the sprite back button is read through
		// pollReleasedButton in render().
		Gdx.input.setInputProcessor(stage);

		int backButtonSize = 96;
		final int padRight = 40;
		// The scale factors multiply the fields in place, so they start again from 100 on every
		// show().
		buttonWidth = 100;
		buttonHeight = 100;
		// Button sizes come out as 170 pixels on large screens, 130 on screens at least 1000 wide
		// and over 600 high, 80 on screens at most 800 by 480, and 100 otherwise.
		if (isLargeScreen()) {
			buttonWidth *= 1.7f;
			buttonHeight *= 1.7f;
			backButtonSize = 142;
		}

		else if (game.screenInfo.getScreenWidth() >= 1000
				&& game.screenInfo.getScreenHeight() > 600) {
			buttonWidth *= 1.3f;
			buttonHeight *= 1.3f;
			backButtonSize = 110;
		} else if (game.screenInfo.getScreenWidth() <= 800
				&& game.screenInfo.getScreenHeight() <= 480) {
			backButtonSize = 110;
			buttonWidth *= 0.8f;
			buttonHeight *= 0.8f;
		}

		rootTable = new Table(); // root table

		stage.addActor(rootTable);

		rootTable.pad(20, 20, 120, 0);
		rootTable.setFillParent(true);

		LevelPane levelPane = new LevelPane();

		levelPane.setFlingTime(0.1f);
		if (levelPane.table != null) {
			// Clears the 50-pixel spacing set in the LevelPane constructor, so pages sit edge to
			// edge and the snap arithmetic lines up with page widths.
			levelPane.table.defaults().space(0);
			for (Cell cell : levelPane.table.getCells())
				cell.space(0);
			levelPane.table.invalidate();
		}

		int padT = 0;
		int padL = 0;
		int padB = 0;
		int padR = padRight;
		int buttonCount = 0;
		int i = firstLevel;

		if (isLargeScreen()) {
			padT = 50;
			padL = 60;
			padB = 230;
			padR = 60;
		}

		// pages of 3 x 4 level buttons; cells after the last level are hidden
		for (int page = 0; page < 3; page++) {
			Table table = new Table();
			table.pad(padT, padL, padB, padR); // table padding [padT, padL,
												// padB, padR]
			for (int row = 0; row < 3; row++) {
				table.row();
				for (int c = 0; c < 4; c++) {

					Button entry;
					// The three pages hold 36 cells and only levels 1 to 35 are shown; level 36 is
					// built but hidden, so the last page keeps its full grid.
					if (buttonCount < 35) {
						entry = createLevelButton(i++);
						buttonCount++;
					} else {
						entry = createLevelButton(i++);
						entry.setVisible(false);
					}
					table.add(entry).expand().fill();

				}
			}

			// Each page fills the pane vertically, and its width follows the cell width that
			// LevelPane.setWidth sets.
			levelPane.table.add(table).expandY().fillY();
		}

		rootTable.add(levelPane).expand().fill();

		uiPacked = game.assets.get("ui_packed.png");

		uiRegions = TextureSplitter.split(uiPacked);

		spriteLayer = new ButtonInput(batch, game.screenInfo);
		// The back button uses region [0][2] of the split UI texture and sits at the screen
		// origin, square at the chosen size.
		Button2 backButton = new Button2(1, uiRegions[0][2], 0, 0,
				backButtonSize, backButtonSize);

		spriteLayer.addButton(backButton);
	}

}
