/*
 * Draws a decoration item as up to ten stacked atlas sprites built from shop data. The static
 * create factory looks up the shop row and an optional function-deco row. It picks a subclass by
 * function type, animation flag, shop id and effect, and runs setupImage on it before returning
 * it. setupImage fills the layer slots from the DECO atlas through a per-instance region cache and
 * sizes the actor from layer 0. draw then renders every filled slot centred on the actor, sharing
 * its colour, scale, origin and flip.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.deco.AnimationDecoEffect3Image;
import com.quatera.moo.component.deco.AnimationDecoEffect4Image;
import com.quatera.moo.component.deco.AnimationDecoImage;
import com.quatera.moo.component.deco.Deco10103Image;
import com.quatera.moo.component.deco.Effect3DecoImage;
import com.quatera.moo.component.deco.Effect4DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.component.deco.StaticDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;

public class DecoImage extends Actor {
	/**
	 * Applied twice in setupImage: the actor's size is multiplied by it, and it is also set as the
	 * actor's scale, which draw passes on to every layer.
	 */
	public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE_DL1;

	/**
	 * Horizontal flip that draw applies to every layer each frame; the vertical flip is always
	 * false.
	 */
	public boolean isFlip;

	/**
	 * Region cache keyed first by atlas asset key, then by region name; it belongs to this
	 * instance and is filled only on successful lookups.
	 */
	protected ObjectMap<String, ObjectMap<String, TextureAtlas.AtlasRegion>> atlasCache = new ObjectMap<>();
	public Shop shop;
	public FunctionDeco func;

	protected final AssetManager assetManager;
	/**
	 * Ten sprite slots; draw skips null slots, and setupImage here fills only slots 0 and 1.
	 */
	public TextureAtlas.AtlasSprite[] layers = new TextureAtlas.AtlasSprite[10];

	protected DecoImage(AssetManager assetManager, Shop shop) {
		this.shop = shop;
		this.assetManager = assetManager;
		// Null when the shop id has no function-deco row, which sends setupImage down the plain
		// shop-id path.
		func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
	}

	/**
	 * Returns an instance whose setupImage has already run. Function-deco rows are checked first,
	 * but only types 2, 3 and 4 get their own subclass; a row with any other type falls through to
	 * the animation and effect choice below. Example: a shop with animation 1, effect 3 and an id
	 * other than 10103 yields AnimationDecoEffect3Image.
	 */
	public static DecoImage create(AssetManager assetManager, int id) {
		final Shop shop = ShopHolder.INSTANCE.findById(id);

		// id指定のものがfunction_decoに存在しないか確認し、存在すれば該当functionのインスタンスを生成する
		FunctionDeco funcdeco = FunctionDecoHolder.INSTANCE.findByShopId(id);
		if (funcdeco != null) {
			if (funcdeco.function_type == 2) {
				Func2DecoImage ret = new Func2DecoImage(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			if (funcdeco.function_type == 3) {
				Func3DecoImage ret = new Func3DecoImage(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			if (funcdeco.function_type == 4) {
				Func4DecoImage ret = new Func4DecoImage(assetManager, shop);
				ret.setupImage();
				return ret;
			}
		}

		//これよりも下は、通常装飾のイメージ
		if (shop.animation != 0) {
			// The id check comes before the effect checks, so id 10103 gets Deco10103Image
			// whatever its effect.
			if (shop.id == 10103) {
				final Deco10103Image ret = new Deco10103Image(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			if (shop.effect == 3) {
				final AnimationDecoEffect3Image ret = new AnimationDecoEffect3Image(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			if (shop.effect == 4) {
				final AnimationDecoEffect4Image ret = new AnimationDecoEffect4Image(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			final AnimationDecoImage ret = new AnimationDecoImage(assetManager, shop);
			ret.setupImage();
			return ret;
		} else {
			if (shop.effect == 3) {
				final Effect3DecoImage ret = new Effect3DecoImage(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			if (shop.effect == 4) {
				final Effect4DecoImage ret = new Effect4DecoImage(assetManager, shop);
				ret.setupImage();
				return ret;
			}
			final StaticDecoImage ret = new StaticDecoImage(assetManager, shop);
			ret.setupImage();
			return ret;
		}
	}

	/**
	 * Fills the layer slots and sizes the actor from layer 0; create calls this once on each
	 * instance it builds.
	 */
	public void setupImage() {
		// function_deco
		if (func != null) {
			// Asset names become region names by lowercasing and then removing ".png", so
			// "Abc.PNG" becomes "abc".
			String file_name = func.default_asset_file1.toLowerCase();
			file_name = file_name.replace(".png", "");
			layers[0] = new TextureAtlas.AtlasSprite(this.findTextureRegion(TextureAtlasConstants.DECO, file_name));
			String file_name2 = func.default_asset_file2;
			// The second layer is optional: a null or empty name leaves slot 1 empty.
			if (file_name2 != null && !file_name2.isEmpty()) {
				file_name2 = file_name2.toLowerCase();
				file_name2 = file_name2.replace(".png", "");
				layers[1] = new TextureAtlas.AtlasSprite(this.findTextureRegion(TextureAtlasConstants.DECO, file_name2));
			}
		} else {
			// Without a function-deco row the region is named by the decimal shop id, e.g. id 42
			// looks up region "42".
			final String name = Integer.toString(this.shop.id);
			final TextureAtlas.AtlasRegion region = this.findTextureRegion(TextureAtlasConstants.DECO, name);
			// A missing region returns before sizing, leaving the layers empty so draw renders
			// nothing.
			if (region == null) return;
			layers[0] = new TextureAtlas.AtlasSprite(region);
		}

		// Size is layer 0's pixel size times BASE_SCALE, and the origin is copied from that sprite
		// so scaling pivots where the sprite does.
		this.setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		this.setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
		this.setScale(BASE_SCALE);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Iterates from the last slot down, so slot 0 is drawn last and appears above the higher
		// slots.
		for (int i = layers.length - 1; i >= 0; i--) {
			final TextureAtlas.AtlasSprite layer = layers[i];
			if (layer == null) continue;
			layer.setColor(getColor());
			layer.setScale(getScaleX(), getScaleY());
			layer.setOrigin(getOriginX(), getOriginY());
			// Centres each layer horizontally on the actor's scaled width and bottom-aligns it at
			// getY(). Example: an actor 100 wide at scale 0.5 and a layer 80 wide at scale 0.5
			// give x = getX() + 25 - 20 = getX() + 5.
			final float x = getX() + getWidth() / 2 * getScaleX() - layer.getWidth() / 2 * layer.getScaleX();
			final float y = getY();
			layer.setFlip(isFlip, false);
			layer.setPosition(x, y);
			layer.draw(batch, parentAlpha);
		}
	}

	public void setFlip(final boolean isFlip) {
		this.isFlip = isFlip;
	}

	public boolean isFlip() {
		return isFlip;
	}

	/**
	 * Returns the region map for an atlas key, creating and storing an empty one on the first
	 * request so later calls share it.
	 */
	protected ObjectMap<String, TextureAtlas.AtlasRegion> findRegionCache(final String key) {
		final ObjectMap<String, TextureAtlas.AtlasRegion> ret = atlasCache.get(key);
		if (ret != null) { return ret; }

		final ObjectMap<String, TextureAtlas.AtlasRegion> n = new ObjectMap<>();
		atlasCache.put(key, n);
		return n;
	}

	/**
	 * Checks the cache before the AssetManager, so the atlas must already be loaded there. A
	 * missing region is logged and returns null without being cached, so each retry repeats both
	 * the lookup and the log.
	 */
	protected TextureAtlas.AtlasRegion findTextureRegion(final String atlasKey, final String regionKey) {
		final ObjectMap<String, TextureAtlas.AtlasRegion> cache = findRegionCache(atlasKey);
		TextureAtlas.AtlasRegion ret = cache.get(regionKey);
		if (ret != null) { return ret; }

		final TextureAtlas atlas = assetManager.get(atlasKey, TextureAtlas.class);
		ret = atlas.findRegion(regionKey);
		if (ret == null) {
			Logger.debug("[ERROR] not found region /key=" + regionKey);
			return null;
		}
		cache.put(regionKey, ret);
		return ret;
	}
}
