/*
 * Builds the shop scene's animated backdrop inside the parent scene's content layer instead of as
 * children of this component. The layers are a flat color, a shop illustration scaled to the game
 * width, four clouds drifting leftward, a two-frame bird animation flying rightward, a shadowed
 * wavy border and a character image. Clouds and birds loop forever through actions: move across,
 * snap back to the start, wait one second. Each one is advanced by a different amount at setup, so
 * they do not start in step.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class PurchaseSceneBackground extends AbstractComponent {
	private Array<Disposable> disposeables = new Array<>();
	private final RootStage rootStage;
	private final PurchaseScene parent;

	public PurchaseSceneBackground(RootStage rootStage, PurchaseScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;
	}

	@Override
	public void init() {
		// Matches the parent scene's size, but everything drawn goes into `parent.contentLayer`.
		this.setSize(parent.getWidth(), parent.getHeight());

		this.initBg(parent.contentLayer);
	}

	private void initBg(final Group group) {
		final Color bgColor = ColorConstants.SHOP_BG;
		FillRectObject fillRectObject = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1);
		// Reads this component's own parent, so `init` must run after the component has been added
		// to a group.
		fillRectObject.setSize(this.getParent().getWidth(), this.getParent().getHeight());
		group.addActor(fillRectObject);
		disposeables.add(fillRectObject);

		// bg graphics
		TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		AtlasImage bgImage = new AtlasImage(shopAtlas.findRegion("shop_illust_background"));
		// Scale that stretches the illustration to `GAME_WIDTH`; for example, a 500-wide region at
		// scale 1 with a game width of 1000 gives 2. The clouds and bird sprites reuse it so they
		// stay in proportion.
		final float scale = bgImage.getScaleX() * RootStage.GAME_WIDTH / bgImage.getWidth();
		bgImage.setScale(scale);
		group.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		// clouds
		AtlasImage cloud1 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud1"));
		cloud1.setScale(scale);
		group.addActor(cloud1);
		// The y offset 90 equals the `yOffset` passed to `createCloudAction`, so each reset
		// returns the cloud to the same height.
		PositionUtil.setAnchor(cloud1, Align.right, cloud1.getWidth(), 90);
		cloud1.addAction(createCloudAction(cloud1, 50, 90));
		// Advancing 47 seconds into a 50-second pass starts cloud1 about 94% of the way across.
		// The other deltas (28, 1, 10) spread the rest.
		cloud1.act(47); // make different position

		AtlasImage cloud2 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
		cloud2.setScale(scale);
		group.addActor(cloud2);
		PositionUtil.setAnchor(cloud2, Align.right, cloud2.getWidth(), 50);
		// cloud2 and cloud3 share a region and a 40-second pass, and differ only in height and
		// head start.
		cloud2.addAction(createCloudAction(cloud2, 40, 50));
		cloud2.act(28); // make different position

		AtlasImage cloud3 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
		cloud3.setScale(scale);
		group.addActor(cloud3);
		PositionUtil.setAnchor(cloud3, Align.right, cloud3.getWidth(), 75);
		cloud3.addAction(createCloudAction(cloud3, 40, 75));
		cloud3.act(1); // make different position

		AtlasImage cloud4 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud3"));
		cloud4.setScale(scale);
		group.addActor(cloud4);
		PositionUtil.setAnchor(cloud4, Align.right, cloud4.getWidth(), 150);
		cloud4.addAction(createCloudAction(cloud4, 30, 150));
		cloud4.act(10); // make different position

		{
			// birds
			final TextureRegion[] frames = new TextureRegion[2];
			frames[0] = shopAtlas.findRegion("shop_illust_birds1");
			frames[1] = shopAtlas.findRegion("shop_illust_birds2");
			// 0.4 seconds per frame, looping. At a `stateTime` of 0.9 the index is (int)(0.9/0.4)
			// = 2, which wraps to frame 0.
			final Animation animation = new Animation(0.4f, frames);
			animation.setPlayMode(Animation.PlayMode.LOOP);

			// One pre-scaled sprite per frame, so drawing uses the illustration scale without
			// resizing on every frame.
			final Sprite[] sprites = new Sprite[frames.length];
			for (int i = 0; i < frames.length; i++) {
				Sprite sprite = new Sprite(frames[i]);
				sprite.setSize(sprite.getRegionWidth() * scale,
						sprite.getRegionHeight() * scale);
				sprites[i] = sprite;
			}

			final Actor birds = new Actor() {
				// The actor's own animation clock, advanced in `act` and read in `draw` to choose
				// the frame.
				float stateTime = 0;

				{
					// The instance initializer sizes the actor from the first scaled frame, so the
					// anchor and move target below use the bird's on-screen size.
					this.setSize(sprites[0].getWidth(), sprites[0].getHeight());
				}

				@Override
				public void act(float delta) {
					super.act(delta);
					stateTime += delta;
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					int index = animation.getKeyFrameIndex(stateTime);
					Sprite sprite = sprites[index];
					sprite.setPosition(this.getX(), this.getY());
					sprite.draw(batch, parentAlpha);
					super.draw(batch, parentAlpha);
				}
			};
			group.addActor(birds);
			// Starts one bird-width beyond the left edge at height 110. It moves to one bird-width
			// past the parent's right edge over 25 seconds, snaps back, then pauses one second.
			PositionUtil.setAnchor(birds, Align.left, -birds.getWidth(), 110);
			birds.addAction(
					Actions.forever(
							Actions.sequence(
									Actions.moveTo(
											parent.getWidth() + birds.getWidth(),
											birds.getY(),
											25,
											Interpolation.linear
									),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											PositionUtil.setAnchor(birds, Align.left, -birds.getWidth(), 110);
										}
									}),
									Actions.delay(1)
							)
					)
			);
			// A 3-second head start advances both the frame clock and the flight by 3/25 of the
			// path.
			birds.act(3);
		}

		// wavy borders
		{
			final WavyBorderObject bottomLeftShadow = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
			// A translucent black copy, flipped vertically and anchored to the top, that acts as a
			// shadow under the plain border added next.
			bottomLeftShadow.setColor(0, 0, 0, 0.15f);

			bottomLeftShadow.setFlip(false, true);
			group.addActor(bottomLeftShadow);
			PositionUtil.setAnchor(bottomLeftShadow, Align.top, 0, 0);

			// Added without positioning, after the shadow, so it draws on top of it.
			group.addActor(new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79));
		}

		AtlasImage chara = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
		// Scaled by 0.63 on its own rather than by the illustration scale, and pinned to the
		// bottom-left corner.
		chara.setScale(chara.getScaleX() * 0.63f);
		group.addActor(chara);
		PositionUtil.setAnchor(chara, Align.bottomLeft, 0, 0);
	}

	/**
	 * Returns an endless loop: a linear move to minus the scaled width, which is fully past the
	 * left edge, then re-anchoring to the right at `yOffset`, then a one-second pause.
	 * `img.getY()` is read when the action is built, so the image must already be positioned.
	 */
	private RepeatAction createCloudAction(
			final AtlasImage img,
			float duration,
			final int yOffset) {
		return Actions.forever(
				Actions.sequence(
						Actions.moveTo(
								-img.getWidth() * img.getScaleX(),
								img.getY(),
								duration,
								Interpolation.linear
						),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), yOffset);
							}
						}),
						Actions.delay(1)
				)
		);
	}
}
