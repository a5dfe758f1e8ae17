package com.bririra.knockdown;

import com.badlogic.gdx.physics.box2d.PolygonShape;

/**
 * The shape of a map rectangle and the numbers MapBodyFactory reads off it; centerX and centerY
 * are in world units, width and height in map units, angle and rotation in degrees.
 */
final class BodyData2 {
	PolygonShape shape;
	float width;
	float height;
	float centerX;
	float centerY;
	float angle;
	float rotation;
	float lr;
	float tb;
}
