package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The ball waiting in the slingshot.
 */
final class AimBall extends Sprite {

	AimBall(TextureRegion region) {
		super(region);
	}
}
