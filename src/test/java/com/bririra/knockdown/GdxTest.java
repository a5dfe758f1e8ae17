package com.bririra.knockdown;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import java.nio.IntBuffer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;

/**
 * Headless libGDX with a mocked renderer, input, window and browser; the game is created as the
 * launcher creates it, with the saved progress and sound setting cleared.
 */
abstract class GdxTest {
	static HeadlessApplication application;
	Input input;
	Game game;

	@BeforeAll
	static void startGdx() {
		if (application == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.preferencesDirectory = ".prefs/knockdown-test/";
			config.updatesPerSecond = -1;
			application = new HeadlessApplication(new ApplicationAdapter() {
			}, config);
		}
	}

	@BeforeEach
	void createGame() {
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		application.executeRunnables();
		Gdx.gl = Gdx.gl20 = gl;
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.graphics = graphics;
		Gdx.input = input = mock(Input.class);
		Gdx.net = mock(Net.class);
		Gdx.audio = application.getAudio();
		Gdx.app.getPreferences("progress").clear();
		Gdx.app.getPreferences("sound_pref").clear();
		game = new Game();
		game.create();
	}

	InputProcessor inputProcessor() {
		ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
		verify(input, atLeastOnce()).setInputProcessor(processor.capture());
		return processor.getValue();
	}

	/** A frame as the desktop loop runs it: render, then what was posted to run after it. */
	void frame() {
		game.render();
		application.executeRunnables();
	}

	void render(int frames) {
		for (int i = 0; i < frames; i++)
			frame();
	}

	/** A touch on one frame and its release on the next, at x and y counted up from the bottom. */
	void tap(float x, float y) {
		when(input.getX()).thenReturn((int) x);
		when(input.getY()).thenReturn(480 - (int) y);
		when(input.justTouched()).thenReturn(true);
		when(input.isTouched()).thenReturn(true);
		frame();
		when(input.justTouched()).thenReturn(false);
		when(input.isTouched()).thenReturn(false);
		frame();
	}

	/** The level as level select starts it, after the menu has loaded the shared assets. */
	LevelScreen2 level(int number) {
		game.showMenu();
		game.startLevel(String.valueOf(number));
		return (LevelScreen2) game.getScreen();
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
