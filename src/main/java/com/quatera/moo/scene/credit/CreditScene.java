/*
 * Shows the credits page: it opens a web view for the session language's credits URL, fills the
 * screen with a colored backdrop, and covers all but a top bar with a white panel. The bar holds a
 * localized title and a close button. Sizes are derived from getFitScale, and closing removes the
 * web view before the scene closes.
 */
package com.quatera.moo.scene.credit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

/**
 * クレジット表示シーンクラス
 */
public class CreditScene extends SceneObject {
	/**
	 * Bar height at a 320-unit game height; getTopbarHeight scales it, so GAME_HEIGHT 640 gives
	 * fit scale 2 and an 80-unit bar.
	 */
	public static final int TOPBAR_BASE_HEIGHT = 40;
	private Environment.WebView webView;

	public CreditScene(final RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(Group root) {
		// The web view is never added to root, so closeScene has to remove it explicitly.
		webView = rootStage.environment.getWebViewForCredit(Url.getCreditsUrl(rootStage.gameData.sessionData.lang));
		webView.setVisible(true);
		FillRectObject fillRectObject = new FillRectObject(0.30196078431f, 0.4627451f, 0.09803921568f, 1);
		fillRectObject.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		root.addActor(fillRectObject);
		PositionUtil.setCenter(fillRectObject, 0, 0);

		FillRectObject fillRect = new FillRectObject(1, 1, 1, 1);
		// The white panel is shorter by the bar height and anchored bottom-left, which leaves the
		// top strip showing the backdrop behind the bar.
		fillRect.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - getTopbarHeight());
		root.addActor(fillRect);
		PositionUtil.setAnchor(fillRect, Align.bottomLeft, 0, 0);

		Group topbar = new Group();
		topbar.setSize(RootStage.GAME_WIDTH, getTopbarHeight());
		String s = LocalizeHolder.INSTANCE.getText("op_text8");

		TextObject to = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		to.setScale(getFitScale() / 2);
		to.setFont(1);
		to.setText(s, 40, 0, Color.WHITE, -1);
		topbar.addActor(to);
		PositionUtil.setCenter(to, 0, 0);
		root.addActor(topbar);
		PositionUtil.setAnchor(topbar, Align.topRight, 0, 0);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				CreditScene.this.closeScene();
			}
		};
		topbar.addActor(closeButton);
		// With fit scale 2 this gives a button scale of 0.37 and a 10-unit inset from the bar's
		// right edge.
		closeButton.setScale(getFitScale() / 2 * 0.37f);
		PositionUtil.setAnchor(closeButton, Align.right, -5 * getFitScale(), 0);
		if (RootStage.isIPhoneX) {
			closeButton.moveBy(-20f, 0);
		}
		adjustScaleToGameHeight();
	}

	public static float getTopbarHeight() {
		return getFitScale() * TOPBAR_BASE_HEIGHT;
	}

	private static float getFitScale() {
		return RootStage.GAME_HEIGHT / 320f;
	}

	/**
	 * Multiplies the current scale by the reciprocal of calcParentTotalScale; a value of 2 halves
	 * the scene's scale, pivoting on its center.
	 */
	private void adjustScaleToGameHeight() {
		float gameScale = 1f / calcParentTotalScale();
		setScale(getScaleX() * gameScale);
		setOrigin(Align.center);
		Logger.debug(getClass().getSimpleName() + "をオリジナルサイズへスケール調整 scale = " + gameScale);
	}


	@Override
	public void closeScene() {
		webView.remove();
		super.closeScene();
	}

	@Override
	protected void dispose() {
	}
}
