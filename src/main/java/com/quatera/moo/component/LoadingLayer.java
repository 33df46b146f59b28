/*
 * Builds a full-screen loading overlay with a dark backdrop, a centred block holding a status
 * caption, a looping character animation and an optional progress bar, and a panel showing a
 * random tip. The constructor creates only the caption. init must run next, once the
 * "image/loading.txt" atlas is loaded, because it builds every other child that the show, hide and
 * progress methods use. Showing the layer records a start time, picks a new tip and reveals the
 * tips panel. hideWaitTime keeps the layer on screen for at least one second from that start time.
 * Hiding switches the caption to the network-wait text, so that text stays until showAsLoadingMode
 * sets the loading text again.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Tips;
import com.quatera.moo.entity.staticdata.TipsHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

/**
 * ローディング画面
 */
public class LoadingLayer extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Assigned in init before any make* builder runs, since every image region below is looked up
	 * in it.
	 */
	private TextureAtlas lodingAtlas;
	/**
	 * Created in the constructor rather than in init. It switches font and text between the
	 * loading message and the network-wait message.
	 */
	private TextObject toText;
	private TextObject toTipsTitle;
	private TextObject toTipsContent;
	/**
	 * The fill layer of the bar; setProgress crops it.
	 */
	private SpriteRegionObject progressBar;
	private AtlasImage charaAnime;
	private Group tipsComp;
	private Group barGroup;
	/**
	 * Holds the hide sequence from the most recent hideWaitTime call. The sequence's last step
	 * compares itself against this field, so an older sequence cannot hide the layer after a newer
	 * call has replaced it.
	 */
	private Action waitAction;
	/**
	 * Text objects owned by this layer; dispose releases exactly these.
	 */
	private final Array<Disposable> disposables = new Array<>();
	/**
	 * Wall-clock millis of the last showAndInitWaitMode call. While it is 0, any hide computes a
	 * wait of zero.
	 */
	private long displayStartMillis = 0;
	/**
	 * Visible-time clock in seconds for the animation; act advances it only while the layer is
	 * visible.
	 */
	private float stateTime;
	private Animation<TextureAtlas.AtlasSprite> animation;
	private final String netWorkWaitText;
	private static final String gameWaitText = "NOW LOADING...";
	/**
	 * Shared by the character animation and the progress bar.
	 */
	private static final float SCALE = 0.66f;
	/**
	 * Minimum on-screen time used by hideWaitTime.
	 */
	private static final int WAIT_MILLIS = 1000;

	/**
	 * コンストラクタ
	 * @param rootStage ルートステージ
	 */
	public LoadingLayer(final RootStage rootStage) {
		this.rootStage = rootStage;
		this.stateTime = 0;
		// Looked up once here and reused each time the layer is hidden.
		netWorkWaitText = LocalizeHolder.INSTANCE.getText("system_6");
		toText = new TextObject(rootStage, 256, 64);
		disposables.add(toText);
	}

	/**
	 * 初期化
	 */
	@Override
	public void init() {
		// AssetManager.get throws if the atlas has not finished loading, so loading must be
		// complete before init.
		lodingAtlas = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		// Black at alpha 208/255, about 0.82, so the scene behind stays faintly visible.
		final FillRectObject backShadow = new FillRectObject(0, 0, 0, 208f / 255);
		backShadow.setSize(getWidth(), getHeight());
		addActor(backShadow);
		PositionUtil.setCenter(backShadow, 0, 0);

		final Group loadingComp = makeLoadingComponent();
		addActor(loadingComp);
		PositionUtil.setCenter(loadingComp, 0, -20);
		tipsComp = makeTipsComponent();
		addActor(tipsComp);
		float scale = 1f;
		float y = 175f;
		// For example, at 16:9 the rate is 0, so scale is 1 and y is 175. Halfway to 2.5:1 the
		// rate is 0.5, giving scale 0.8 and y 150. At 2.5:1 the scale is 0.6 and y is 125.
		final float aspectThreshold = 1280f / 720;
		final float aspectMax = 1800f / 720;
		final float currentAspect = rootStage.getWidth() / rootStage.getHeight();
		// 横長の画面ほどTipsを縮小して上へ寄せる
		if (currentAspect >= aspectThreshold) {
			final float rate = (currentAspect - aspectThreshold) / (aspectMax - aspectThreshold);
			scale = 1.0f - ((1.0f - 0.6f) * rate);
			y = 175f - (50f * rate);
		}
		tipsComp.setScale(scale);
		// Stays hidden until setVisible(true) fills it with a tip and shows it.
		tipsComp.setVisible(false);
		PositionUtil.setAnchor(tipsComp, Align.center, 0, -y);


		//0.05秒ごとにコマ更新
		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// LOOP mode wraps stateTime, so the frames cycle endlessly.
				final TextureAtlas.AtlasSprite spriteTarget = (TextureAtlas.AtlasSprite) animation.getKeyFrame(stateTime);
				if (spriteTarget != null) {
					charaAnime.sprite = spriteTarget;
				} else {
					charaAnime.sprite = null;
				}
			}
		}))));
	}

	private void updateTipsTitle(final String str) {
		// Wraps the title in wave dashes; "Tip" becomes "〜Tip〜".
		final String text = "\u301c" + str + "\u301c";
		this.toTipsTitle.setText(text, 25f, TextRenderer.ALIGN_TOP, Color.WHITE, 460);
	}

	private void updateTipsContent(final String str) {
		this.toTipsContent.setText(str, 22f, 0, Color.WHITE, 550);
	}

	/**
	 * Besides returning the group, it assigns animation, charaAnime, barGroup and progressBar. The
	 * repeating frame action and the progress methods depend on these.
	 */
	private Group makeLoadingComponent() {
		final Group ret = new Group();
		ret.setSize(250, 140);

		ret.addActor(toText);
		PositionUtil.setAnchor(toText, Align.center, 0, -30);
		// Sets the loading caption before the first show.
		this.setGameWaittingText();

		{
			final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
			// Every region named loading_icon becomes one frame. sprites.first() throws if there
			// are none.
			for (TextureAtlas.AtlasRegion r : lodingAtlas.findRegions("loading_icon")) {
				sprites.add(new TextureAtlas.AtlasSprite(r));
			}
			animation = new Animation<>(0.2f, sprites, Animation.PlayMode.LOOP);

			charaAnime = new AtlasImage(sprites.first());
			charaAnime.setScale(SCALE);
			ret.addActor(charaAnime);
			PositionUtil.setAnchor(charaAnime, Align.center, 0, 50);
		}

		{//バー
			barGroup = makeProgresBar();
			barGroup.setScale(SCALE);
			ret.addActor(barGroup);
			PositionUtil.setAnchor(barGroup, Align.bottom, 0, 10);
			// Starts the bar empty and hidden until showProgres is called.
			setProgress(0);
			barGroup.setVisible(false);
		}
		return ret;
	}

	/**
	 * Font 2 is used for the loading message. setNetworkWaitingText uses the same grey with font
	 * 1.
	 */
	private void setGameWaittingText() {
		toText.setFont(2);
		toText.setText(gameWaitText, 30f, TextRenderer.ALIGN_BOTTOM, new Color(190f / 255, 190f / 255, 190f / 255, 1), -1);
	}

	private void setNetworkWaitingText() {
		toText.setFont(1);
		toText.setText(netWorkWaitText, 30f, TextRenderer.ALIGN_BOTTOM, new Color(190f / 255, 190f / 255, 190f / 255, 1), -1);
	}

	/**
	 * The window region is drawn twice at 0.7 scale, once at the top and once rotated 180 degrees
	 * at the bottom. The group is 0.7 times the region width wide and 180 tall, with the title and
	 * content text objects centred over it.
	 */
	private Group makeTipsComponent() {
		final Group ret = new Group();
		final TextureAtlas.AtlasRegion r = lodingAtlas.findRegion("loading_window");
		ret.setSize(r.getRegionWidth() * 0.7f, 180);
		{
			final AtlasImage a = new AtlasImage(r);
			a.setScale(0.7f);
			ret.addActor(a);
			PositionUtil.setAnchor(a, Align.top, 0, 0);
		}
		{
			final AtlasImage a = new AtlasImage(r);
			a.rotateBy(180);
			a.setScale(0.7f);
			ret.addActor(a);
			PositionUtil.setAnchor(a, Align.bottom, 0, 23);
		}
		{
			this.toTipsTitle = new TextObject(rootStage, 1024, 128);
			toTipsTitle.setFont(1);
			disposables.add(toTipsTitle);
			ret.addActor(toTipsTitle);
			PositionUtil.setCenter(toTipsTitle, 0, -10);
		}
		{
			this.toTipsContent = new TextObject(rootStage, 1024, 128);
			toTipsContent.setFont(1);
			disposables.add(toTipsContent);
			ret.addActor(toTipsContent);
			PositionUtil.setCenter(toTipsContent, 0, -20);
		}

		return ret;
	}

	/**
	 * Children draw in insertion order, so the base is drawn first, then loading_bar index 2, then
	 * the index 1 fill on top.
	 */
	private Group makeProgresBar() {
		final Group ret = new Group();

		{//bar底
			final TextureAtlas.AtlasRegion r = lodingAtlas.findRegion("loading_bar_base");
			final AtlasImage img = new AtlasImage(r);
			ret.addActor(img);
			PositionUtil.setAnchor(img, Align.center, 0, 0);
		}

		{//bar
			final TextureAtlas.AtlasRegion r = lodingAtlas.findRegion("loading_bar", 2);
			final AtlasImage img = new AtlasImage(r);
			ret.addActor(img);
			PositionUtil.setAnchor(img, Align.center, 0, 0);
		}

		{//progress
			final TextureAtlas.AtlasRegion r = lodingAtlas.findRegion("loading_bar", 1);
			progressBar = new SpriteRegionObject(r);
			ret.addActor(progressBar);
			PositionUtil.setAnchor(progressBar, Align.center, 0, 0);
		}

		return ret;
	}

	/**
	 * ゲーム開始時の表示
	 */
	public void showGameStartMode() {
		showAsLoadingMode();
	}

	/**
	 * ローディングモードとして表示
	 */
	public void showAsLoadingMode() {
		// Needed because hiding leaves the network-wait caption in place.
		this.setGameWaittingText();
		showAndInitWaitMode();
	}

	/**
	 * 通信ウェイトモードとして開始し、即時表示
	 */
	public void showAndInitWaitMode() {
		// This goes through the overridden setVisible, so each call also picks a new tip.
		displayStartMillis = System.currentTimeMillis();
		setVisible(true);
	}

	/**
	 * チップなしで即時表示
	 */
	public void showNoTips() {
		// Calls super.setVisible to bypass the override. No tip is picked, the caption is
		// unchanged, and displayStartMillis keeps its old value.
		tipsComp.setVisible(false);
		super.setVisible(true);
	}

	/**
	 * 最低1秒表示したのちにこのクラスを非表示
	 * @param onFinish 終了時処理
	 */
	public void hideWaitTime(final Runnable onFinish) {
		// If the layer is already hidden, onFinish runs at once on the caller's thread.
		if (!isVisible()) {
			if (onFinish != null) {
				onFinish.run();
			}
			return;
		}
		Logger.debug("LoadingLayer hideWaitTime call");
		// For example, if the layer was shown at 10000 ms and this runs at 10300, the wait is 0.7
		// s. At 11500 it would be max(0, -500) = 0.
		final float waitTime = Math.max(0, displayStartMillis + WAIT_MILLIS - System.currentTimeMillis()) / 1000f;
		// Order: wait, run onFinish, then, unless a later call replaced it, hide the layer and
		// drop this action.
		final Action[] self = new Action[1];
		waitAction = Actions.sequence(
			Actions.delay(waitTime),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					if (onFinish != null) {
						onFinish.run();
					}
				}
			}),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					// A sequence replaced by a later call has still run its onFinish, but it
					// leaves visibility alone.
					if (waitAction != self[0]) {
						return;
					}
					setVisible(false);
					clearWaitAction();
				}
			}));
		self[0] = waitAction;

		addAction(waitAction);
	}

	/**
	 * ウェイト解放
	 */
	public void clearWaitAction() {
		// Removing the pending sequence cancels both its onFinish and its hide.
		if (waitAction == null) {
			return;
		}
		removeAction(waitAction);
		waitAction = null;
	}

	@Override
	public void act(final float delta) {
		// While hidden, actions and children are frozen, including any pending hide sequence,
		// until the layer is shown again.
		if (!isVisible()) {
			return;
		}

		stateTime += delta;
		if (Float.MAX_VALUE <= stateTime) {
			stateTime = 0;
		}

		super.act(delta);
	}

	/**
	 * プログレスセット
	 * @param percent 進捗%
	 */
	public void setProgress(final int percent) {
		// Converts percent to a fraction; 50 becomes 0.5.
		progressBar.setTextureRegionSize(percent / 100f, 1);
	}

	/**
	 * プログレス表示
	 */
	public void showProgres() {
		barGroup.setVisible(true);
	}

	/**
	 * プログレス非表示
	 */
	public void hideProgress() {
		barGroup.setVisible(false);
	}

	@Override
	public void setVisible(final boolean visible) {
		// Every show reveals the tips panel with a newly picked tip. Hiding installs the
		// network-wait caption for later shows.
		if (visible) {
			tipsComp.setVisible(true);
			updateTips();
		} else {
			setNetworkWaitingText();
		}
		super.setVisible(visible);
	}

	private void updateTips() {
		// Picks a random tip among those unlocked at the player's level and shows its title and
		// text in the session language.
		final Array<Tips> unlockedTips = TipsHolder.INSTANCE.getUnlockedTips(rootStage.gameData.coreData.lv);
		final Tips tips = unlockedTips.random();
		updateTipsTitle(tips.getTitle(rootStage.gameData.sessionData.lang));
		updateTipsContent(tips.getText(rootStage.gameData.sessionData.lang));
	}

	@Override
	public void dispose() {
		// The atlas belongs to the asset manager and is not released here.
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	@SuppressWarnings("unused")
	private void setDammy() {
		updateTipsTitle("タイトル文字サイズ：55 中央揃え");
		updateTipsContent("\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042" +
			"\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044\u3044" +
			"\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046\u3046");
	}
}
