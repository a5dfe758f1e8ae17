/*
 * Tests rules that need no running screen. They cover progress storage, the bounds of Button2, the
 * press-then-release hit logic of ButtonInput, and how MapBodyFactory reads a map layer into
 * physics objects.
 */
package com.bririra.knockdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.bririra.knockdown.sprite.Button2;
import com.bririra.knockdown.sprite.ButtonInput;
import java.util.List;
import org.junit.jupiter.api.Test;

class RulesTest extends GdxTest {

	@Test
	void progressStoresStarsPlusOneAndUnlockOnlyOpensALockedLevel() {
		Progress progress = new Progress();
		// With nothing saved, level 1 reads 1 (unlocked) and level 5 reads 0 (locked). A fresh
		// Progress reads back 3 after two stars, because setStars flushes to preferences.
		assertEquals(1, progress.getStars(1));
		assertEquals(0, progress.getStars(5));
		progress.setStars(5, 2);
		assertEquals(3, new Progress().getStars(5));
		// unlock does not lower a level that already has stars, but it raises a locked level to 1.
		progress.unlock(5);
		assertEquals(3, progress.getStars(5));
		progress.unlock(6);
		assertEquals(1, progress.getStars(6));
	}

	@Test
	void buttonBoundsAreStrictAndOnlyEnabledButtonsAreHit() {
		// Button2 takes id, region, x, y, width and height. Its edges are exclusive, so x = 0, x =
		// 100 and y = 50 all miss.
		Button2 button = new Button2(1, null, 0, 0, 100, 50);
		assertTrue(button.contains(1, 1));
		assertFalse(button.contains(0, 25));
		assertFalse(button.contains(100, 25));
		assertFalse(button.contains(50, 50));
		button.enabled = false;
		assertFalse(button.contains(50, 25));
	}

	@Test
	void buttonsFireOnReleaseOverThemAndTheLastAddedWins() {
		ButtonInput layer = new ButtonInput(null, game.screenInfo);
		Button2 first = new Button2(1, null, 0, 0, 100, 100);
		Button2 second = new Button2(2, null, 50, 50, 100, 100);
		layer.addButton(first);
		layer.addButton(second);
		// Where buttons overlap, at 75,75, the one added later answers. Once it is disabled, the
		// earlier one underneath is hit.
		assertEquals(2, layer.hitTest(75, 75));
		assertEquals(1, layer.hitTest(25, 25));
		assertEquals(-1, layer.hitTest(300, 300));
		// A press returns -1, and the release over the same button returns its id. A press
		// followed by a release outside any button gives -1.
		assertEquals(-1, touch(layer, true, 25, 25));
		assertEquals(1, touch(layer, false, 25, 25));
		touch(layer, true, 25, 25);
		assertEquals(-1, touch(layer, false, 300, 300));
		second.enabled = false;
		assertEquals(1, layer.hitTest(75, 75));
	}

	int touch(ButtonInput layer, boolean down, int x, int y) {
		// Sets justTouched and isTouched together, and flips y because input counts y from the top
		// of the 480-high screen.
		when(input.justTouched()).thenReturn(down);
		when(input.isTouched()).thenReturn(down);
		when(input.getX()).thenReturn(x);
		when(input.getY()).thenReturn(480 - y);
		return layer.pollReleasedButton();
	}

	@Test
	void mapLayersAreOptionalTheirPropertiesParsedAndTheBodyTypeChoosesTheObject() {
		MapBodyFactory.setUnitScale(60);
		World world = new World(new Vector2(0, -10), true);
		TiledMap map = new TiledMap();
		// A missing layer yields an empty list.
		assertTrue(MapBodyFactory.loadLayer(map, world, null, "moving_stones", BodyType.KinematicBody).isEmpty());
		MapLayer layer = new MapLayer();
		layer.setName("moving_stones");
		// The rectangle at 60,120, 60 wide and 30 high, has its centre at 90,135. Divided by the
		// unit scale of 60, that gives the body position 1.5,2.25.
		RectangleMapObject stone = new RectangleMapObject(60, 120, 60, 30);
		// "sudut" becomes the angle. A rotation of 180 degrees a second is pi radians a second,
		// and the empty tb reads as 0 vertical speed.
		stone.getProperties().put("sudut", "90");
		stone.getProperties().put("rotation", "180");
		stone.getProperties().put("lr", "1.5");
		stone.getProperties().put("tb", "");
		layer.getObjects().add(stone);
		map.getLayers().add(layer);
		MovableObject fixed = MapBodyFactory.loadLayer(map, world, null, "moving_stones", BodyType.KinematicBody).get(0);
		assertInstanceOf(FixedObject.class, fixed);
		assertEquals(90, fixed.data.angle);
		assertEquals(new Vector2(1.5f, 0), fixed.body.getLinearVelocity());
		assertEquals((float) Math.PI, fixed.body.getAngularVelocity(), 1e-5);
		assertEquals(new Vector2(1.5f, 2.25f), fixed.body.getPosition());
		// A kinematic layer produces FixedObject, while a dynamic one produces a plain
		// MovableObject.
		List<MovableObject> loose = MapBodyFactory.loadLayer(map, world, null, "moving_stones", BodyType.DynamicBody);
		assertEquals(MovableObject.class, loose.get(0).getClass());
	}
}
