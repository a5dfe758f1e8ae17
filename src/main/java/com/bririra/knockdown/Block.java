package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A block of width x height map pixels, placed centred on (centerX, centerY) x scale; render
 * moves and turns the dynamic ones.
 */
final class Block extends Sprite {
	Body body;
	float scale;

	Block(TextureRegion region, Body body, float width, float height, float centerX, float centerY, float scale) {
		super(region);
		this.body = body;
		this.scale = scale;
		setSize(width, height);
		setPosition(centerX * scale - width / 2, centerY * scale - height / 2);
	}
}
