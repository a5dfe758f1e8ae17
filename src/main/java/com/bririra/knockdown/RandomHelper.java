package com.bririra.knockdown;

import com.badlogic.gdx.math.MathUtils;

final class RandomHelper {

	/** A random int from min to max, both included. */
	static int randomInt(int min, int max) {
		return MathUtils.random(min, max);
	}
}
