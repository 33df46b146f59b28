/*
 * Shows a tutorial speech-bubble window that pops in, pages through pairs of title and message on
 * each tap, then pops out and removes itself. show resets the pages and starts the opening scale
 * animation, whose last step calls next for the first page; each later tap on the window calls
 * next, which fades the current page out and the next one in, or runs close after the last page.
 * The isAnimating flag is set at the start of every animation and cleared in its final step, so
 * taps are ignored until it ends. When constructed with the restore flag, the main status layer is
 * hidden for the whole tutorial and its earlier visibility put back on close. init must run before
 * show, since show and its helpers use the actors init builds.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class TutorialMessageWindow extends AbstractComponent {
	public enum VALIGN {
		BOTTOM(Align.bottom, 10),
		TOP(Align.top, -10),
		CENTER(Align.center, 0),
		;

		private final int align;
		private final int offset;

		VALIGN(int align, int offset) {
			this.align = align;
			this.offset = offset;
		}

		public int getAlign() {
			return this.align;
		}

		public int getOffset() {
			return this.offset;
		}
	}

	/**
	 * Maps 0, 1 and 2 to BOTTOM, TOP and CENTER; any other number, including negatives, falls back
	 * to TOP.
	 */
	public static VALIGN getValign(int valign) {
		switch (valign) {
			case 0:
				return VALIGN.BOTTOM;
			case 1:
				return VALIGN.TOP;
			case 2:
				return VALIGN.CENTER;
		}
		return VALIGN.TOP;
	}

	private final RootStage rootStage;
	/**
	 * When true, show hides rootStage.mainStatusLayer and close restores the visibility it had
	 * before.
	 */
	private final boolean isRestorMainStatus;

	public TutorialMessageWindow(RootStage rootStage, boolean isRestorMainStatus) {
		this.rootStage = rootStage;
		this.isRestorMainStatus = isRestorMainStatus;
	}

	private TextureAtlas atlas;
	private Group contentLayer;
	private Group titleAndText;
	private TextObject toTitle;
	private TextObject toText;
	/**
	 * True while the open, page-change or close animation runs; the tap listener ignores taps
	 * until it is cleared.
	 */
	private boolean isAnimating;

	private final Array<String> titles = new Array<>();
	private final Array<String> messages = new Array<>();
	/**
	 * Counts calls to next since show; the page shown is index modulo the page count, and the call
	 * with index equal to the page count closes the window.
	 */
	private int index = 0;
	private Runnable onFinish;
	private AtlasImage arrow;
	/**
	 * Visibility of the main status layer saved by show and put back by close.
	 */
	private boolean isShowMainStatus;

	private static final int TEXT_SIZE = 39;
	private static final float ANIMATION_SCALE = 0.3f;

	@Override
	public void init() {
		// makeContentLayer reads atlas for the arrow image, so atlas must be loaded before it
		// runs.
		atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
		contentLayer = makeContentLayer();
		// Stays hidden until the Actions.show step of show's animation, so taps before then are
		// ignored.
		contentLayer.setVisible(false);
		this.setSize(contentLayer.getWidth(), contentLayer.getHeight());
		this.addActor(contentLayer);
		PositionUtil.setCenter(contentLayer, 0, 0);

		this.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Taps during any animation or while the window is hidden do nothing, so a page
				// cannot be skipped mid-fade.
				if (isAnimating) {
					return;
				}
				if (!contentLayer.isVisible()) {
					return;
				}
				next();
			}
		});
	}

	/**
	 * Starts a tutorial run in which titles[i] and messages[i] form page i, and runnable, if not
	 * null, runs once after the close animation; the pages and the index are reset on each call.
	 */
	public void show(String[] titles, String[] messages, Runnable runnable) {

		if (isRestorMainStatus) {
			isShowMainStatus = rootStage.mainStatusLayer.isVisible();
			rootStage.mainStatusLayer.setVisible(false);
		}
		setting(titles, messages, runnable);
		initComponent();
		this.index = 0;
		isAnimating = true;

		// Scale 0 plus the delay keeps the window invisible for 0.5 s; it then overshoots to 1.3,
		// settles at 1 and shows the first page.
		contentLayer.setScale(0);
		contentLayer.addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.show(),
				Actions.scaleTo(1.3f, 1.3f, 0.25f),
				Actions.scaleTo(1.f, 1.f, 0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						next();
					}
				})
		));
	}

	private void setting(String[] titles, String[] messages, Runnable onFinish) {
		// Unequal lengths throw IllegalArgumentException before either list is changed.
		if (titles.length != messages.length) {
			throw new IllegalArgumentException("タイトルとメッセージの数は同じ");
		}
		this.titles.clear();
		for (String s : titles) {
			this.titles.add(s);
		}
		this.messages.clear();
		for (String s : messages) {
			this.messages.add(s);
		}
		// A null callback becomes a no-op, so close can always run it.
		this.onFinish = onFinish != null ? onFinish : new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	/**
	 * Clears both texts and makes the text group and the arrow fully transparent, so a page fades
	 * in from nothing.
	 */
	private void initComponent() {
		titleAndText.getColor().a = 0.0f;
		toTitle.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
		toText.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
		arrow.getColor().a = 0.0f;
	}

	/**
	 * Advances one page; with two pages, index 0 shows page 0 at once, index 1 fades page 0 out
	 * and page 1 in, and index 2 fails hasNext and closes. With no pages hasNext is false at index
	 * 0, so the modulo below never runs with a zero divisor.
	 */
	private void next() {
		if (hasNext()) {
			// This local copy is what the fade-out callback captures, so the increment below does
			// not change which page it shows.
			final int index = this.index % titles.size;
			// Page 0 follows the reset done by show, so there is nothing to fade out first.
			if (index == 0) {
				showText(titles.get(index), messages.get(index));
			} else {
				hideText(new Runnable() {
					@Override
					public void run() {
						showText(titles.get(index), messages.get(index));
					}
				});
			}
		} else {
			close();
		}
		index++;
	}

	private void showText(String newTitle, String newText) {
		// Taps are blocked for the 0.5 s fade-in, and the arrow appears only once the page is
		// fully shown.
		isAnimating = true;
		initComponent();
		toTitle.setText(newTitle, TEXT_SIZE, 0, Color.BLACK, 1024);
		toText.setText(newText, TEXT_SIZE, 0, Color.BLACK, 1024);
		titleAndText.addAction(Actions.sequence(
				Actions.fadeIn(0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						arrow.getColor().a = 1.0f;
					}
				})
		));
	}

	/**
	 * onFinish here is the parameter, not the field, and runs after the old page has faded out.
	 */
	private void hideText(final Runnable onFinish) {
		isAnimating = true;
		titleAndText.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0.0f;
					}
				}),
				Actions.fadeOut(0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						if (onFinish != null) {
							onFinish.run();
						}
					}
				})
		));
	}

	private void close() {
		isAnimating = true;
		// Pops out to 1.3 and shrinks to 0, then hides and resets the scale to 1 at once so the
		// layer is not left at zero scale.
		contentLayer.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0.0f;
					}
				}),
				Actions.scaleTo(1.3f, 1.3f, 0.1f),
				Actions.scaleTo(0f, 0f, 0.2f),
				Actions.hide(),
				Actions.scaleTo(1f, 1f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if(isRestorMainStatus) {
							rootStage.mainStatusLayer.setVisible(isShowMainStatus);
						}
						isAnimating = false;
						isShowMainStatus = false;
						// The caller's callback runs before the text objects are disposed and the
						// window is removed from its parent.
						if (onFinish != null) {
							onFinish.run();
						}
						dispose();
						remove();
					}
				})
		));
	}

	/**
	 * Releases both text objects; the null checks cover a window whose init never ran.
	 */
	@Override
	public void dispose() {
		if (toTitle != null) {
			toTitle.dispose();
		}
		if (toText != null) {
			toText.dispose();
		}
	}

	/**
	 * Builds the window background, the centered text group and the bobbing arrow, and assigns
	 * titleAndText and arrow as side effects.
	 */
	private Group makeContentLayer() {
		Group ret = new Group();
		AtlasRegion messageWindow = rootStage.assetManager.get("image/tutori_window_message.txt", TextureAtlas.class).findRegion("tutori_window_message");

		final AtlasImage bg = new AtlasImage(messageWindow) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		ret.addActor(bg);
		// Multiplies the scale by 0.7 / 0.63, about 1.11, then sizes the group to the scaled
		// background so the two match.
		bg.setScale(bg.getScaleX() * 0.7f / 0.63f);
		ret.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		PositionUtil.setCenter(bg, 0, 0);

		titleAndText = makeTitleAndText(ret.getWidth(), ret.getHeight());
		ret.addActor(titleAndText);
		PositionUtil.setCenter(titleAndText, 0, 0);

		AtlasRegion arrowImage = atlas.findRegion("tutori_icon_serifu");
		arrow = new AtlasImage(arrowImage) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		ret.addActor(arrow);
		PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);
		// Moves the arrow up 8 and back every second, forever; alpha 0 keeps it hidden until a
		// page is fully shown.
		RepeatAction animation = Actions.forever(Actions.sequence(
				Actions.moveBy(0, 8, 0.5f, Interpolation.linear),
				Actions.moveBy(0, -8, 0.5f, Interpolation.linear)
		));
		arrow.addAction(animation);
		arrow.getColor().a = 0.0f;
		return ret;
	}

	private Group makeTitleAndText(float width, float height) {
		Group ret = new Group();
		// Sized to the whole window so the anchors below place the title near the top edge and the
		// message around the middle.
		ret.setSize(width, height);

		toTitle = new TextObject(rootStage, 1024, 128);
		toTitle.setFont(1);
		ret.addActor(toTitle);
		PositionUtil.setAnchor(toTitle, Align.top, 0, 5);

		toText = new TextObject(rootStage, 1024, 256);
		toText.setFont(1);
		ret.addActor(toText);
		PositionUtil.setAnchor(toText, Align.center, 0, -15);
		return ret;
	}

	private boolean hasNext() {
		// Counts modulo page count plus one, so with n pages the values 0 to n-1 are pages and n
		// means close; for n = 3, index 3 gives 3 % 4 = 3, not below 3, so next closes.
		return (index % (titles.size + 1)) < titles.size;
	}

	/**
	 * Claims every hit test that reaches it, whatever the point or touchable flag, so children
	 * never receive touches and the gesture listener gets each tap.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return this;
	}
}
