package com.bririra.knockdown;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in an 800x480 desktop window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Knockdown");
		config.setWindowedMode(800, 480);
		// The level steps its physics 1/60 s a frame, so frames are held to 60 a second.
		config.setForegroundFPS(60);
		new Lwjgl3Application(new Game(), config);
	}
}
