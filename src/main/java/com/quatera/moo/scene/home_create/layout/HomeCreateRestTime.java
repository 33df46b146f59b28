/*
 * Shows a remaining time as red hh:mm:ss text. init creates the text object, which refresh and
 * dispose both use.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 残り時間を表示するコンポーネント
 */
public class HomeCreateRestTime extends AbstractComponent {
	public static final Color TIME_COLOR = new Color(173 / 255f, 19 / 255f, 31 / 255f, 1f);
	private RootStage rootStage;
	private BitmapTextObject time;

	public HomeCreateRestTime(RootStage rootStage) {
		super();
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		this.setSize(180, 50);

		time = new BitmapTextObject(rootStage, 128, 32);
		time.setFont(2);
		time.setColor(TIME_COLOR);
		this.addActor(time);
		PositionUtil.setAnchor(time, Align.left, 0, 0);
	}

	public void refresh(long restTime) {
		time.setText(formatRestTime(restTime), 30, 4, -1);
	}

	// ミリ秒を hh:mm:ss 形式にする
	protected String formatRestTime(long restTime) {
		long h = restTime / 3600000L;
		long hm = restTime - h * 3600000L;
		long m = hm / 60000L;
		long s  = (hm - m * 60000L) / 1000L;
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	@Override
	public void dispose() {
		time.dispose();
	}
}
