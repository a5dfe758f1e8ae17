package com.bririra.knockdown;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

final class TextureSplitter {

	/** The texture cut into a 3x3 grid of equal regions, indexed [row][column]. */
	static TextureRegion[][] split(Texture texture) {
		return TextureRegion.split(texture, texture.getWidth() / 3, texture.getHeight() / 3);
	}
}
