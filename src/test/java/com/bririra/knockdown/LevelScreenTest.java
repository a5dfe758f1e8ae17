/*
 * Checks level select through its scene2d stage: each level's cell and star images, which levels
 * are locked, and that only unlocked ones start. It also checks the back button, reuse of the
 * screen and freeing of its textures, and LevelPane's page snapping. The stage is taken from the
 * input processor the screen registered.
 */
package com.bririra.knockdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class LevelScreenTest extends GdxTest {

	/**
	 * One render after showing the screen builds the stage that the tests search.
	 */
	LevelScreen levelSelect() {
		game.showMenu();
		game.showLevels();
		game.render();
		return (LevelScreen) game.getScreen();
	}

	/**
	 * Collects textures depth first, from each Image and then from each Group's children in order.
	 * The order matters because the results are compared as lists: the cell comes first, then its
	 * three stars.
	 */
	static List<Texture> textures(Actor actor, List<Texture> found) {
		if (actor instanceof Image)
			found.add(((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture());
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				textures(child, found);
		return found;
	}

	/**
	 * Presses and releases at the actor's centre, converting its local coordinates to stage
	 * coordinates and then to screen coordinates.
	 */
	static void click(Stage stage, String name) {
		Actor button = stage.getRoot().findActor(name);
		Vector2 point = stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
		stage.touchDown((int) point.x, (int) point.y, 0, 0);
		stage.touchUp((int) point.x, (int) point.y, 0, 0);
	}

	@Test
	void levelSelectShowsEveryLevelWithItsStarsAndLock() {
		// Two stars on level 1 show as two filled stars followed by one empty star.
		game.levelProgress.setStars(1, 2);
		LevelScreen screen = levelSelect();
		Stage stage = (Stage) inputProcessor();
		for (int i = 1; i <= 35; i++)
			assertTrue(stage.getRoot().findActor(String.valueOf(i)).isVisible());
		// An actor named "36" exists but is hidden, so only levels 1 to 35 show.
		assertFalse(stage.getRoot().findActor("36").isVisible());
		assertEquals(List.of(screen.cellUnlocked, screen.starFilled, screen.starFilled, screen.starEmpty), textures(stage.getRoot().findActor("1"), new ArrayList<>()));
		assertEquals(List.of(screen.cellLocked, screen.starLocked, screen.starLocked, screen.starLocked), textures(stage.getRoot().findActor("2"), new ArrayList<>()));
	}

	@Test
	void clickingAnUnlockedLevelStartsItAndALockedOneDoesNot() {
		LevelScreen screen = levelSelect();
		Stage stage = (Stage) inputProcessor();
		// lastClick is zeroed before each click, so an earlier click time cannot block this one.
		screen.lastClick = 0;
		click(stage, "2");
		assertInstanceOf(LevelScreen.class, game.getScreen());
		screen.lastClick = 0;
		click(stage, "1");
		assertInstanceOf(LevelScreen2.class, game.getScreen());
		game.render();
	}

	@Test
	void backReturnsToTheMenuAndTheLevelButtonsStopTakingTouches() {
		LevelScreen screen = levelSelect();
		Stage stage = (Stage) inputProcessor();
		Actor level1 = stage.getRoot().findActor("1");
		// Level 1's position is worked out before leaving. The touch sent to the old stage
		// afterwards must not start a level.
		Vector2 point = stage.stageToScreenCoordinates(level1.localToStageCoordinates(new Vector2(10, 10)));
		// A tap at 50,50 is the back button.
		tap(50, 50);
		assertInstanceOf(MenuScreen.class, game.getScreen());
		screen.lastClick = 0;
		stage.touchDown((int) point.x, (int) point.y, 0, 0);
		stage.touchUp((int) point.x, (int) point.y, 0, 0);
		assertInstanceOf(MenuScreen.class, game.getScreen());
	}

	@Test
	void showingLevelSelectAgainKeepsItsButtonSizeAndLeavingFreesItsTextures() {
		game.showMenu();
		application.executeRunnables();
		// Baseline count with only the menu loaded and its posted work done.
		int menu = Texture.getNumManagedTextures();
		LevelScreen screen = levelSelect();
		float width = screen.buttonWidth;
		int shown = Texture.getNumManagedTextures();
		// Showing the same screen again must keep buttonWidth unchanged and create no new
		// textures. Leaving with back must bring the count down to the menu's baseline.
		game.setScreen(screen);
		assertEquals(width, screen.buttonWidth);
		assertEquals(shown, Texture.getNumManagedTextures());
		tap(50, 50);
		assertEquals(menu, Texture.getNumManagedTextures());
	}

	@Test
	void pagesSnapToThePageAroundTheScrollPosition() {
		LevelPane pane = new LevelPane();
		pane.table.defaults().space(0);
		// Four 300-wide cells with no spacing, inside a 300-wide pane, make pages that start at 0,
		// 300, 600 and 900.
		for (int i = 0; i < 4; i++)
			pane.table.add(new Actor()).width(300).height(100);
		pane.setBounds(0, 0, 300, 100);
		pane.validate();
		// 440 is below the halfway point of 450 between 300 and 600, so it snaps back to 300. 460
		// is past it, so it snaps forward to 600.
		assertEquals(300, snap(pane, 440));
		assertEquals(600, snap(pane, 460));
	}

	static float snap(LevelPane pane, float scrollX) {
		pane.setScrollX(scrollX);
		// A slight fling followed by two act steps lets the pane settle on a page before the
		// scroll position is read.
		pane.fling(0.05f, 0, 0);
		pane.act(0.01f);
		pane.act(0.1f);
		return pane.getScrollX();
	}
}
