/*
 * Runs one playable level of a libGDX slingshot game: show() loads the level's tiled map, builds a
 * Box2D world and its bodies, sets up the HUD buttons and installs the touch and contact handlers,
 * and render() then advances and draws everything each frame. Touch drags aim the slingshot, and a
 * release creates a dynamic ball body with a set velocity. The contact listener resets a monster's
 * counters when a ball hits it. render() moves each ball, monster and bottle through its own small
 * stage machine and feeds the results into a phase machine that ends the level as failed or
 * completed. The state field gates both input and drawing, and show() must run before render() or
 * dispose(), since it creates the world, HUD and lists they use.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.TimeUtils;
import com.bririra.knockdown.sprite.Button2;
import com.bririra.knockdown.sprite.ButtonInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one level; the level number string picks the map file and drives unlocks, star saving
 * and the next-level choice.
 */
public final class LevelScreen2 implements Screen {
	
	/**
	 * Fixed captions; titleText and subtitleText point at one of these, and titleWidth and
	 * subtitleWidth are only valid after measureText() has run for the current pair.
	 */
	final String pauseTitle = "GAME PAUSE";
	final String failTitle = "LEVEL FAIL";
	final String completeTitle = "LEVEL COMPLETE";
	final String praiseText = "Excellent";
	final String outOfStoneText = "Out of stone";
	final String dontBreakText = "Don't break the bottle";
	final String blankText = " ";
	String titleText = pauseTitle;
	String subtitleText = praiseText;
	float titleWidth = 0;
	float subtitleWidth = 0;
	
	Progress progress;
	
	/**
	 * Scale between Box2D metres and screen pixels, so 2 m is 120 px; show() also pushes it into
	 * MovableObject and MapBodyFactory.
	 */
	static float pixelsPerMeter = 60f;
	
	/**
	 * Stamped in phase 1 of the result machine and compared against resultDelay in phase 2.
	 */
	private long resultStartTime;
	
	/**
	 * Time of the last BACK key handling, used to ignore repeats within 300 ms.
	 */
	protected long lastEscapeTime;
	
	private ShapeRenderer shapeRenderer;
	private AssetManager assets;
	
	Game game;
	
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	
	World world;
	private Box2DDebugRenderer debugRenderer;
	private List<MovableObject> movingStones;
	SpriteBatch spriteBatch;
	
	/**
	 * shotPower is the drag distance in world pixels, clamped to 100; shotAngle is in radians,
	 * pointing from the drag point toward slingshotCenter.
	 */
	float shotPower;
	float shotAngle;
	
	private Vector2 cloud1Position;
	private Vector2 cloud2Position;
	private Vector2 cloud1Velocity;
	private Vector2 cloud2Velocity;
	
	private ButtonInput hud;
	
	Texture background;
	TextureAtlas atlas;
	TextureRegion slingshotRegion;
	TextureRegion ballRegion;
	TextureRegion bottleRegion;
	TextureRegion stoneRegion;
	TextureRegion woodRegion;
	TextureRegion cloud1Region;
	TextureRegion cloud2Region;
	
	TextureRegion smileRegion;
	TextureRegion lostRegion;
	
	/**
	 * Indexed by the number of balls left, so only counts 0 to 9 have a digit.
	 */
	TextureRegion [] digitRegions = new TextureRegion[10];
	
	/**
	 * Replaced in show() by the map's ballcount property, or 7 when it is absent.
	 */
	int ballCount;
	int ballLimit = 20;
	/**
	 * Number of balls fired so far; it is also the index of the next Ball taken from balls.
	 */
	int ballsUsed;
	/**
	 * Milliseconds phase 2 waits before phase 3 decides the outcome.
	 */
	int resultDelay;
	AimBall aimBall;
	
	/**
	 * Camera matrix scaled by pixelsPerMeter, so drawing with it takes coordinates in metres.
	 */
	Matrix4 scaledProjection;
	
	private String levelNumber = "";
	
	List<Ball> balls;
	List<Block> rotatingBlocks;
	List<Debris> monsters;
	List<Bottle> bottles;
	List<Block> staticBlocks;
	
	/**
	 * Holds one of the GameState constants; touch input only aims and fires while it is PLAYING.
	 */
	int state;
	
	final static class GameState {
		
		public final static int PLAYING = 1;
		public final static int PAUSED = 2;
		public final static int FAILED = 3;
		public final static int COMPLETED = 4;
		private final static int [] VALUES = new int[] {PLAYING, PAUSED, FAILED, COMPLETED};
		
		protected GameState() {}
		
	}
	
	/**
	 * Result machine: 0 watches for an end condition, 1 stamps the time, 2 waits, 3 decides the
	 * outcome.
	 */
	int phase;
	
	/**
	 * Ids given to the Button2 objects; hud.hitTest returns one of them, and render() switches on
	 * it.
	 */
	final int buttonPause = 1;
	final int buttonResume = 2;
	final int buttonRetry = 3;
	final int buttonMenu = 4;
	final int buttonNext = 5;
	
	Button2 pauseButton;
	Button2 playButton;
	Button2 retryButton;
	Button2 menuButton;
	Button2 nextButton;
	TextureRegion pauseRegion;
	TextureRegion playRegion;
	TextureRegion igm0Region;
	TextureRegion igm1Region;
	TextureRegion igm2Region;
	
