/*
 * Checks the menu's loading phase and its buttons by tapping at fixed points in the 800x480
 * layout: play, the sound toggle, info, and the two link buttons. Link opens are verified on the
 * mocked Gdx.net.
 */
package com.bririra.knockdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import java.util.List;
import org.junit.jupiter.api.Test;

class MenuScreenTest extends GdxTest {

	@Test
	void startShowsTheLogoWhileLoadingThenFiveButtons() throws Exception {
		MenuScreen menu = (MenuScreen) game.getScreen();
		// The first render loads only the logo. The atlas and the UI regions wait until at least
		// 1.6 s have passed, after which the next render sets the atlas and background and makes
		// five buttons.
		game.render();
		assertTrue(game.assets.isLoaded("logo_x.png"));
		assertNull(game.atlas);
		assertNull(field(menu, "uiRegions"));
		Thread.sleep(1600);
		game.render();
		assertNotNull(game.atlas);
		assertNotNull(game.bgTexture);
		assertEquals(5, ((List<?>) field(field(menu, "spriteLayer"), "buttons")).size());
	}

	@Test
	void playOpensLevelSelect() {
		game.showMenu();
		tap(400, 240);
		assertInstanceOf(LevelScreen.class, game.getScreen());
	}

	@Test
	void soundToggleSavesTheChoiceAndStopsTheMusic() {
		game.showMenu();
		// The music is swapped for a mock after the menu opens, so its stop call can be verified.
		Music music = game.soundManager.music = mock(Music.class);
		tap(750, 430);
		// Each read uses the default opposite to the expected value, so the assertion can only
		// pass if a value was actually saved.
		assertFalse(Gdx.app.getPreferences("sound_pref").getBoolean("sound", true));
		assertFalse(game.soundManager.soundEnabled);
		verify(music).stop();
		tap(750, 430);
		assertTrue(Gdx.app.getPreferences("sound_pref").getBoolean("sound", false));
		assertTrue(game.soundManager.soundEnabled);
	}

	@Test
	void infoOpensTheOverlayAndATouchClosesIt() {
		game.showMenu();
		MenuScreen menu = (MenuScreen) game.getScreen();
		tap(750, 50);
		assertTrue(menu.showingInfo);
		assertTrue(menu.infoText.length() > 0);
		// A touch anywhere closes the overlay and does not go through to the play button under it.
		tap(400, 240);
		assertFalse(menu.showingInfo);
		assertInstanceOf(MenuScreen.class, game.getScreen());
	}

	@Test
	void developerAndRateButtonsOpenTheirPages() {
		game.showMenu();
		// No page opens before the taps. The one at 650,50 opens the developer page and the one at
		// 50,50 opens the rate page.
		verify(Gdx.net, never()).openURI(org.mockito.ArgumentMatchers.anyString());
		tap(650, 50);
		verify(Gdx.net).openURI("https://play.google.com/store/apps/developer?id=SampleStudio");
		tap(50, 50);
		verify(Gdx.net).openURI("https://play.google.com/store/apps/details?id=com.bririra.knockdown");
	}
}
