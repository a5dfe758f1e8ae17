package com.bririra.knockdown;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * A monster: physics body data that registers itself as the body's user data so contact
 * handling can find it from the body. Width and height are in map pixels, scale in pixels per
 * metre.
 */
public final class Debris extends BodyData {
	ParticleEffect particles;
	Body body;
	float width;
	float height;

	SoundManager sound;
	int frame = 0;
	float scale;
	TextureRegion[][] frames;
	int frameSet = 1;
	int frameTick = 0;
	boolean settled = false;
	int stage = 0;
	long stateTime;

	public Debris(Body body, float width, float height, float scale) {
		// 1 is passed to BodyData, whose meaning is set in that class.
		super(1);
		this.body = body;
		this.scale = scale;
		this.width = width;
		this.height = height;
		stateTime = TimeUtils.millis();
		frames = new TextureRegion[2][2];
		body.setUserData(this);
	}

	public void resetCounters() {
		this.frameSet = 0;
		this.frameTick = 0;
	}
}
