/*
 * A bubble popup with an optional title line and a body text. It plays a sound when constructed
 * and ignores touches. Being added to a parent starts a timer: it stays for showTime seconds,
 * fades over animeTime, then disposes its text objects and removes itself. closeRightNow jumps
 * straight to that last step, and after removal it cannot be added to a parent again. The shorter
 * constructors fall back to font size 30, 3 s on screen and a 2 s fade.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

public class MiniPopup extends BubbleObject {
	private static final float DEFAULT_DIPLAY_SEC = 3.0f;
	private static final float DEFAULT_ANIME_SEC = 2.0f;
	private static final float BASE_OFFSET_Y = -25;
	private static final float DEFAULT_TEXT_SIZE = 30f;
	private final TextObject toTitle;
	private final TextObject toText;
	/**
	 * The larger of the body width and the title width, both taken from the first element of
	 * setText's result.
	 */
	protected final int textWidth;
	/**
	 * Set once disposal starts. It makes disposal run only once and blocks re-adding.
	 */
	private boolean isRemoved = false;

	private final float fontSize;
	private final float showTime;
	private final float animeTime;

	/**
	 * ミニポップアップ生成
	 * @param rootStage
	 * @param text
	 * @param color
	 */
	public MiniPopup(final RootStage rootStage, final String text, final Color color) {
		this(rootStage, null, null, text, color);
	}

	/**
	 * ミニポップアップ生成
	 * @param rootStage
	 * @param title
	 * @param titleColor
	 * @param text
	 * @param color
	 */
	public MiniPopup(final RootStage rootStage, final String title, final Color titleColor, final String text, final Color color) {
		this(rootStage, title, titleColor, text, color, DEFAULT_TEXT_SIZE);
	}

	/**
	 * ミニポップアップ生成
	 * @param rootStage
	 * @param title
	 * @param titleColor
	 * @param text
	 * @param color
	 * @param fontSize
	 */
	public MiniPopup(final RootStage rootStage, final String title, final Color titleColor, final String text, final Color color, final float fontSize) {
		this(rootStage, title, titleColor, text, color, fontSize, DEFAULT_DIPLAY_SEC, DEFAULT_ANIME_SEC);
	}

	/**
	 * ミニポップアップ生成
	 * @param rootStage
	 * @param title
	 * @param titleColor
	 * @param text
	 * @param color
	 * @param fontSize
	 * @param showTime
	 * @param animeTime
	 */
	public MiniPopup(final RootStage rootStage, final String title, final Color titleColor,
		final String text, final Color color, final float fontSize,
		final float showTime, final float animeTime) {
		super(rootStage);
		int titleWidth = 0;

		// Without a title, titleWidth stays 0, so textWidth is just the body width.
		if (title == null || title.isEmpty() || titleColor == null) {
			this.toTitle = null;
		} else {
			final TextObject to = new TextObject(rootStage, 512, 64);
			this.toTitle = to;
			to.setFont(1);
			titleWidth = to.setText(title, fontSize, TextRenderer.ALIGN_TOP, titleColor, 370)[0];
			addActor(to);
			PositionUtil.setAnchor(to, Align.top, 0, BASE_OFFSET_Y + 5);
		}

		{
			final TextObject to = new TextObject(rootStage, 512, 128);
			this.toText = to;
			to.setFont(1);
			final int textWidth = to.setText(text, fontSize, 0, color, 370)[0];
			// For example, a body of 200 and a title of 250 give 250.
			this.textWidth = textWidth > titleWidth ? textWidth : titleWidth;

			addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 0);
		}
		// The sound plays at construction, even if the popup is never added.
		rootStage.seManager.play("se/ok_mes.wav");
		setTouchable(Touchable.disabled);
		this.fontSize = fontSize;
		this.showTime = showTime;
		this.animeTime = animeTime;
	}

	@Override
	protected void setParent(final Group parent) {
		super.setParent(parent);
		if (parent == null) {
			return;
		}
		if (this.isRemoved) {
			throw new UnsupportedOperationException("コンポーネントの再配置はできません");
		}
		closeWithAnime();
	}

	private void closeWithAnime() {
		addAction(Actions.sequence(Actions.delay(showTime),
			Actions.fadeOut(animeTime, Interpolation.fade),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					disposeAndRemove();
				}
			})));
	}

	/**
	 * 即時クローズ
	 */
	public void closeRightNow() {
		disposeAndRemove();
	}

	/**
	 * タイトル表示位置
	 * @param y ｙ座標
	 */
	public void setTitlePosition(final float y) {
		if (toTitle != null) {
			// y shifts the title from its default offset of -20; y = 10 places it at -10.
			PositionUtil.setAnchor(toTitle, Align.top, 0, BASE_OFFSET_Y + 5 + y);
		}
	}

	/**
	 * テキスト表示位置
	 * @param y ｙ座標
	 */
	public void setTextPosition(final float y) {
		if (toText != null) {
			PositionUtil.setCenter(toText, 0, y);
		}
	}

	private void disposeAndRemove() {
		// Makes a second close, from closeRightNow and then the timer or the reverse, harmless.
		if (isRemoved) {
			return;
		}
		isRemoved = true;
		if (toTitle != null) {
			toTitle.dispose();
		}
		toText.dispose();
		remove();
	}
}
