/*
 * Builds bitmap fonts from one TrueType file at runtime and caches one font per base size. get
 * rounds a requested size up to the nearest base size, creates that font the first time, then
 * scales it down or up to the exact size. Base fonts share one scale setting, so each caller
 * should set the size with get just before drawing. dispose frees the generator and every cached
 * font.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

public class BitmapFontManager implements Disposable {
    private static final String JOSEFIN_SLAB_BOLD_TTF = "JosefinSlab-Bold.ttf";
    /**
     * get keeps the first entry that is at least the requested size, so this order is what makes
     * it choose the smallest size that fits.
     */
    private static final int[] FONT_SIZE_LIST = new int[] { 32, 42, 64 }; // must be order from low to high
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-/!?:()%.,*\u00D7";
    private final IntMap<BitmapFont> map = new IntMap<>();
    private final FreeTypeFontGenerator generator;
    /**
     * One parameter object is reused for every font; only size changes between generations.
     */
    private FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

    public BitmapFontManager() {
        generator = new FreeTypeFontGenerator(Gdx.files.internal(JOSEFIN_SLAB_BOLD_TTF));
        param.characters = CHARACTERS;
    }

    /**
     * Sizes of zero or less return null. Larger sizes round up to the next listed size, or to the
     * largest one: 50 uses 64 at scale 0.78125, and 100 uses 64 at scale 1.5625.
     */
    public BitmapFont get(final int size) {
        if (size <= 0) {
            return null;
        }

        int source_size = FONT_SIZE_LIST[FONT_SIZE_LIST.length - 1];

        for (final int item : FONT_SIZE_LIST) {
            if (size <= item) {
                source_size = item;
                break;
            }
        }

        BitmapFont font = map.get(source_size);
        if (font == null) {
            param.size = source_size;
            font = generator.generateFont(param);
            // Linear filtering keeps the glyphs smooth when the font is drawn scaled rather than
            // at its base size.
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            map.put(source_size, font);
        }

        final float font_ratio = (float) size / source_size;
        // The cached font object is shared, so this scale replaces the one set by any earlier call
        // that used the same base size.
        font.getData().setScale(font_ratio);

        return font;
    }

    @Override
    public void dispose() {
        generator.dispose();
        for (final IntMap.Entry<BitmapFont> entry: map) {
            entry.value.dispose();
        }
    }
}
