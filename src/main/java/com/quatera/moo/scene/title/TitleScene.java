/*
 * Builds and runs the title screen: scaled animated title art, a full-screen start tap area, a
 * bobbing start icon, side buttons for FAQ, device transfer, cache clearing, privacy policy and
 * data deletion, plus a 30-second idle timer that moves on to the movie scene. init picks the
 * language first if none is saved, then DrawTitle draws the screen and starts music, the timer,
 * debug buttons and ads. A tap goes through clickStartButton, which hides the title, runs the
 * language and iOS tracking-permission checks and hands a GameStarter to the save data manager to
 * begin or load a game. When a start is refused, failToStartGame clears the isGameStarted guard
 * and redraws through drawTitle. Data deletion runs through two confirmation dialogs; its success
 * callback only sets userDataDeleted, and act applies the screen changes on the next frame.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.TwoButtonDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.staticdata.AnimationTitle;
import com.quatera.moo.entity.staticdata.AnimationTitleHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.changelanguage.LanguageDicisionDialog;
import com.quatera.moo.scene.title.model.TitleModel;
import com.quatera.moo.scene.transfer.input.TransferCodeInputScene;

import java.io.IOException;

public class TitleScene extends SceneObject {
	private static final float FIT_SCALE = 1.0f;
	/**
	 * Design size of the animation layer; drawTitle scales it by GAME_HEIGHT / BASE_HEIGHT so its
	 * height fills the screen, e.g. a game height of 537.6 would give a scale of 0.5.
	 */
	private static final float BASE_WIDTH = 1590.4f;
	private static final float BASE_HEIGHT = 1075.2f;
	/**
	 * AnimationTitle ids of the per-language subtitle images; drawTitle shows only the one for the
	 * session language.
	 */
	private static final int SUBTITLE_JA = 301;
	private static final int SUBTITLE_EN = 302;
	private static final int SUBTITLE_ZH_TW = 303;
	private static final int SUBTITLE_TH = 304;
	/**
	 * Set once a start is accepted so repeated taps and the back key are ignored; failToStartGame
	 * clears it.
	 */
	private boolean isGameStarted;
	private final TitleModel model;
	private TextureAtlas commonAtlas;
	private TextureAtlas titleAtlas;
	private FillRectObject backgroundFill;
	private TextObject debugText;
	private FillRectObject debugFill;
	/**
	 * The pending 30-second delay to the movie scene on contentLayer; it is removed whenever a
	 * start, dialog or external page takes over, and onBack installs a new one when its quit
	 * dialog closes.
	 */
	private Action playMovieAction;
	private Group animeLayer;
	private AtlasImage copyright;
	private Group iconGroup;
	private TextObject userCode;
	private Actor touchArea;
	private AbstractButton faq;
	private AbstractButton privacyPolicyButton;
	private AbstractButton changeDeviceButton;
	private AbstractButton clearDownloadAssetButton;
	private AbstractButton userDeleteButton;
	/**
	 * Written by the deletion success callback and read in act, so the screen changes happen
	 * during the stage's act rather than inside the callback.
	 */
	private boolean userDataDeleted = false;
	/**
	 * Set when the data deletion flow starts; once true the movie action's run returns without
	 * changing scene.
	 */
	private boolean openedDialog = false;

	public TitleScene(RootStage rootStage) {
		super(rootStage);
		model = new TitleModel(rootStage.gameData);
	}

	@Override
	protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.beforeTitle();
		// The title atlas is queued only if it is not loaded yet, and finishLoading blocks until
		// every queued asset is ready, so the assetManager.get calls in drawTitle find their
		// atlases.
		if (!rootStage.assetManager.isLoaded("image/title.txt")) {
			ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
		}
		rootStage.assetManager.finishLoading();

		Lang langSettings = rootStage.gameData.localSaveData.language;

		Runnable r = new DrawTitle();

		// With no saved language the language dialog is shown and given the DrawTitle runnable;
		// otherwise the title is drawn at once.
		if (langSettings == Lang.NONE) {
			new LanguageDicisionDialog(rootStage, r).showScene(contentLayer);
		} else {
			r.run();
		}
	}

	@Override
	protected void dispose() {
		// Releases the atlas set that init loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
	}

	@Override
	protected void onBack() {
		if (rootStage.loadingLayer.isVisible()) {
			return;
		}
		if (isGameStarted) {
			return;
		}
		if (rootStage.popupLayer.getQueueSize() == 0) {
			contentLayer.removeAction(playMovieAction);
			new QuitDialog(rootStage) {
				@Override
				public void closeScene() {
					super.closeScene();
					playMovieAction = createPlayMovieAction();
					contentLayer.addAction(playMovieAction);
				}
			}.showQueue();
		}
	}

	@Override
	public void act(float delta) {
		// Each frame checks for a finished deletion: the ID line is dropped from the version
		// label, the delete button hidden, a notice queued and the buttons re-laid out; the flag
		// is cleared last so this runs once per deletion.
		super.act(delta);
		if (userDataDeleted) {
			resetUserCode();
			userDeleteButton.setVisible(false);
			new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text8"),
					LocalizeHolder.INSTANCE.getText("data_delete_text9")) {
				@Override
				public void onOk() {
					closeScene();
				}
			}.showQueue();

			updateButtonPosition();
			userDataDeleted = false;
		}
	}

	/**
	 * Steps run in a fixed order: a save flagged as deleted only gets a notice; the isGameStarted
	 * guard stops double starts; the title is then hidden and the movie timer removed before any
	 * check, so every refusal below must call failToStartGame to bring the title back.
	 */
	private void clickStartButton(GameStarter.StartParameter startParameter) {
		if (checkUserDeletedAndOpenDialog()) { return; }

		if (isGameStarted) {
			return;
		}
		isGameStarted = true;
		hideTitle();
		ResourceManager.INSTANCE.startGame();

		rootStage.seManager.play("se/game_start.mp3");

		contentLayer.removeAction(playMovieAction);

		// A changed language refuses the start: the title is redrawn and an alert explains why.
		if (model.isLangChanged()) {
			failToStartGame();
			new LangAlertDialog(rootStage).showQueue();
		} else {
			// On iOS 14 or later with tracking permission not yet decided, an explanation dialog
			// is queued whose OK opens the system prompt; the start is refused and the player must
			// tap again afterwards.
			if(Gdx.app.getType() == Application.ApplicationType.iOS  && Gdx.app.getVersion() >= 14 && rootStage.environment.GetIDFAStatus() == Environment.IDFAStatus.NotDetermined) {
				new MessageDialog(rootStage,
						LocalizeHolder.INSTANCE.getText("idfa_title1"),
						LocalizeHolder.INSTANCE.getText("idfa_title2"), true) {
					@Override
					public void onOk() {
						rootStage.environment.openIDFAOptInDialog();
						closeScene();
					}
				}.showQueue();
				failToStartGame();
				return;
			}
			rootStage.loadingLayer.showGameStartMode();
			rootStage.loadingLayer.hideProgress();

			// With no saved user code a new game is begun, otherwise the existing save is loaded;
			// both receive the same GameStarter.
			GameStarter gameStarter = new GameStarter(this, startParameter);
			if (rootStage.gameData.localSaveData.code == null || rootStage.gameData.localSaveData.code.isEmpty()) {
				rootStage.saveDataManager.beginGame(rootStage, gameStarter);
			} else {
				rootStage.saveDataManager.loadSaveData(rootStage, gameStarter);
			}
		}
	}

	private void addDebugButtons() {
		// Only debug packages get these three buttons, each starting the game with one
		// StartParameter flag set, anchored on the right edge at vertical offsets 185, 55 and -40.
		if (!PackageType.isDebugModePackage()) {
			return;
		}

		RoundButton skipTutorialButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
				startParameter.skipTutorial = true;
				clickStartButton(startParameter);
			}
		};
		contentLayer.addActor(skipTutorialButton);
		skipTutorialButton.setScale(skipTutorialButton.getScaleX() * 0.7f);
		PositionUtil.setAnchor(skipTutorialButton, Align.right, -5, 185);

		BitmapTextObject skipTutorialLabel = new BitmapTextObject(rootStage, 64, 64);
		autoDisposables.add(skipTutorialLabel);
		skipTutorialLabel.setScale(2.5f);
		skipTutorialLabel.setText("Skip\ntutorial", 16, 0, Color.BLACK, -1);
		skipTutorialButton.imageGroup.addActor(skipTutorialLabel);

		PositionUtil.setAnchor(skipTutorialLabel, Align.center, 0, 0);

		// Visibility is re-checked every frame against bit 0x02 of rootStage.debugMode, so
		// toggling it shows or hides the button without rebuilding.
		skipTutorialButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				skipTutorialButton.setVisible((rootStage.debugMode & 0x02) != 0);
			}
		})));

		RoundButton clearHomeButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
				startParameter.clearHome = true;
				clickStartButton(startParameter);
			}
		};
		contentLayer.addActor(clearHomeButton);
		clearHomeButton.setScale(clearHomeButton.getScaleX() * 0.7f);
		PositionUtil.setAnchor(clearHomeButton, Align.right, -5, 55);

		BitmapTextObject clearHomeLabel = new BitmapTextObject(rootStage, 64, 64);
		autoDisposables.add(clearHomeLabel);
		clearHomeLabel.setScale(2.5f);
		clearHomeLabel.setText("Clear\nHome", 16, 0, Color.BLACK, -1);
		clearHomeButton.imageGroup.addActor(clearHomeLabel);

		PositionUtil.setAnchor(clearHomeLabel, Align.center, 0, 0);

		clearHomeButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				clearHomeButton.setVisible((rootStage.debugMode & 0x02) != 0);
			}
		})));

		RoundButton skipHomeTutorialButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
				startParameter.skipHomeTutorial = true;
				clickStartButton(startParameter);
			}
		};
		contentLayer.addActor(skipHomeTutorialButton);
		skipHomeTutorialButton.setScale(skipHomeTutorialButton.getScaleX() * 0.7f);
		PositionUtil.setAnchor(skipHomeTutorialButton, Align.right, -5, -40);

		BitmapTextObject skipHomeTutorialLabel = new BitmapTextObject(rootStage, 64, 64);
		autoDisposables.add(skipHomeTutorialLabel);
		skipHomeTutorialLabel.setScale(3.5f);
		skipHomeTutorialLabel.setText("Skip\nHome\nTutorial", 10, 0, Color.BLACK, -1);
		skipHomeTutorialButton.imageGroup.addActor(skipHomeTutorialLabel);

		PositionUtil.setAnchor(skipHomeTutorialLabel, Align.center, 0, 0);

		skipHomeTutorialButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				skipHomeTutorialButton.setVisible((rootStage.debugMode & 0x02) != 0);
			}
		})));
	}

	/**
	 * Only drawTitle runs here, not DrawTitle.run, so music, debug buttons and ads are not set up
	 * again; the debug buttons were never removed by hideTitle and stay.
	 */
	void failToStartGame() {
		isGameStarted = false;

		drawTitle();
	}

	private void drawTitle() {
		try {
			LocalizeHolder.INSTANCE.load(rootStage.gameData.sessionData.lang);
		} catch (IOException e) {
		}
		titleAtlas = rootStage.assetManager.get("image/title.txt");
		commonAtlas = rootStage.assetManager.get("image/common.txt");

		backgroundFill = new FillRectObject(1, 1, 1, 1);
		backgroundFill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(backgroundFill);
		PositionUtil.setCenter(backgroundFill, 0, 0);

		animeLayer = new Group();
		animeLayer.setSize(BASE_WIDTH, BASE_HEIGHT);

		// Scaling by height alone keeps the art's aspect ratio; the wavy border below is sized
		// from this scale.
		float layerScale = RootStage.GAME_HEIGHT / BASE_HEIGHT;
		animeLayer.setScale(layerScale);

		contentLayer.addActor(animeLayer);
		PositionUtil.setCenter(animeLayer, 0, 0);

		// The width is divided by layerScale so that after the group's scale the border spans the
		// full game width.
		WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH / layerScale, 406.69995f);
		wavy.setColor(ColorConstants.PLAIN.r, ColorConstants.PLAIN.g, ColorConstants.PLAIN.b, 1);
		wavy.setFlip(false, false);
		animeLayer.addActor(wavy);
		PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);

		AtlasImage white1 = new AtlasImage(titleAtlas.findRegion("title100-1"));
		animeLayer.addActor(white1);
		AnimationTitle prop1 = AnimationTitleHolder.INSTANCE.findById(100);
		// Data positions are scaled by 0.7, e.g. x_position 100 lands at 70, and image 100 gets an
		// extra -3 horizontal and +5 vertical shift that the other images do not.
		PositionUtil.setAnchor(white1, Align.topLeft, prop1.x_position * 0.7f - 3, -(prop1.y_position * 0.7f - 5));

		// subtitles of the other languages are skipped
		IntArray animationTitles = new IntArray();
		animationTitles.add(SUBTITLE_JA, SUBTITLE_EN, SUBTITLE_ZH_TW, SUBTITLE_TH);

		// The list starts with all four subtitle ids and loses the current language's id, so what
		// remains is skipped; for a language outside these four, all four subtitles are skipped.
		if (rootStage.gameData.sessionData.lang == Lang.JA) {
			animationTitles.removeValue(SUBTITLE_JA);
		}
		if (rootStage.gameData.sessionData.lang == Lang.EN) {
			animationTitles.removeValue(SUBTITLE_EN);
		}
		if (rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
			animationTitles.removeValue(SUBTITLE_ZH_TW);
		}
		if (rootStage.gameData.sessionData.lang == Lang.TH) {
			animationTitles.removeValue(SUBTITLE_TH);
		}

		for (AnimationTitle animationTitle : AnimationTitleHolder.INSTANCE.findAll()) {
			// Id 100 was already placed above, so it is skipped here along with the other
			// languages' subtitles.
			if (animationTitle.id == 100 || animationTitles.contains(animationTitle.id)) {
				continue;
			}
			Actor titleImage = TitleImage.create(rootStage, animationTitle);
			animeLayer.addActor(titleImage);
			// A top-left origin makes any scaling of the image happen around the same corner it is
			// anchored by.
			titleImage.setOrigin(Align.topLeft);
			PositionUtil.setAnchor(titleImage, Align.topLeft, animationTitle.x_position * 0.7f, -(animationTitle.y_position * 0.7f));
		}

		copyright = new AtlasImage(titleAtlas.findRegion("title_letter_C"));
		copyright.setScale(0.7f);
		contentLayer.addActor(copyright);
		// The sensor housing offset is subtracted for right-edge anchors and added for left-edge
		// ones, keeping elements clear of it on both sides.
		float sensorOffsetX = -5 - PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(copyright, Align.topRight, sensorOffsetX, -5);

		iconGroup = new Group();
		final AtlasImage startIcon = new AtlasImage(titleAtlas.findRegion("title_icon_start")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the sprite so it sits underneath.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		startIcon.setScale(0.7f);
		// The group takes the icon's scaled size so centring the label and anchoring the group use
		// the visible size.
		iconGroup.setSize(startIcon.getWidth() * startIcon.getScaleX(), startIcon.getHeight() * startIcon.getScaleY());
		iconGroup.addActor(startIcon);

		PositionUtil.setCenter(startIcon, 0, 0);
		BoldEdgingTextObject stTxt = new BoldEdgingTextObject(rootStage, 256, 64);
		autoDisposables.add(stTxt);
		stTxt.setColor(Color.WHITE);
		stTxt.setFont(1);
		stTxt.setEdgeColor(new Color(0x05 / 255f, 0x6B / 255f, 0xC1 / 255f, 0xFF / 255f));
		stTxt.setText(LocalizeHolder.INSTANCE.getText("top_start"), 25, 0,
				Color.WHITE, -1);
		iconGroup.addActor(stTxt);
		PositionUtil.setCenter(stTxt, 0, -10);
		contentLayer.addActor(iconGroup);
		float dx = -20 - PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(iconGroup, Align.bottomRight, dx, 30);
		// Moves up 10 over 0.75 s then down 10 over 0.75 s, a 1.5 s loop with no net drift.
		iconGroup.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 10, 0.75f, Interpolation.fade),
				Actions.moveBy(0, -10, 0.75f, Interpolation.fade))));

		StringBuilder versionStr = new StringBuilder();
		final LocalSaveData saveData = rootStage.gameData.localSaveData;
		// The ID line appears only for a non-empty code on a save not flagged as deleted;
		// otherwise the label shows just the version.
		if (saveData != null && saveData.code != null && !saveData.code.isEmpty() && !rootStage.gameData.localSaveData.user_data_delete) {
			versionStr.append(String.format("ID:%s\n", rootStage.gameData.localSaveData.code));
		}
		versionStr.append("ver ").append(rootStage.environment.getAppVersion());
		PackageType.isDebugModePackage();
		userCode = new TextObject(rootStage, 128, 64);
		autoDisposables.add(userCode);
		userCode.setFont(1);
		userCode.setText(versionStr.toString(), 20, 5, new Color(0, 0.25f, 0, 1), -1);
		contentLayer.addActor(userCode);
		float x_pos = 5 + PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(userCode, Align.topLeft, x_pos, -5);

		if (PackageType.isDebugModePackage()) {
			StringBuilder debugText = new StringBuilder();
			debugText.append("DEBUG");
			// Texture formats 0 to 3 get a name and any other value UNKNOWN; texture sizes 1 to 3
			// add a quality suffix and other sizes add nothing.
			switch (RootStage.textureFormat) {
			case 0:
				debugText.append(" /RGBA");
				break;
			case 1:
				debugText.append(" /PVRTC");
				break;
			case 2:
				debugText.append(" /ETC2");
				break;
			case 3:
				debugText.append(" /ASTC");
				break;
			default:
				debugText.append(" /UNKNOWN");
				break;
			}
			switch (RootStage.textureSize) {
			case 1:
				debugText.append("-高画質");
				break;
			case 2:
				debugText.append("-中画質");
				break;
			case 3:
				debugText.append("-低画質");
				break;
			}
			this.debugText = new TextObject(rootStage, 256, 32);
			autoDisposables.add(this.debugText);
			this.debugText.setFont(1);
			// setText returns the rendered text size, used to size the red backdrop 4 larger in
			// each direction.
			int[] size = this.debugText.setText(debugText.toString(), 20, 5, Color.WHITE, -1);
			this.debugText.setColor(0, 0.25f, 0, 1);
			contentLayer.addActor(this.debugText);
			PositionUtil.setAnchor(this.debugText, Align.topLeft, 120, -30);

			debugFill = new FillRectObject(Color.RED.r, Color.RED.g, Color.RED.b, Color.RED.a);
			debugFill.setSize(size[0] + 4, size[1] + 4);
			// Inserted before the label so the backdrop draws behind it; its anchor (118, -27) is
			// 2 left and 3 above the label's (120, -30).
			contentLayer.addActorBefore(this.debugText, debugFill);
			PositionUtil.setAnchor(debugFill, Align.topLeft, 118, -27);
		}

		touchArea = new Actor();
		// An invisible actor the size of the scene, so a tap anywhere starts the game; the buttons
		// added after it sit above it and take their taps first.
		touchArea.setSize(this.getWidth(), this.getHeight());
		contentLayer.addActor(touchArea);
		PositionUtil.setCenter(touchArea, 0, 0);
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer starts the game; extra fingers on multi-touch are
				// ignored.
				if (event.getPointer() > 0) {
					return;
				}
				GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
				clickStartButton(startParameter);
			}
		});

		faq = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base6")) {
			@Override
			public void onClick() {
				Gdx.net.openURI(Url.getSupportUrl(rootStage));
			}
		};
		contentLayer.addActor(faq);
		float offsetX = PositionUtil.IPhoneX.getSensorHousingOffset() + 9.5f;
		PositionUtil.setAnchor(faq, Align.bottomLeft, offsetX, 76);
		faq.setScale(faq.getScaleX() * 1.14f);

		// ボタン内部のテキストimg

		String faqImage;

		// Japanese uses the base region name and other languages append the lowercased enum name,
		// e.g. EN gives common_FAQ_en.
		switch (rootStage.gameData.sessionData.lang) {
		case JA:
			faqImage = "common_FAQ";
			break;
		default:
			faqImage = "common_FAQ_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
			break;
		}

		final AtlasImage image1 = new AtlasImage(titleAtlas.findRegion(faqImage));
		faq.imageGroup.addActor(image1);
		PositionUtil.setCenter(image1, 0, 0);

		changeDeviceButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base8")) {
			@Override
			public void onClick() {
				contentLayer.removeAction(playMovieAction);
				new TransferCodeInputScene(rootStage).showQueue();
			}
		};
		contentLayer.addActor(changeDeviceButton);
		float xPos = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(changeDeviceButton, Align.bottomLeft, xPos + 9.5f, 142.5f);
		changeDeviceButton.setScale(changeDeviceButton.getScaleX() * 1.14f);

		final EdgingTextObject cgTxt = new EdgingTextObject(rootStage, 128, 64);
		autoDisposables.add(cgTxt);
		cgTxt.setFont(1);
		cgTxt.setEdgeColor(Color.WHITE);
		cgTxt.setText(LocalizeHolder.INSTANCE.getText("model_change_12"), 19, 0,
				new Color(0xDA / 255f, 0x42 / 255f, 0x28 / 255f, 1), -1);
		changeDeviceButton.imageGroup.addActor(cgTxt);
		PositionUtil.setCenter(cgTxt, 0, 0);
		// The label sits inside the button's scaled image group, so dividing by the button's scale
		// cancels the 1.14 enlargement and keeps the text at its set size.
		cgTxt.setScale(cgTxt.getScaleX() / changeDeviceButton.getScaleX());

		// Traditional Chinese text is further reduced to 80% of that size.
		if(rootStage.gameData.sessionData.lang==Lang.ZH_TW){
			cgTxt.setScale(cgTxt.getScaleX() * 0.8f);
		}

		clearDownloadAssetButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base9")) {
			@Override
			public void onClick() {
				contentLayer.removeAction(playMovieAction);

				// クリアしますか？のダイアログ
				new DownloadCachClearConfirmationDialog(rootStage) {
					@Override
					protected void onClick() {
						this.closeScene();
						AssetDownloadManager.clearDownloadAssets(rootStage);
					}
				}.showQueue();
			}
		};
		contentLayer.addActor(clearDownloadAssetButton);

		xPos = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(clearDownloadAssetButton, Align.bottomLeft, xPos + 9.5f, 9.5f);
		clearDownloadAssetButton.setScale(clearDownloadAssetButton.getScaleX() * 1.14f);

		// テキストImg

		TextObject crTxt = new TextObject(rootStage, 128, 64);
		autoDisposables.add(crTxt);
		crTxt.setFont(1);
		crTxt.setText(LocalizeHolder.INSTANCE.getText("cache_clear_text1"), 16, 0,
				new Color(0xF0870FFF), -1);
		clearDownloadAssetButton.imageGroup.addActor(crTxt);
		PositionUtil.setCenter(crTxt, 0, 0);
		crTxt.setScale(crTxt.getScaleX() / clearDownloadAssetButton.getScaleX());

		privacyPolicyButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base10")) {
			@Override
			public void onClick() {
				contentLayer.removeAction(playMovieAction);
				Gdx.net.openURI(Url.getPrivacyPolicyUrl(rootStage));
			}
		};
		contentLayer.addActor(privacyPolicyButton);

		xPos = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(privacyPolicyButton, Align.bottomLeft, xPos + 147.25f, 76);
		privacyPolicyButton.setScale(privacyPolicyButton.getScaleX() * 1.14f);

		TextObject privacyTxt = new TextObject(rootStage, 128, 64);
		autoDisposables.add(privacyTxt);
		privacyTxt.setFont(1);

		privacyTxt.setText(LocalizeHolder.INSTANCE.getText("pp_text1"), 16, 0,
				Color.WHITE, -1);

		privacyPolicyButton.imageGroup.addActor(privacyTxt);
		PositionUtil.setCenter(privacyTxt, 0, 0);
		privacyTxt.setScale(privacyTxt.getScaleX() / privacyPolicyButton.getScaleX());

		// When the save is already flagged as deleted the delete button is never created and stays
		// null, which is why hideTitle and updateButtonPosition check it.
		if (!rootStage.gameData.localSaveData.user_data_delete) {
			userDeleteButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base12")) {
				@Override
				public void onClick() {
					// Deletion needs two confirmations; openedDialog is set before the first so
					// the still-running movie timer does nothing during the flow.
					if (checkUserDeletedAndOpenDialog()) { return; }
					openedDialog = true;
					new TwoButtonDialog(rootStage,
							LocalizeHolder.INSTANCE.getText("data_delete_text2"),
							LocalizeHolder.INSTANCE.getText("data_delete_text3")) {
						@Override
						protected void ok() {
							closeScene();
							new TwoButtonDialog(rootStage,
									LocalizeHolder.INSTANCE.getText("data_delete_text6"),
									LocalizeHolder.INSTANCE.getText("data_delete_text7")) {
								@Override
								protected void ok() {
									closeScene();
									// Only success sets userDataDeleted; act then updates the
									// screen on the next frame.
									rootStage.saveDataManager.deleteAndCreateUserData(rootStage, new SaveDataManager.SaveDataCallback() {
										@Override
										public void onSuccess() {
											userDataDeleted = true;
										}

										@Override
										public void onFailure(int status) {

										}
									});
								}

								@Override
								protected String getNoButtonText() {
									// Both confirmation dialogs use the same pair of button label
									// keys.
									return "data_delete_text4";
								}

								@Override
								protected String getOkButtonText() {
									return "data_delete_text5";
								}
							}.showQueue();
						}

						@Override
						protected String getNoButtonText() {
							return "data_delete_text4";
						}

						@Override
						protected String getOkButtonText() {
							return "data_delete_text5";
						}
					}.showQueue();
				}
			};

			LocalSaveData localSaveData = rootStage.gameData.localSaveData;

			// Shown only when a non-empty user code exists; updateButtonPosition applies the same
			// rule again afterwards.
			userDeleteButton.setVisible(localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty());
			userDeleteButton.se = "se/dialog1.wav";
			contentLayer.addActor(userDeleteButton);

			xPos = PositionUtil.IPhoneX.getSensorHousingOffset();
			PositionUtil.setAnchor(userDeleteButton, Align.bottomLeft, xPos + 147.25f, 9.5f);
			userDeleteButton.setScale(userDeleteButton.getScaleX() * 1.14f);

			// Shrinks the button's touch area by 5 in width and height.
			userDeleteButton.touchArea.setSize(userDeleteButton.touchArea.getWidth() - 5, userDeleteButton.touchArea.getHeight() - 5);

			EdgingTextObject userDeleteTxt = new EdgingTextObject(rootStage, 128, 64);
			autoDisposables.add(userDeleteTxt);
			userDeleteTxt.setFont(1);
			userDeleteTxt.setEdgeColor(Color.WHITE);
			userDeleteTxt.setText(LocalizeHolder.INSTANCE.getText("data_delete_text1"), 16, 0,
					Color.BLACK, -1);
			userDeleteButton.imageGroup.addActor(userDeleteTxt);
			PositionUtil.setCenter(userDeleteTxt, 0, 0);
			userDeleteTxt.setScale(userDeleteTxt.getScaleX() / userDeleteButton.getScaleX());
		}

		updateButtonPosition();
	}

	/**
	 * Detaches the title actors but keeps the fields so failToStartGame can redraw; debug actors
	 * exist only in debug packages, matching drawTitle, and the debug buttons are left in place.
	 */
	private void hideTitle() {
		animeLayer.remove();
		backgroundFill.remove();
		copyright.remove();
		iconGroup.remove();
		userCode.remove();
		touchArea.remove();
		if (userDeleteButton != null) {
			userDeleteButton.remove();
		}
		faq.remove();
		changeDeviceButton.remove();
		clearDownloadAssetButton.remove();
		privacyPolicyButton.remove();

		if (PackageType.isDebugModePackage()) {
			debugText.remove();
			debugFill.remove();
		}

	}

	/**
	 * Runs once per scene, either from init or after the language dialog: draws the title, plays
	 * the title music, starts the movie timer, adds debug buttons, and after 0.1 s shows an
	 * interstitial and caches a rewarded video when the manager asks for it.
	 */
	class DrawTitle implements Runnable {

		@Override
		public void run() {
			drawTitle();

			rootStage.bgmManager.play("title");
			ResourceManager.INSTANCE.beforGame();
			playMovieAction = createPlayMovieAction();
			contentLayer.addAction(playMovieAction);

			addDebugButtons();

			addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					ChartboostManager chartboostManager = rootStage.environment.getChartboostManager();
					chartboostManager.showInterstitial();
					if (chartboostManager.shouldCacheRewardedVideo()) {
						chartboostManager.cacheRewardedVideo();
					}
				}
			})));
		}
	}

	private void resetUserCode() {
		// Rewrites the version label without the ID line, with the same size and colour that
		// drawTitle uses.
		userCode.setText("ver " + rootStage.environment.getAppVersion(), 20, 5, new Color(0, 0.25f, 0, 1), -1);
	}

	private Action createPlayMovieAction() {
		// A new action is built for each use, so every restart waits the full 30 seconds before
		// the scene change.
		return Actions.delay(30, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (openedDialog) {
					return;
				}
				RootStage rootStage = TitleScene.this.rootStage;
				rootStage.fadeLayer.goToMovieScene(rootStage);
			}
		}));
	}

	private boolean checkUserDeletedAndOpenDialog() {
		// Shows a notice and returns true when the save is flagged as deleted; callers stop at
		// that point.
		if (rootStage.gameData.localSaveData.user_data_delete) {
			new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("data_delete_text11"),
					LocalizeHolder.INSTANCE.getText("data_delete_text12")) {
				@Override
				public void onOk() {
					closeScene();
				}
			}.showQueue();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lays out the second column of bottom-left buttons: with the delete button shown it takes y
	 * 9.5 and the privacy policy button moves up to 76; otherwise the delete button is hidden and
	 * disabled and the privacy policy button drops into the 9.5 slot. Nothing happens before
	 * drawTitle has built the buttons.
	 */
	private void updateButtonPosition() {
		if (privacyPolicyButton == null) {
			return;
		}
		float xPos = PositionUtil.IPhoneX.getSensorHousingOffset() + 147.25f;
		float yPos = 9.5f;
		if (userDeleteButton != null && rootStage.gameData.localSaveData != null
				&& rootStage.gameData.localSaveData.code != null
				&& !rootStage.gameData.localSaveData.code.isEmpty()
				&& !rootStage.gameData.localSaveData.user_data_delete) {
			userDeleteButton.setVisible(true);
			userDeleteButton.setEnabled(true);
			PositionUtil.setAnchor(userDeleteButton, Align.bottomLeft, xPos, yPos);

			yPos = 76;
		} else if (userDeleteButton != null) {
			userDeleteButton.setVisible(false);
			userDeleteButton.setEnabled(false);
		}
		PositionUtil.setAnchor(privacyPolicyButton, Align.bottomLeft, xPos, yPos);
	}
}
