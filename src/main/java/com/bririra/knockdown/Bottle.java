/*
 * Holds one bottle's texture, physics body, drawn size and map scale, together with a state code,
 * a state timestamp and a destroyed flag that the level updates as it runs.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A bottle that must not be broken; state 1 is standing.
 */
final class Bottle {
	TextureRegion region;
	Body body;
	float width;
	float height;
	float scale;
	int state = 1;
	long stateTime;
	boolean destroyed = false;
	SoundManager sound;

	Bottle(TextureRegion region, Body body, float width, float height, float scale) {
		this.region = region;
		this.body = body;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}
}
