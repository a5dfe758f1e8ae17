/*
 * Tracks a list of Button2 instances and turns libGDX touch input into a pressed state while a
 * finger is down. It reports the index of the button under the point where the touch is released.
 * pollReleasedButton reads per-frame input state, so it is called once per frame, and it drives
 * press, clearPressed and hitTest. render draws the enabled buttons through the shared
 * SpriteBatch, shrinking the pressed ones.
 */
package com.bririra.knockdown.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

public final class ButtonInput {
	private List<Button2> buttons;
	private SpriteBatch batch;
	public Viewport viewport;
	Vector3 touchPoint;
	/**
	 * Set when a touch starts and cleared on release, so each touch reports at most one release.
	 */
	public boolean wasTouched;

	
	  public ButtonInput(SpriteBatch batch, Viewport viewport) {
		    this.buttons = new ArrayList<Button2>();
		    this.wasTouched = false;
		    this.batch = batch;
		  	this.viewport = viewport;
		    this.touchPoint = new Vector3();
	  }

	  /**
	   * Returns the index of the last button in list order that contains the point, or -1 if none
	   * does; disabled buttons never count.
	   */
	  public final int hitTest(float x, float y)
	  {
	    int index = -1;
	    int numButtons = this.buttons.size();
	    for(int i = 0; i < numButtons; i++) {
	      Button2 button = this.buttons.get(i);
	      if (button.contains(x, y))
	        index = button.index;
	    }

	    return index;
	  }

	  public final void clearPressed() {
	    int size = this.buttons.size();
	    for(int i = 0; i < size; i++) {
	      this.buttons.get(i).pressed = false;
	    }

	  }

	  public final void addButton(Button2 button) {
	    this.buttons.add(button);
	  }

	  public final int pollReleasedButton() {
	    int releasedButton = -1;
	    if (Gdx.input.justTouched()) {
	      // Input y grows downward, so it is flipped against the viewport's screen height to match
	      // the bottom-up button coordinates; with a height of 480, y 100 becomes 380.
	      this.press(Gdx.input.getX(), viewport.getScreenHeight() - Gdx.input.getY());
	      this.wasTouched = true;
	    }
	    if (this.wasTouched && !Gdx.input.isTouched()) {
	      this.wasTouched = false;
	      final float touchX = Gdx.input.getX();
	      final float touchY = viewport.getScreenHeight() - Gdx.input.getY();
	      this.clearPressed();
	      // The release point decides the result, so a touch that starts on one button and ends on
	      // another reports the second.
	      releasedButton = this.hitTest(touchX, touchY);
	    }

	    return releasedButton;
	  }

	  public final void press(float touchX, float touchY) {
	    int numButtons = this.buttons.size();
	    for(int i = 0; i < numButtons; i++) {
	      Button2 button = this.buttons.get(i);
	      if (button.contains(touchX, touchY)) {
	        button.pressed = true;
	      }
	    }

	  }

	  /**
	   * Draws through the shared batch, so it has to run between batch.begin and batch.end, as
	   * SpriteBatch requires.
	   */
	  public final void render() {
	    int numButtons = this.buttons.size();
	    for(int i = 0; i < numButtons; i++) {
	      Button2 button = this.buttons.get(i);
	      if (button.enabled) {
	        if (!button.pressed) {
	          batch.draw(button.currentRegion, button.position.x, button.position.y, button.size.x, button.size.y);
	        }
	        else {
	          // pressed buttons are drawn slightly shrunk around their centre
	          float offsetX = 0.09F * button.size.x, offsetY = 0.09F * button.size.y;
	          // For a 100 by 50 button the offsets are 9 and 4.5, giving a 91 by 45.5 image moved
	          // in by 4.5 and 2.25.
	          batch.draw(button.currentRegion, button.position.x + offsetX / 2.0F, button.position.y + offsetY / 2.0F, button.size.x - offsetX, button.size.y - offsetY);
	        }
	      }

	    }

	  }
}
