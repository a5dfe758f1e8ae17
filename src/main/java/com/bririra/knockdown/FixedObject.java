package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A kinematic map object: it moves at (lr, tb) metres per second and spins at rotation degrees
 * per second.
 */
final class FixedObject extends MovableObject {

	FixedObject(TextureRegion region, Body body, BodyData2 data) {
		super(region, body, data);
		body.setLinearVelocity(data.lr, data.tb);
		body.setAngularVelocity(data.rotation * MathUtils.degreesToRadians);
	}
}
