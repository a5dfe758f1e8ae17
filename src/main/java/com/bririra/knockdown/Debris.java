package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Physics body data for a debris piece; it registers itself as the body's user data so contact
 * handling can find it from the body.
 */
public final class Debris extends BodyData {
	ParticleEffect particles;
	Body body;
	float startX;
	float startY;

	SoundManager sound;
	int hitCount = 0;
	float mass;
	TextureRegion[][] frames;
	int frameIndex = 1;
	int frameTick = 0;
	boolean settled = false;
	int bounceCount = 0;
	long createdAt;

	public Debris(Body body, float startX, float startY, float mass) {
		// 1 is passed to BodyData, whose meaning is set in that class.
		super(1);
		this.body = body;
		this.mass = mass;
		this.startX = startX;
		this.startY = startY;
		createdAt = TimeUtils.millis();
		frames = new TextureRegion[2][2];
		body.setUserData(this);
	}

	public void resetCounters() {
		this.frameIndex = 0;
		this.frameTick = 0;
	}
}