	/**
	 * Slingshot centre at (120, 150) px; the offset (6, 30) anchors the touch area that touchDown
	 * tests.
	 */
	final Vector2 slingshotCenter = new Vector2(pixelsPerMeter * 2, pixelsPerMeter * 2.5f);
	final Vector2 slingshotOffset = new Vector2(pixelsPerMeter * 0.1f, pixelsPerMeter * 0.5f);
	
	/**
	 * Aim point; it starts at the slingshot centre and is reset there after every release.
	 */
	final Vector2 dragPosition = slingshotCenter.cpy();
	boolean dragging = false;
	boolean touchOnSlingshot = false;
	
	/**
	 * Makes the rubber sound start once per touch rather than on every drag event.
	 */
	boolean firstDrag = true;
	Color aimColor = new Color(0.18431373f, 0.09803922f, 0.05490196f, 1);
	BitmapFont font = new BitmapFont();
	
	/**
	 * Integer.valueOf throws NumberFormatException if levelNumber is not a decimal number, here
	 * and wherever the level number is parsed later.
	 */
	public LevelScreen2(Game game, String levelNumber) {
		
		ballCount = 5;
		balls = new ArrayList<>();
		ballsUsed = 0;
		resultDelay = 2000;
		state = GameState.PLAYING;
		phase = 0;
		
		this.levelNumber = levelNumber;
		this.game = game;
		
		// The default font is disposed before the field is replaced, so its texture is released.
		font.dispose();
		font = new BitmapFont(Gdx.files.internal("signika17.fnt"));
		
		// The check is random for odd levels from 3 up, so this call and the later calls in
		// render() can disagree.
		if (LevelScreen2.isSpecialLevel(Integer.valueOf(this.levelNumber)))
			game.levelProgress.unlock(3);
		
		Gdx.app.setLogLevel(Logger.DEBUG);
		
	}
	
	/**
	 * For example, level "7" gives "level_7.tmx".
	 */
	private String levelPath() {
		
		return "level_" + levelNumber + ".tmx";
		
	}
	
	/**
	 * Even levels from 4 are always special; for example 6 gives true. Any other level above 2,
	 * such as 3 or 5, is special only when RandomHelper returns 2, 4 or 6. Levels 1 and 2 never
	 * are.
	 */
	private static boolean isSpecialLevel(int levelNumber) {
		
		boolean result = levelNumber > 3 && levelNumber % 2 == 0;
		
		if (levelNumber > 2 && !result) {
			
			int randomNumber = RandomHelper.randomInt(1, 6);
			
			if (randomNumber == 2 || randomNumber == 4 || randomNumber == 6)
				result = true;
			
		}
		
		return result;
		
	}
	
	/**
	 * True for 3, 6, 9 and so on, and also for 0.
	 */
	private static boolean isThirdLevel(int levelNumber) {
		
		return levelNumber % 3 == 0;
		
	}
	
	/**
	 * In play only the pause button responds; the overlay buttons stay disabled.
	 */
	private void setPlayButtons() {
		
		pauseButton.enabled = true;
		playButton.enabled = false;
		retryButton.enabled = false;
		menuButton.enabled = false;
		nextButton.enabled = false;
		
	}
	
	private void showPauseMenu() {
		
		titleText = pauseTitle;
		subtitleText = blankText;
		this.measureText();
		pauseButton.enabled = false;
		playButton.enabled = true;
		retryButton.enabled = true;
		menuButton.enabled = true;
		nextButton.enabled = false;
		playButton.setPosition(5f * pixelsPerMeter, pixelsPerMeter * 2);
		retryButton.setPosition(6.2f * pixelsPerMeter, pixelsPerMeter * 2);
		menuButton.setPosition(7.4f * pixelsPerMeter, pixelsPerMeter * 2);
		
	}
	
	/**
	 * Sets FAILED itself but leaves subtitleText alone, so callers set the subtitle first and call
	 * measureText() afterwards to get widths for both new texts.
	 */
	private void showFailMenu() {
		
		game.clearLevel();
		game.soundManager.playSound(SoundManager.SOUND_WRONG);
		state = GameState.FAILED;
		titleText = failTitle;
		pauseButton.enabled = false;
		playButton.enabled = false;
		retryButton.enabled = true;
		menuButton.enabled = true;
		nextButton.enabled = false;
		retryButton.setPosition(5.59f * pixelsPerMeter, pixelsPerMeter * 2);
		menuButton.setPosition(6.79f * pixelsPerMeter, pixelsPerMeter * 2);
		
	}
	
	/**
	 * Widths are used to centre text: x = (viewportWidth - width) / 2.
	 */
	private void measureText() {
		
		GlyphLayout layout = new GlyphLayout();
		
		layout.setText(font, subtitleText);
		subtitleWidth = layout.width;
		layout.setText(font, titleText);
		titleWidth = layout.width;
		
	}
	
	/**
	 * Each monster's ParticleEffect is created in show(), so it is released here along with the
	 * other objects show() built.
	 */
	@Override
    public final void dispose() {
		
		world.dispose();
		debugRenderer.dispose();
		spriteBatch.dispose();
		shapeRenderer.dispose();
		assets.dispose();
		font.dispose();
		for (Debris debris : monsters)
			debris.particles.dispose();
		
	}

    @Override
    public final void hide() {}

    @Override
    public final void pause() {}
	
