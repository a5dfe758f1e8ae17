/*
 * Holds a clickable on-screen rectangle with an index, a texture and enabled and pressed flags,
 * which ButtonInput reads directly to hit-test and draw it.
 */
package com.bririra.knockdown.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public final class Button2
{
    int index;
    TextureRegion baseRegion;
    TextureRegion currentRegion;
    Vector2 position;
    Vector2 size;
    public boolean enabled;
    boolean pressed;

    public Button2(int index, TextureRegion baseRegion, float x, float y, float width, float height) {
        this.pressed = false;
        this.enabled = true;
        this.index = index;
        this.baseRegion = baseRegion;
        this.position = new Vector2(x, y);
        this.size = new Vector2(width, height);
        this.currentRegion = this.baseRegion;
    }

    public final void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public final void setTexture(final TextureRegion texture) {
        this.baseRegion = texture;
        this.currentRegion = this.baseRegion;
    }

    /**
     * Edges are excluded and a disabled button never matches; a button at (10, 10) of size 20 by
     * 20 matches (15, 15) but not (10, 15) or (30, 15).
     */
    public final boolean contains(float x, float y) {
        return this.enabled && x > this.position.x && x < this.position.x + this.size.x && y > this.position.y && y < this.position.y + this.size.y;
    }
}
