/*
 * Builds the shared window of the data-transfer screens: after RibbonWindow's own init, it writes
 * the ribbon title, adds a close button that closes the scene, and hands subclasses a content
 * group to fill.
 */
package com.quatera.moo.scene.transfer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * データ移行画面の共通ウィンドウ。リボンにタイトルを出し、閉じるボタンを置き、
 * 本文はサブクラスの initContent でウィンドウと同じ大きさのグループに作る。
 */
public abstract class TransferWindowBase extends RibbonWindow {
	private final String titleText;

	public TransferWindowBase(RootStage rootStage, String title) {
		super(rootStage);
		this.titleText = title;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		title.setText(titleText, 26, 0, Color.BLACK, -1);

		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Registered so the button is disposed along with the scene, like the text objects from
		// makeTextObject.
		autoDisposables.add(closeButton);
		window.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);

		final Group content = new Group();
		content.setSize(window.getWidth(), window.getHeight());
		window.addActor(content);
		PositionUtil.setCenter(content, 0, 0);
		// Called last, so the title, the close button and the sized, centred group already exist
		// when the subclass builds its content.
		initContent(content);
	}

	/**
	 * 本文を作る。group はウィンドウと同じ大きさ。
	 */
	protected abstract void initContent(Group group);

	/**
	 * Font 1 text object that is disposed with this scene.
	 */
	protected TextObject makeTextObject(int width, int height) {
		final TextObject textObject = new TextObject(rootStage, width, height);
		autoDisposables.add(textObject);
		textObject.setFont(1);
		return textObject;
	}
}