	/**
	 * Order each frame: camera, clear, physics step, clouds, HUD input, button actions, drawing
	 * for the current state, then the BACK key.
	 */
	@Override
	public final void render(float delta) {
		
		game.camera.update();
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Fixed step of about 1/60 s whatever the real frame time, with 6 velocity and 2 position
		// iterations.
		world.step(0.01667f, 6, 2);
		
		//Update cloud positions
		final float timeDelta = Gdx.graphics.getDeltaTime();
		this.cloud1Position.x += this.cloud1Velocity.x * timeDelta;
		
		if (this.cloud1Position.x > Gdx.graphics.getWidth() + 300)
			this.cloud1Position.x = RandomHelper.randomInt(300, 950) * -1;
		
		this.cloud2Position.x += this.cloud2Velocity.x * timeDelta;
		
		if (this.cloud2Position.x > Gdx.graphics.getWidth() + 300)
			this.cloud2Position.x = RandomHelper.randomInt(300, 950) * -1;
		
		// -1 means no button was released on this frame.
		int button = -1;
		
		// Converts screen coordinates to an 800x480 space with y pointing up; for example, a touch
		// at (400, 120) on a 1600x960 screen gives x 200 and y 420.
		if (Gdx.input.justTouched()) {
			
			float x = Gdx.input.getX();
			float y = Gdx.input.getY();
			x = x / hud.viewport.getScreenWidth();
			x = x * 800f;
			y = y / hud.viewport.getScreenHeight();
			y = y * 480f;
			y = 480f - y;
			hud.press(x, y);
			hud.wasTouched = true;
			
		}
		
		// A button fires only when the touch ends, and hit-testing uses the position where it
		// ended.
		if (hud.wasTouched && !Gdx.input.isTouched()) {
			
			hud.wasTouched = false;
			float x = Gdx.input.getX();
			float y = Gdx.input.getY();
			x = x / hud.viewport.getScreenWidth();
			x = x * 800f;
			y = y / hud.viewport.getScreenHeight();
			y = y * 480f;
			y = 480f - y;
			hud.clearPressed();
			button = hud.hitTest(x, y);
			
		}
		
		if (button != -1)
			switch (button) {
			case buttonPause:
				game.clearLevel();
				this.showPauseMenu();
				state = GameState.PAUSED;
				break;
			case buttonResume:
				game.resumeLevel();
				this.setPlayButtons();
				state = GameState.PLAYING;
				break;
			// Retry hands a fresh load of the same level to game.loadLevel.
			case buttonRetry:
				game.loadLevel(levelNumber);
				break;
			case buttonMenu:
				// The special-level check runs again here and may come out differently from the
				// one in the constructor.
				int levelIndex = Integer.valueOf(levelNumber);
				
				if ((state == GameState.COMPLETED || state == GameState.FAILED) && LevelScreen2.isSpecialLevel(levelIndex))
					game.prepareSpecialLevel();
				else
					game.clearLevel();
				
				if (LevelScreen2.isThirdLevel(levelIndex))
					game.showThirdLevelHint();
				
				game.showLevelSelect();
				break;
			// Levels run up to 34; finishing 34 gives 35, which is not below 35, so the game
			// returns to level select instead.
			case buttonNext:
				levelIndex = Integer.valueOf(levelNumber);
				
				if (LevelScreen2.isSpecialLevel(levelIndex))
					game.prepareSpecialLevel();
				
				levelIndex += 1;
				
				if (levelIndex < 35)
					game.loadLevel(String.valueOf(levelIndex));
				else {
					game.clearLevel();
					game.showLevelSelect();
				}
				
				// The hint check uses the level just finished, not the next one.
				if (LevelScreen2.isThirdLevel(levelIndex - 1))
					game.showThirdLevelHint();
				
				break;
			}
		
		if (state == GameState.PLAYING) {
			
			mapRenderer.render();
			
			// Once all balls are used, the aim ball is no longer moved and stays where it was last
			// placed.
			if (ballsUsed < ballCount)
				if (!dragging)
					aimBall.setPosition(slingshotCenter.x - aimBall.getWidth() / 2, slingshotCenter.y - aimBall.getHeight() / 2);
				else
					aimBall.setPosition(dragPosition.x - aimBall.getWidth() / 2, dragPosition.y - aimBall.getHeight() / 2);
			
			spriteBatch.begin();
			game.viewport.apply();
			spriteBatch.draw(background, 0, 0);
			spriteBatch.draw(this.cloud1Region, this.cloud1Position.x, this.cloud1Position.y);
			spriteBatch.draw(cloud2Region, this.cloud2Position.x, this.cloud2Position.y);
			// Draws the slingshot 50x100 px, centred on x, with its top 15 px above the centre.
			spriteBatch.draw(slingshotRegion, slingshotCenter.x - 25, slingshotCenter.y - 85, 50, 100);
			
			for (Ball ball : this.balls) {
				
				// Balls not fired yet (state 0) have no body.
				if (ball.state == 0 || ball.state == 4)
					continue;
				
				// Converts Box2D metres to pixels by pixelsPerMeter;
				// x and y are the sprite's lower-left corner, so y < 70 below means the ball's
				// bottom edge is near the ground line.
				float x = ball.body.getWorldCenter().x * pixelsPerMeter - ball.width / 2f;
				float y = ball.body.getWorldCenter().y * pixelsPerMeter - ball.height / 2f;
				
				// A fired ball stays in state 1 until it nears the ground; state 2 keeps drawing
				// it for 1200 ms, and state 3 destroys its body on the next frame.
				switch (ball.state) {
				case 1:
					spriteBatch.draw(ball.region, x, y, ball.width / 2f, ball.height / 2f, ball.width, ball.height, 1f, 1f, ball.body.getAngle() * MathUtils.radiansToDegrees);
					
					if (y < 70) {
						ball.state = 2;
						ball.startTime = TimeUtils.millis();
					}
					
					break;
				case 2:
					spriteBatch.draw(ball.region, x, y, ball.width / 2f, ball.height / 2f, ball.width, ball.height, 1f, 1f, ball.body.getAngle() * MathUtils.radiansToDegrees);
					
					if (TimeUtils.millis() - ball.startTime > 1200)
						ball.state = 3;
					
					break;
				case 3:
					// State 4 is set before the body is destroyed, so later frames skip the ball
					// and never touch the freed body; this runs after world.step has returned,
					// where Box2D allows destroying bodies.
					ball.state = 4;
					ball.body.getWorld().destroyBody(ball.body);
					break;
				
				}
				
			}
				
			// Each block's sprite follows its body: centre in metres times scale, minus half the
			// sprite size, with the angle converted to degrees.
			for (Block block : this.rotatingBlocks) {
					
				block.setPosition(block.scale * block.body.getWorldCenter().x - block.getWidth() / 2, block.scale * block.body.getWorldCenter().y - block.getHeight() / 2);
				block.setOriginCenter();
				block.setRotation(block.body.getAngle() * MathUtils.radiansToDegrees);
				block.draw(spriteBatch);
				
			}
			
			for (Block block : this.staticBlocks)
				block.draw(spriteBatch);
			
			for (MovableObject stone : this.movingStones)
				stone.draw(spriteBatch);
			
			// removedCount counts monsters at stage 3 and aliveCount counts those still at stage
			// 0; the phase machine below uses both.
			int removedCount = 0;
			int aliveCount = 0;
			
			for (Debris debris : this.monsters) {
				
				boolean removed = false;
				
				// stage is the monster's life stage: 0 alive, 1 burning for 1200 ms,
				// 2 destroys the body and plays the sound, 3 removed and counted.
				if (debris.stage == 3)
					removed = true;
				else {
					float x = debris.scale * debris.body.getWorldCenter().x - debris.width / 2;
					float y = debris.scale * debris.body.getWorldCenter().y - debris.height / 2;
					
					switch (debris.stage) {
					case 0:
						spriteBatch.draw(debris.frames[debris.frameSet][debris.frame], x, y, debris.width / 2, debris.height / 2, debris.width, debris.height, 1f, 1f, debris.body.getAngle() * MathUtils.radiansToDegrees);
						
						// Every 500 ms frame toggles between 0 and 1, choosing the second frame
						// index; frameSet flips from 0 to 1 after 30 frames, and frames[1] holds
						// the idle pair set in show.
						if (TimeUtils.millis() - debris.stateTime > 500) {
							debris.stateTime = TimeUtils.millis();
							debris.frame++;
							if (debris.frame == 2)
							debris.frame = 0;
						}
						
						// frameTick counts rendered frames, not time, so at 60 fps the first frame
						// set shows for about half a second.
						if (debris.frameSet == 0) {
							debris.frameTick++;
							
							if (debris.frameTick == 30)
								debris.frameSet = 1;
						}
						
						// The particle emitter is positioned at the corner here, then re-centred
						// each frame in stage 1 using half of width and height.
						if (y < 70) {
							debris.stage = 1;
							debris.stateTime = TimeUtils.millis();
							ParticleEmitter emitter = debris.particles.getEmitters().first();
							emitter.setPosition(x, y);
							debris.particles.start();
						}
						
						break;
					// A burning monster keeps its last frame while the fire effect follows its
					// body centre for 1200 ms.
					case 1:
						if (TimeUtils.millis() - debris.stateTime > 1200)
							debris.stage = 2;
						
						spriteBatch.draw(debris.frames[debris.frameSet][debris.frame], x, y, debris.width / 2, debris.height / 2, debris.width, debris.height, 1f, 1f, debris.body.getAngle() * MathUtils.radiansToDegrees);
						ParticleEmitter emitter = debris.particles.getEmitters().first();
						emitter.setPosition(x + debris.width / 2, y + debris.height / 2);
						debris.particles.update(Gdx.graphics.getDeltaTime());
						debris.particles.draw(spriteBatch);
						break;
					case 2:
						// Stage 3 is set before the body is destroyed, so the next frame counts
						// the monster as removed without reading the body.
						debris.stage = 3;
						debris.body.getWorld().destroyBody(debris.body);
						debris.sound.playSound(SoundManager.SOUND_COMPLETE3);
						break;
					
					}
				}
				
				if (removed)
					removedCount++;
				
				if (debris.stage == 0)
					aliveCount++;
				
			}
			
			// Any one broken bottle is enough to fail the level.
			boolean bottleDestroyed = false;
			
			for (Bottle bottle : this.bottles) {
				
				if (bottle.destroyed) {
					
					bottleDestroyed = true;
					
				} else {
					
					float x = bottle.scale * bottle.body.getWorldCenter().x - bottle.width / 2;
					float y = bottle.scale * bottle.body.getWorldCenter().y - bottle.height / 2;
					
					// A bottle that falls below y 70 plays the break sound, stays visible for 500
					// ms, is then marked destroyed, and has its body destroyed.
					switch (bottle.state) {
					case 1:
						spriteBatch.draw(bottle.region, x, y, bottle.width / 2, bottle.height / 2, bottle.width, bottle.height, 1f, 1f, bottle.body.getAngle() * MathUtils.radiansToDegrees);
						
						if (y < 70) {
							bottle.state = 2;
							bottle.stateTime = TimeUtils.millis();
							bottle.sound.playSound(SoundManager.SOUND_GLASS_BREAK);
						}
						
						break;
					case 2:
						spriteBatch.draw(bottle.region, x, y, bottle.width / 2, bottle.height / 2, bottle.width, bottle.height, 1f, 1f, bottle.body.getAngle() * MathUtils.radiansToDegrees);
						
						if (TimeUtils.millis() - bottle.stateTime > 500)
							bottle.state = 3;
						
						break;
					case 3:
						bottle.destroyed = true;
						bottle.body.getWorld().destroyBody(bottle.body);
						break;
					
					}
					
					if (bottle.destroyed) {
						
						bottleDestroyed = true;
						
					}
					
				}
				
			}
			
			
			// Ball counter: an icon plus the digit for the balls left; for example, 7 balls with 2
			// used shows num5.
			aimBall.draw(spriteBatch);
			spriteBatch.draw(ballRegion, pixelsPerMeter * 0.1f, pixelsPerMeter * 0.1f);
			spriteBatch.draw(digitRegions[ballCount - ballsUsed], pixelsPerMeter * 0.6f, pixelsPerMeter * 0.1f, 32, 32);
			hud.render();
			spriteBatch.end();
			
			// While dragging, two 3 px band lines run from 15 px either side of the centre to 15
			// px above and below the aim point.
			if (ballsUsed < ballCount) {
				
				shapeRenderer.setProjectionMatrix(game.camera.projection);
				shapeRenderer.setTransformMatrix(game.camera.view);
				shapeRenderer.begin(ShapeType.Filled);
				
				if (dragging) {
					
					shapeRenderer.setColor(aimColor);
					shapeRenderer.rectLine(slingshotCenter.x - 15, slingshotCenter.y, dragPosition.x, dragPosition.y + 15, 3);
					shapeRenderer.rectLine(slingshotCenter.x + 15, slingshotCenter.y, dragPosition.x, dragPosition.y - 15, 3);
					
				}
				
				shapeRenderer.end();
				
			}
			
			// resultDelay is reset to 2000 on every phase-0 frame, so it only becomes 3500 when
			// the out-of-balls condition triggers the end.
			switch (this.phase) {
			case 0:
				this.resultDelay = 2000;
				
				if (removedCount == this.monsters.size())
					this.phase = 1;
				
				if (bottleDestroyed)
					this.phase = 1;
				
				// Running out of balls with monsters still at stage 0 ends the round too; touchUp
				// can also jump straight to phase 3 when a release comes with no balls left.
				if (this.ballsUsed >= this.ballCount && aliveCount > 0) {
					
					this.phase = 1;
					this.resultDelay = 3500;
					
				}
				
				break;
			case 1:
				resultStartTime = TimeUtils.millis();
				this.phase = 2;
				break;
			case 2:
				if (TimeUtils.millis() - resultStartTime > this.resultDelay)
					this.phase = 3;
				
				break;
			case 3:
				// If phase 3 finds no monster at stage 0 but some still burning, it neither fails
				// nor completes, and it checks again each frame until they reach stage 3.
				boolean failed = false;
				
				// The bottle check comes first, so breaking a bottle fails the level even when
				// every monster is gone.
				if (bottleDestroyed) {
					
					failed = true;
					this.subtitleText = dontBreakText;
					this.showFailMenu();
					this.measureText();
					
				} else if (this.ballsUsed >= this.ballCount && aliveCount > 0) {
					
					failed = true;
					this.subtitleText = outOfStoneText;
					this.showFailMenu();
					this.measureText();
					
				}
				
				if (!failed && removedCount == this.monsters.size()) {
					
					game.clearLevel();
					game.soundManager.playSound(SoundManager.SOUND_COMPLETE1);
					state = GameState.COMPLETED;
					titleText = completeTitle;
					subtitleText = praiseText;
					this.measureText();
					pauseButton.enabled = false;
					playButton.enabled = false;
					retryButton.enabled = true;
					menuButton.enabled = true;
					nextButton.enabled = true;
					retryButton.setPosition(5 * pixelsPerMeter, 2 * pixelsPerMeter);
					menuButton.setPosition(6.2f * pixelsPerMeter, 2 * pixelsPerMeter);
					nextButton.setPosition(7.4f * pixelsPerMeter, 2 * pixelsPerMeter);
					
					// Stars are 5 minus balls used, clamped to 1..3: 1 ball used gives 4, clamped
					// to 3; 3 used gives 2; 5 used gives 0, raised to 1.
					int stars = 5 - this.ballsUsed;
					
					if (stars <= 0)
						stars = 1;
					
					if (stars > 3)
						stars = 3;
					
					// This local int hides the string field of the same name.
					int levelNumber = Integer.valueOf(this.levelNumber);
					
					// For integers, stars > saved - 1 means stars >= saved, so an equal or better
					// result is written.
					if (stars > progress.getStars(levelNumber) - 1) {
						
						progress.setStars(levelNumber, stars);
						levelNumber += 1;
						
						if (progress.getStars(levelNumber) == 0)
							progress.setStars(levelNumber, 0);
						
					}
					
				}
				
				break;
			
			}
			
		} else if (state == GameState.PAUSED || state == GameState.FAILED || state == GameState.COMPLETED) {
			
			spriteBatch.begin();
			game.viewport.apply();
			spriteBatch.draw(background, 0, 0);
			spriteBatch.end();
			
			shapeRenderer.setProjectionMatrix(game.camera.projection);
			shapeRenderer.setTransformMatrix(game.camera.view);
			shapeRenderer.begin(ShapeType.Filled);
			shapeRenderer.setColor(Color.DARK_GRAY);
			shapeRenderer.rect(4f * pixelsPerMeter, 0f * pixelsPerMeter, 5.5f * pixelsPerMeter, 8f * pixelsPerMeter);
			shapeRenderer.end();
			
			spriteBatch.begin();
			hud.render();
			font.draw(spriteBatch, titleText, (game.camera.viewportWidth - this.titleWidth) / 2f, 7f * pixelsPerMeter);
			font.draw(spriteBatch, this.subtitleText, (game.camera.viewportWidth - this.subtitleWidth) / 2f, 6.5f * pixelsPerMeter);
			
			if (state == GameState.COMPLETED)
				spriteBatch.draw(smileRegion, 6.2f * pixelsPerMeter, 3.5f * pixelsPerMeter, 64, 64);
			else if (state == GameState.FAILED)
				spriteBatch.draw(lostRegion, 6.2f * pixelsPerMeter, 3.5f * pixelsPerMeter, 64, 64);
			
			spriteBatch.end();
			
		}
		
		// BACK only pauses from PLAYING, but the timestamp is updated in any state, so repeats are
		// ignored for 300 ms.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && System.currentTimeMillis() - this.lastEscapeTime > 300) {
			
			if (state == GameState.PLAYING) {
				
				showPauseMenu();
				state = GameState.PAUSED;
				
			}
			
			this.lastEscapeTime = System.currentTimeMillis();
			
		}
		
	}

	@Override
	public final void resize(int width, int height) {
		
		
	
	}

	@Override
	public final void resume() {
		
		
	
	}
	
	/**
	 * Must run before render(): it builds the world, assets, lists, input handlers, HUD and clouds
	 * that render() reads.
	 */
	@Override
	public final void show() {
		
		progress = new Progress();
		world = new World(new Vector2(0, -10), true);
		debugRenderer = new Box2DDebugRenderer();
		scaledProjection = new Matrix4(game.camera.combined);
		scaledProjection.scale(pixelsPerMeter, pixelsPerMeter, 1);
		
		InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        this.assets = new AssetManager();
        this.assets.setLoader(Texture.class, new TextureLoader(resolver));
        this.assets.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
		
		InternalFileHandleResolver mapResolver = new InternalFileHandleResolver();
		assets.setLoader(TiledMap.class, new TmxMapLoader(mapResolver));
		assets.load(this.levelPath(), TiledMap.class);
		shapeRenderer = new ShapeRenderer();
		
		spriteBatch = new SpriteBatch();
		
		// Blocks until the map has loaded, so the get on the next line can return it.
		assets.finishLoading();
		tiledMap = assets.get(this.levelPath());
		
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap, spriteBatch);
		mapRenderer.setView(game.camera);
		background = game.bgTexture;
		atlas = game.atlas;
		slingshotRegion = atlas.findRegion("slingshot");
		ballRegion = atlas.findRegion("ballc32");
		bottleRegion = atlas.findRegion("bottle2");
		stoneRegion = atlas.findRegion("stone");
		woodRegion = atlas.findRegion("wood5");
		cloud1Region = atlas.findRegion("rcloud1");
		cloud2Region = atlas.findRegion("rcloud2");
		smileRegion = atlas.findRegion("smile");
		lostRegion = atlas.findRegion("lost");
		digitRegions[0] = atlas.findRegion("num0");
		digitRegions[1] = atlas.findRegion("num1");
		digitRegions[2] = atlas.findRegion("num2");
		digitRegions[3] = atlas.findRegion("num3");
		digitRegions[4] = atlas.findRegion("num4");
		digitRegions[5] = atlas.findRegion("num5");
		digitRegions[6] = atlas.findRegion("num6");
		digitRegions[7] = atlas.findRegion("num7");
		digitRegions[8] = atlas.findRegion("num8");
		digitRegions[9] = atlas.findRegion("num9");
		pauseRegion = atlas.findRegion("btnpause");
		playRegion = atlas.findRegion("btnplay");
		igm2Region = atlas.findRegion("btnigm2");
		igm0Region = atlas.findRegion("btnigm0");
		igm1Region = atlas.findRegion("btnigm1");
		//Get Ball Count
		MapProperties mapProperties = tiledMap.getProperties();
		// The property is read as a String; a value that is not a number makes Integer.valueOf
		// throw.
		String ballCountText = (String)mapProperties.get("ballcount");
		
		if (ballCountText != null) {
			
			ballCount = Integer.valueOf(ballCountText);
			
		} else {
			
			ballCount = 7;
			
		}
		
		// Creates ballCount + 1 Ball objects; touchUp only takes index ballsUsed while ballsUsed <
		// ballCount, so the highest index used is ballCount - 1.
		for (int i = 0; i < ballCount + 1; i++) {
			
			Ball ball = new Ball(this.ballRegion, this.ballRegion.getRegionWidth(), this.ballRegion.getRegionHeight());
			this.balls.add(ball);
			
		}
		
		Gdx.input.setInputProcessor(new InputAdapter() {
			
			@Override
			public final boolean touchDown(int x, int y, int pointer, int button) {
				
				if (state == GameState.PLAYING) {
					
					// Hit box in raw screen pixels with y pointing down: x from 6 to 356, and y
					// from screenHeight - 380 to screenHeight - 30, which is 100 to 450 on a 480
					// px tall screen.
					float slingshotX = slingshotOffset.x;
					float slingshotY = game.viewport.getScreenHeight() - (slingshotOffset.y + 350);
					float slingshotWidth = 350;
					touchOnSlingshot = x > slingshotX && x < slingshotX + slingshotWidth && y > slingshotY && y < game.viewport.getScreenHeight() - slingshotOffset.y;
					firstDrag = true;
					
				}
				
				return true;
				
			}
			
			@Override
			public final boolean touchDragged(int x, int y, int pointer) {
				
				if (state == GameState.PLAYING && touchOnSlingshot) {
					
					if (firstDrag) {
						
						firstDrag = false;
						game.soundManager.stopSound(SoundManager.SOUND_RUBBER);
						game.soundManager.playSound(SoundManager.SOUND_RUBBER);
						
					}
					
					dragging = true;
					dragPosition.set(x, y);
					game.viewport.unproject(dragPosition);
					// Distance after unproject, clamped to 100; dragPosition is then put back on
					// the same angle at the clamped distance, so dragging 150 px left of the
					// centre leaves the aim point 100 px left.
					shotPower = (float)Math.sqrt((slingshotCenter.x - dragPosition.x) * (slingshotCenter.x - dragPosition.x) + (slingshotCenter.y - dragPosition.y) * (slingshotCenter.y - dragPosition.y));
					shotAngle = MathUtils.atan2(slingshotCenter.y - dragPosition.y, slingshotCenter.x - dragPosition.x);
					
					if (shotPower > 100)
						shotPower = 100;
					
					dragPosition.set(slingshotCenter.x + (shotPower * -MathUtils.cos(shotAngle)), slingshotCenter.y + (shotPower * -MathUtils.sin(shotAngle)));
					
				}
				
				return true;
				
			}
			
			@Override
            public final boolean touchUp(int x, int y, int pointer, int button) {
				
				if (state == GameState.PLAYING && touchOnSlingshot) {
					
					dragging = false;
					touchOnSlingshot = false;
					
					if (ballsUsed >= ballCount)
						phase = 3;
					else {
						
						// The 0.25 m radius is 15 px; the body stays at the origin and the circle
						// is offset to the aim point in metres, so the body's world centre starts
						// at the aim point.
						CircleShape circle = new CircleShape();
						circle.setRadius(0.25f);
						circle.setPosition(new Vector2(dragPosition.x / pixelsPerMeter, dragPosition.y / pixelsPerMeter));
						BodyDef bodyDef = new BodyDef();
						bodyDef.type = BodyType.DynamicBody;
						Body body = world.createBody(bodyDef);
						FixtureDef fixtureDef = new FixtureDef();
						fixtureDef.density = 1f;
						fixtureDef.shape = circle;
						fixtureDef.restitution = 0.7f;
						body.createFixture(fixtureDef);
						circle.dispose();
						// Speed scales with power, up to 20 m/s; power 50 gives 10 m/s. The x
						// velocity is an absolute value, so every shot goes right, and y is upward
						// when shotAngle >= 0, which happens when the aim point is at or below the
						// centre.
						float maxSpeed = 20;
						float shotPowerPercentage = (shotPower / 100f);
						
						float impulseX = Math.abs(-MathUtils.cos(shotAngle) * maxSpeed * shotPowerPercentage);
						float impulseY = Math.abs(-MathUtils.sin(shotAngle) * maxSpeed * shotPowerPercentage);
						
						if (shotAngle >= 0)
							body.setLinearVelocity(impulseX, impulseY);
						else
							body.setLinearVelocity(impulseX, -impulseY);
						
						// The Ball is stored as the body's user data, so the contact listener can
						// read its type.
						Ball ball = balls.get(ballsUsed);
						ball.body = body;
						ball.state = 1;
						body.setUserData(ball);
						ballsUsed++;
						game.soundManager.stopSound(SoundManager.SOUND_RUBBER);
						game.soundManager.playSound(SoundManager.SOUND_SHOOT);
						
					}
					
					dragPosition.set(slingshotCenter.cpy());
					
				}
				
				return true;
			
			}
			
		});
		
		// The other body's user data is cast to Debris; if it is a different BodyData type, the
		// ClassCastException is caught and the contact plays no sound.
		world.setContactListener(new ContactListener() {
			
			@Override
			public final void beginContact(Contact contact) {
				
				Fixture a = contact.getFixtureA();
				Fixture b = contact.getFixtureB();
				BodyData bodyDataA = (BodyData)a.getBody().getUserData();
				BodyData bodyDataB = (BodyData)b.getBody().getUserData();
				Debris debris = null;
				
				// Type 3 marks a ball body
				if (bodyDataA != null && bodyDataA.type == 3) {
					
					if (b.getBody().getUserData() != null)
						try {
							
							debris = (Debris)bodyDataB;
							debris.resetCounters();
							game.soundManager.playSound(SoundManager.SOUND_IMPACT);
							
						} catch (ClassCastException e) {
							
						}
					
				} else if (bodyDataB != null && bodyDataB.type == 3) {
					
					if (a.getBody().getUserData() != null)
						try {
							
							debris = (Debris)a.getBody().getUserData();
							debris.resetCounters();
							game.soundManager.playSound(SoundManager.SOUND_IMPACT);
							
						} catch (ClassCastException e) {
							
						}
					
				}
				
			}
			
			@Override
			public final void endContact(Contact contact) {
				
			}
			
			@Override
			public final void preSolve(Contact contact, Manifold oldManifold) {}
			
			@Override
			public final void postSolve(Contact contact, ContactImpulse impulse) {}
			
		});
		
		// The static scale is set before AimBall and the factory loads that use it.
		MovableObject.pixelsPerMeter = pixelsPerMeter;
		aimBall = new AimBall(this.ballRegion);
		MapBodyFactory.setUnitScale(pixelsPerMeter);
		rotatingBlocks = MapBodyFactory.loadBuildings(tiledMap, world, woodRegion);
		monsters = MapBodyFactory.loadMonsters(tiledMap, world);
		bottles = MapBodyFactory.loadBottles(tiledMap, world, bottleRegion);
		staticBlocks = MapBodyFactory.loadVisibleGround(tiledMap, world, stoneRegion);
		movingStones = MapBodyFactory.loadLayer(tiledMap, world, stoneRegion, "moving_stones", BodyDef.BodyType.KinematicBody);
		MapBodyFactory.loadGround(tiledMap, world);
		// One monster look is picked at random for the whole level; look 3 uses hit1 for both hit
		// frames.
		int monsterPictureNumber = RandomHelper.randomInt(1, 3);
		String pictureNumber = String.valueOf(monsterPictureNumber);
		TextureAtlas.AtlasRegion idle0 = atlas.findRegion("monst" + pictureNumber + "idle1");
		TextureAtlas.AtlasRegion idle1 = atlas.findRegion("monst" + pictureNumber + "idle2");
		TextureAtlas.AtlasRegion hit0 = atlas.findRegion("monst" + pictureNumber + "hit1");
		TextureAtlas.AtlasRegion hit1 = atlas.findRegion("monst" + pictureNumber + "hit" + (monsterPictureNumber == 3 ? 1 : 2));
		
		for (Debris debris : monsters) {
			
			// Each monster gets its own fire effect, which dispose() releases.
			debris.particles = new ParticleEffect();
			debris.particles.load(Gdx.files.internal("fire"), atlas);
			debris.frames[1][0] = idle0;
			debris.frames[1][1] = idle1;
			debris.frames[0][0] = hit0;
			debris.frames[0][1] = hit1;
			debris.sound = game.soundManager;
			
		}
		
		for (Bottle bottle : bottles) {
			
			bottle.sound = game.soundManager;
			
		}
		
		this.hud = new ButtonInput(this.spriteBatch, game.viewport);
		// Pause sits at the top left, at (0, 417) px; the overlay buttons are placed again
		// whenever a menu is shown.
		pauseButton = new Button2(buttonPause, pauseRegion, 0f * pixelsPerMeter, 6.95f * pixelsPerMeter, 64, 64);
		playButton = new Button2(buttonResume, playRegion, 4.4f * pixelsPerMeter, 2f * pixelsPerMeter, 64, 64);
		retryButton = new Button2(buttonRetry, igm2Region, 5.6f * pixelsPerMeter, 2f * pixelsPerMeter, 64, 64);
		menuButton = new Button2(buttonMenu, igm0Region, 6.8f * pixelsPerMeter, 2f * pixelsPerMeter, 64, 64);
		nextButton = new Button2(buttonNext, igm1Region, 8f * pixelsPerMeter, 2f * pixelsPerMeter, 64, 64);
		this.setPlayButtons();
		hud.addButton(pauseButton);
		hud.addButton(playButton);
		hud.addButton(retryButton);
		hud.addButton(menuButton);
		hud.addButton(nextButton);
		state = GameState.PLAYING;
		// Both clouds start off the left edge at y 270 px, the second further left.
		int x1 = -RandomHelper.randomInt(0, 100);
		int x2 = -RandomHelper.randomInt(110, 250);
		float y = 4.5f * pixelsPerMeter;
		cloud1Position = new Vector2(x1, y);
		cloud1Velocity = new Vector2(30, 0);
		cloud2Position = new Vector2(x2, y);
		cloud2Velocity = new Vector2(25, 0);
		
		// While level 2 has no stars, the level opens paused on a How To Play panel whose only
		// active button is play, centred at 372 px.
		if (progress.getStars(2) == 0) {
			
			titleText = "How To Play";
			subtitleText = "1. Shoot & KnockDown The Monsters.\n2. Don't Break The Bottle";
			this.measureText();
			pauseButton.enabled = false;
			playButton.enabled = true;
			retryButton.enabled = false;
			menuButton.enabled = false;
			nextButton.enabled = false;
			playButton.setPosition(6.2f * pixelsPerMeter, 2 * pixelsPerMeter);
			state = GameState.PAUSED;
			
		}
		
	}

}
