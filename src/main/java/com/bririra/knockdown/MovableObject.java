package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A map rectangle whose box is built around its body's origin; the body is put at the
 * rectangle's centre and the region is drawn there, turned by the layer's angle plus the body's.
 */
class MovableObject {
	static float pixelsPerMeter;
	TextureRegion region;
	Body body;
	BodyData2 data;

	MovableObject(TextureRegion region, Body body, BodyData2 data) {
		this.region = region;
		this.body = body;
		this.data = data;
		body.setTransform(data.centerX, data.centerY, 0);
	}

	void draw(SpriteBatch batch) {
		Vector2 position = body.getPosition();
		batch.draw(region, position.x * pixelsPerMeter - data.width / 2, position.y * pixelsPerMeter - data.height / 2, data.width / 2, data.height / 2, data.width, data.height, 1f, 1f,
				data.angle + body.getAngle() * MathUtils.radiansToDegrees);
	}
}
