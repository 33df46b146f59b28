/*
 * One chara placed on the party table, drawn as a chara image with a heart meter, a talk balloon
 * and, outside wide mode, a status display stacked above its head. The constructor decides
 * eventTarget once from the current time, so that value stays fixed for the object's life. init
 * builds the children only on its first call. Most other methods use those children, so they need
 * init to have run first. dispose disposes only the heart and the balloon, and ordering between
 * instances follows their location type.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyUtil;

public class SelectedChara extends AbstractComponent implements Comparable<SelectedChara> {
	private final RootStage rootStage;
	private final PartyScene parent;

	public final Chara chara;

	private CharaImage charaImage;
	private CharaStatus charaStatus;
	private IntimacyHeart intimacyHeart;
	private TalkBalloon talkBalloon;

	private boolean initialized = false;
	private final Array<Disposable> disposables = new Array<>();

	private Location.Type locationType;

	/**
	 * Computed once at construction and not re-evaluated later.
	 */
	public final boolean eventTarget;

	public SelectedChara(PartyScene parent, Chara chara, Location.Type locationType) {
		this.parent = parent;
		this.rootStage = parent.rootStage;
		this.chara = chara;
		this.locationType = locationType;

		final long now = System.currentTimeMillis();
		this.eventTarget = EventManager.isPartyHeartUpTarget(rootStage.gameData, chara, now);
	}

	@Override
	public void init() {
		// Guards against building the children twice if init runs again.
		if (initialized) return;
		initialized = true;
		setSize(200, 300);

		final TextureAtlas.AtlasRegion charaRegion = PartyUtil.getRegionStandingChara(rootStage, chara);
		final float standardScale = 6f / TextureAtlasConstants.SCALE_DL1;
		// Height of the top of the standing sprite, used to place the heart, balloon and status
		// above the head. For example, a region 120 high with offsetY 30 and a standardScale of
		// 0.5 gives a headY of 75.
		final float headY = (charaRegion.getRegionHeight() + charaRegion.offsetY) * standardScale;

		// キャラ
		charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 0, -15);

		// ハート
		intimacyHeart = new IntimacyHeart(rootStage, chara);
		disposables.add(intimacyHeart);
		addActor(intimacyHeart);
		PositionUtil.setAnchor(intimacyHeart, Align.bottom, 0, 35 + headY);
		// A bottom origin keeps the heart's base fixed when showLargeHeart or showSmallHeart
		// rescale it.
		intimacyHeart.setOrigin(Align.bottom);
		intimacyHeart.setVisible(false);

		// トークバルーン
		talkBalloon = new TalkBalloon(rootStage);
		disposables.add(talkBalloon);
		addActor(talkBalloon);
		PositionUtil.setAnchor(talkBalloon, Align.bottom, 0, headY);
		talkBalloon.setScale(0.73f);

		// キャラステータス（ワイドモード以外）
		if (!parent.farmScene.iconLayer.isWideModeLayout()) {
			charaStatus = new CharaStatus(parent, chara);
			addActor(charaStatus);
			charaStatus.setScale(1.3468013f);
			PositionUtil.setAnchor(charaStatus, Align.bottom, 0, headY);
			charaStatus.hideEventIconIfEventTarget();
		}
	}

	public void startTalk() {
		final String charaName = chara.getName(rootStage.gameData.sessionData.lang);
		final String text3 = chara.getStatus3Text(rootStage.gameData.sessionData.lang);

		// moveBy is relative, so each call shifts the balloon a further 150 units: right and
		// unflipped for LEFT, left and flipped for CENTER and RIGHT.
		switch (locationType) {
			case LEFT:
				talkBalloon.moveBy(150, 0);
				talkBalloon.setFlip(false);
				break;
			case CENTER:
			case RIGHT:
				talkBalloon.moveBy(-150, 0);
				talkBalloon.setFlip(true);
				break;
		}
		// The text is shown only after the balloon's show callback runs.
		talkBalloon.show(new Runnable() {
			@Override
			public void run() {
				talkBalloon.showTalkText(charaName, text3, null);
			}
		});
	}

	public void endTalk() {
		// The reverse order: the text is hidden first, then the balloon.
		talkBalloon.hideTalkText(new Runnable() {
			@Override
			public void run() {
				talkBalloon.hide(null);
			}
		});
	}

	public Vector2 getHeartStagePosition() {
		// The bottom centre of the heart in its local space, converted into a new stage-space
		// vector.
		Vector2 pos = new Vector2(intimacyHeart.getWidth() / 2f, 0);
		intimacyHeart.localToStageCoordinates(pos);
		return pos;
	}

	public void startHeartUpEffect(int addition, Runnable finishCallback) {
		intimacyHeart.startEffect(addition, finishCallback);
	}

	public void startEventEffect(IntArray chinbotsuAdditions, Runnable addLikePointRunnable, Runnable finishCallback) {
		intimacyHeart.startEventEffect(chinbotsuAdditions, addLikePointRunnable, finishCallback);
	}

	public void showLargeHeart() {
		intimacyHeart.setScale(0.7f);
		intimacyHeart.setVisible(true);
	}

	public void showSmallHeart() {
		intimacyHeart.setScale(0.5f);
		intimacyHeart.setVisible(true);
	}

	public void hideHeart() {
		intimacyHeart.setVisible(false);
	}

	@Override
	public void dispose() {
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	@Override
	public int compareTo(SelectedChara o) {
		// Follows enum ordinal order LEFT, RIGHT, CENTER.
		return this.locationType.compareTo(o.locationType);
	}

	public void jump() {
		charaImage.addAction(Actions.sequence(
				Actions.moveBy(0, 20f, 0.1f),
				Actions.moveBy(0, -20f, 0.1f)
		));
	}

	/**
	 * Needs init to have created charaImage.
	 */
	public void setFlip(boolean isFlip) {
		charaImage.setFlip(isFlip);
	}

	public void hidePointState() {
		if (charaStatus != null) {
			charaStatus.setVisible(false);
		}
	}

	public void setLocationType(Location.Type centerType) {
		// Changes the sort order and the side that startTalk moves the balloon to.
		this.locationType = centerType;
	}
}
