package com.bririra.knockdown;

/**
 * User data of a physics body, read by the contact listener: type 1 is a monster (Debris), type 3
 * a ball (Ball).
 */
public class BodyData {
	int type;

	public BodyData(int type) {
		this.type = type;
	}
}
