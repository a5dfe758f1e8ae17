package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A ball of the slingshot; it has no body and state 0 until it is fired.
 */
final class Ball extends BodyData {
	TextureRegion region;
	float width;
	float height;
	Body body;
	int state = 0;
	long startTime;

	Ball(TextureRegion region, float width, float height) {
		super(3);
		this.region = region;
		this.width = width;
		this.height = height;
	}
}
