/*
 * Drives LevelScreen2 through whole frames on the headless game: map loading, firing, monster and
 * bottle removal, stars, failure reasons, panel buttons and sound. Most tests set fields such as
 * phase, ballsUsed, stage and stateTime directly, then render, rather than playing a level to its
 * end.
 */
package com.bririra.knockdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class LevelScreen2Test extends GdxTest {

	/** A level with level 2 unlocked, so that it starts in play and not on the how-to-play panel. */
	LevelScreen2 play(int number) {
		// Stores 1 for level 2, so getStars(2) reads 1 instead of 0.
		game.levelProgress.setStars(2, 0);
		return level(number);
	}

	/** Ends a level at once with every monster gone after the given number of shots. */
	LevelScreen2 clear(int number, int shots) {
		LevelScreen2 screen = play(number);
		// Stage 3 on every monster, with phase 3, lets a single render finish the level as
		// cleared.
		for (Debris monster : screen.monsters)
			monster.stage = 3;
		// With ballCount at 9, the shot counts passed in, up to 6 here, stay under the number of
		// balls.
		screen.ballCount = 9;
		screen.ballsUsed = shots;
		screen.phase = 3;
		game.render();
		return screen;
	}

	@SuppressWarnings("unchecked")
	static List<MovableObject> stones(LevelScreen2 screen) throws Exception {
		// movingStones is read through field(), which looks it up reflectively by name.
		return (List<MovableObject>) field(screen, "movingStones");
	}

	@Test
	void everyMapLoadsIntoBodies() throws Exception {
		for (int i = 1; i <= 35; i++) {
			LevelScreen2 screen = level(i);
			// The leading 1 counts one body that sits in none of these lists. Every other body
			// must belong to a block, monster, bottle or moving stone.
			assertEquals(1 + screen.staticBlocks.size() + screen.rotatingBlocks.size() + screen.monsters.size() + screen.bottles.size() + stones(screen).size(), screen.world.getBodyCount());
			assertTrue(screen.monsters.size() > 0 && screen.staticBlocks.size() > 0);
			assertTrue(screen.ballCount >= 1 && screen.ballCount <= 9);
			for (Debris monster : screen.monsters)
				assertTrue(monster.scale * monster.body.getWorldCenter().y - monster.height / 2 > 70);
			for (Bottle bottle : screen.bottles)
				assertTrue(bottle.scale * bottle.body.getWorldCenter().y - bottle.height / 2 > 70);
		}
		List<MovableObject> moving = stones(level(4));
		// Level 4 has two kinematic stones, and the first spins at 60 degrees a second.
		// FixedObject converts that rate to radians, so the expected value is 60 *
		// degreesToRadians.
		assertEquals(2, moving.size());
		assertEquals(BodyType.KinematicBody, moving.get(0).body.getType());
		assertEquals(60 * com.badlogic.gdx.math.MathUtils.degreesToRadians, moving.get(0).body.getAngularVelocity(), 1e-4);
		assertEquals(3, level(3).rotatingBlocks.size());
	}

	@Test
	void howToPlayShowsWhileLevel2IsLocked() {
		// Without the unlock done in play, level 1 opens paused on the how-to-play panel. Through
		// play it starts at once.
		LevelScreen2 screen = level(1);
		assertEquals(LevelScreen2.GameState.PAUSED, screen.state);
		assertEquals("How To Play", screen.titleText);
		assertTrue(screen.playButton.enabled);
		assertEquals(LevelScreen2.GameState.PLAYING, play(1).state);
	}

	@Test
	void dragAndReleaseFiresABallToTheRight() {
		LevelScreen2 screen = play(1);
		InputProcessor processor = inputProcessor();
		// Screen coordinates here count y downward. A drag that starts at 600,100 fires nothing,
		// while a pull from 120,330 leftward to 60,360 fires one ball with a rightward velocity.
		processor.touchDown(600, 100, 0, 0);
		processor.touchDragged(560, 120, 0);
		processor.touchUp(560, 120, 0, 0);
		assertEquals(0, screen.ballsUsed);
		processor.touchDown(120, 330, 0, 0);
		processor.touchDragged(60, 360, 0);
		processor.touchUp(60, 360, 0, 0);
		assertEquals(1, screen.ballsUsed);
		assertEquals(1, screen.balls.get(0).state);
		assertTrue(screen.balls.get(0).body.getLinearVelocity().x > 0);
		game.render();
	}

	@Test
	void aBallOnAMonsterShowsItsHitFramesAndAMonsterOnTheGroundGoes() {
		LevelScreen2 screen = play(1);
		Debris monster = screen.monsters.get(0);
		InputProcessor processor = inputProcessor();
		processor.touchDown(120, 330, 0, 0);
		processor.touchDragged(60, 360, 0);
		processor.touchUp(60, 360, 0, 0);
		// Waits at most 80 frames for the hit frames to end.
		for (int frame = 0; frame < 80 && monster.frameSet == 1; frame++)
			game.render();
		assertEquals(0, monster.frameSet);
		int bodies = screen.world.getBodyCount();
		// After moving the body to y = -3, one render marks the monster stage 1. Zeroing stateTime
		// then makes its wait already over, so two frames take it to stage 3 and remove its body.
		monster.body.setTransform(0, -3, 0);
		game.render();
		assertEquals(1, monster.stage);
		monster.stateTime = 0;
		render(2);
		assertEquals(3, monster.stage);
		assertEquals(bodies - 1, screen.world.getBodyCount());
	}

	@Test
	void clearingALevelSavesItsStarsAndUnlocksTheNext() {
		// Three shots on level 2 store 3, which is 2 stars, and level 3 is unlocked at 1.
		LevelScreen2 screen = clear(2, 3);
		assertEquals(LevelScreen2.GameState.COMPLETED, screen.state);
		assertEquals("LEVEL COMPLETE", screen.titleText);
		assertEquals(3, game.levelProgress.getStars(2));
		assertEquals(1, game.levelProgress.getStars(3));
	}

	@Test
	void starsAreClampedToOneToThreeAndOnlyABetterScoreIsSaved() {
		// Six shots store 2 (1 star) and one shot stores 4 (3 stars). Four shots would score
		// lower, so the stored 4 stays.
		clear(1, 6);
		assertEquals(2, game.levelProgress.getStars(1));
		clear(1, 1);
		assertEquals(4, game.levelProgress.getStars(1));
		clear(1, 4);
		assertEquals(4, game.levelProgress.getStars(1));
	}

	@Test
	void aLevelFailsOnOutOfStonesAndOnABrokenBottleWhichWins() {
		LevelScreen2 screen = play(2);
		// Using up every ball and then ending the phase fails the level with the out-of-stones
		// text.
		screen.ballsUsed = screen.ballCount;
		screen.phase = 3;
		game.render();
		assertEquals(LevelScreen2.GameState.FAILED, screen.state);
		assertEquals("Out of stone", screen.subtitleText);
		screen = play(2);
		Bottle bottle = screen.bottles.get(0);
		// Repeats the monster steps on a bottle. Once it is destroyed, running out of balls too
		// still shows the bottle message, so that reason is chosen first.
		bottle.body.setTransform(0, -4, 0);
		game.render();
		bottle.stateTime = 0;
		render(2);
		assertTrue(bottle.destroyed);
		screen.ballsUsed = screen.ballCount;
		screen.phase = 3;
		game.render();
		assertEquals(LevelScreen2.GameState.FAILED, screen.state);
		assertEquals("Don't break the bottle", screen.subtitleText);
	}

	@Test
	void pausePanelResumesReloadsAndGoesToLevelSelect() {
		LevelScreen2 screen = play(1);
		// tap counts y up from the bottom. At 32,449 it opens the pause panel, whose buttons at y
		// 152 are resume (332), reload (404) and level select (476).
		tap(32, 449);
		assertEquals(LevelScreen2.GameState.PAUSED, screen.state);
		assertEquals("GAME PAUSE", screen.titleText);
		tap(332, 152);
		assertEquals(LevelScreen2.GameState.PLAYING, screen.state);
		tap(32, 449);
		tap(404, 152);
		LevelScreen2 reloaded = (LevelScreen2) game.getScreen();
		// A reload replaces the screen with a new LevelScreen2 object.
		assertNotSame(screen, reloaded);
		tap(32, 449);
		tap(476, 152);
		assertInstanceOf(LevelScreen.class, game.getScreen());
	}

	@Test
	void nextLoadsTheNextLevelAndAfterLevel34GoesToLevelSelect() throws Exception {
		clear(1, 2);
		// On the completion panel, the same spot at 476,152 is Next. It opens level 2 after level
		// 1 but returns to level select after level 34.
		tap(476, 152);
		assertEquals("2", field(game.getScreen(), "levelNumber"));
		clear(34, 2);
		tap(476, 152);
		assertInstanceOf(LevelScreen.class, game.getScreen());
	}

	@Test
	void leavingALevelFreesItsFontsAndMap() {
		game.showMenu();
		game.showLevels();
		// Runs the posted disposes first, so the texture count taken next no longer includes the
		// menu's.
		application.executeRunnables();
		int levels = Texture.getNumManagedTextures();
		play(3);
		tap(32, 449);
		tap(476, 152);
		assertEquals(levels, Texture.getNumManagedTextures());
	}

	@Test
	void soundsPlayOnlyWhileSoundIsOn() {
		// Recreating the game on mocked audio records which files are loaded and in what order:
		// ten sounds followed by one music track.
		Audio audio = Gdx.audio = mock(Audio.class);
		when(audio.newSound(any())).thenAnswer(call -> mock(Sound.class));
		when(audio.newMusic(any())).thenReturn(mock(Music.class));
		game.create();
		ArgumentCaptor<FileHandle> files = ArgumentCaptor.forClass(FileHandle.class);
		verify(audio, times(10)).newSound(files.capture());
		assertEquals(List.of("complete1.wav", "impact.wav", "fall.wav", "hit.wav", "xd_rubber.wav", "xd_shoot.wav", "complete3.wav", "wrong.wav", "glassbreak.wav", "click_open.wav"), files.getAllValues().stream().map(FileHandle::name).toList());
		verify(audio).newMusic(files.capture());
		assertEquals("lines_of_code.mp3", files.getValue().name());
		Sound click = game.soundManager.sounds[SoundManager.SOUND_CLICK_OPEN];
		game.showMenu();
		// Sound starts on and the first tap turns it off. The info open and close taps after it
		// must play nothing, so the click sound plays exactly once at full volume.
		tap(750, 430);
		tap(750, 50);
		tap(400, 400);
		verify(click, times(1)).play(1f);
	}
}
