/*
 * Draws a string as a texture-backed actor. setText renders text into a Pixmap through the
 * environment's TextRenderer, then refresh updates the texture built from that pixmap. draw paints
 * that texture through a sprite with a single-color shader. The text is rendered in white, and the
 * actor color, which draw copies to the sprite each frame, supplies the tint. dispose always
 * releases the texture, but releases the pixmap only when this object created it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.TextureManager;

public class TextObject extends Actor implements Disposable {
    protected Texture tex;
    Sprite textSprite;
    private final RootStage rootStage;
    private int font = 0;
    /**
     * True only when the (w, h) constructor allocated the pixmap; a pixmap passed in stays with
     * the caller.
     */
    protected boolean pmapDispose = false;
    private Pixmap pmap;
    /**
     * Passed to drawText on every setText and returned as the same array each time. A later
     * setText overwrites what an earlier caller holds; getRenderingSize makes a copy.
     */
    private final int[] renderingSize = new int[2];
    /**
     * Pixmap dimensions taken at construction; init uses them as the actor size.
     */
    private final int w;
    private final int h;

    public static class Size {
        public final float width;
        public final float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public TextObject(RootStage rootStage, int w, int h) {
        // The pixmap is alpha-only: it stores coverage, and the color comes from the actor at draw
        // time.
        this(rootStage, new Pixmap(w, h, Pixmap.Format.Alpha));
        pmapDispose = true;
    }

    public TextObject(RootStage rootStage, Pixmap pixmap) {
        this.rootStage = rootStage;
        this.w = pixmap.getWidth();
        this.h = pixmap.getHeight();

        pmap = pixmap;
        tex = TextureManager.createTexture(pixmap);
        textSprite = new Sprite(tex);
        setTouchable(Touchable.disabled);
    }

    public int[] setText(String str, float size, int align, Color color, int lineWidth) {
        // font 1 is switched to a language-specific font
        if (font == TextRenderer.FONT_NUKAMISO) {
            if (rootStage.gameData.sessionData.lang == Lang.EN) {
                font = TextRenderer.FONT_JOSEFIN;
                size = size * 0.9f;
            } else if (rootStage.gameData.sessionData.lang == Lang.TH) {
                font = TextRenderer.FONT_MALI_LIGHT;
                size = size * 0.9f;
            } else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
                font = TextRenderer.FONT_WT006;
            }
        }

        // Renders in white; the requested color is applied afterwards as the actor color.
        rootStage.environment.getTextRenderer().drawText(pmap, str, size, Color.WHITE,
                lineWidth, align, font, renderingSize);

        refresh();

        setColor(color);

        return renderingSize;
    }

    /**
     * Same as the other overload, but leaves the actor color unchanged.
     */
    public int[] setText(String str, float size, int align, int lineWidth) {
        if (font == TextRenderer.FONT_NUKAMISO) {
            if (rootStage.gameData.sessionData.lang == Lang.EN) {
                font = TextRenderer.FONT_JOSEFIN;
                size = size * 0.9f;
            } else if (rootStage.gameData.sessionData.lang == Lang.TH) {
                font = TextRenderer.FONT_MALI_LIGHT;
                size = size * 0.9f;
            } else if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
                font = TextRenderer.FONT_WT006;
            }
        }

        rootStage.environment.getTextRenderer().drawText(pmap, str, size, Color.WHITE,
                lineWidth, align, font, renderingSize);

        refresh();

        return renderingSize;
    }

    public void refresh() {
        TextureManager.updateTexture(tex);
    }

    public void setFont(int font) {
        this.font = font;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // The actor is sized when it is attached; removal from a parent (null) leaves the size
        // unchanged.
        if (parent != null) {
            init();
        }
    }

    public void init() {
        setSize(w, h);
    }

    @Override
    public void dispose() {
        tex.dispose();
        if (pmapDispose) pmap.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader is reset to null after drawing, so later actors in the batch use the default
        // shader.
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        textSprite.setColor(getColor());
        textSprite.setScale(getScaleX(), getScaleY());
        textSprite.setOrigin(getOriginX(), getOriginY());
        textSprite.setRotation(getRotation());
        textSprite.setPosition(getX(), getY());
        textSprite.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    /**
     * Copies the current values into a new Size, so the result is not changed by later setText
     * calls.
     */
    public Size getRenderingSize() {
        return new Size(renderingSize[0], renderingSize[1]);
    }
}
