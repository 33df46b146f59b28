package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.icon.IconEditScene;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.purchase.PurchaseScene;

/**
 * Status bar of the farm: the player's icon, level and xp gauge, the shell and ruby counts, and a
 * ticket count shown only on request. The counts start from the saved data and then move only by
 * the add methods, so a gain is counted when its effect arrives, not when it is saved.
 */
public class MainStatus extends Group implements Disposable {
	private static final float SCALE = 0.75f;
	private static final float XP_GAUGE_WIDTH = 150;
	private static final float XP_GAUGE_HEIGHT = 12;

	private final RootStage rootStage;
	private final FarmScene farmScene;

	public int displayXp;
	public int displayShell;
	public int displayRuby;

	/** Targets of the flying gains in EffectLayer. */
	public final AtlasImage xpIcon;
	public final AtlasImage shellIcon;
	public final AtlasImage rubyIcon;
	public final TicketStatus ticketStatus;

	private final Group iconLayer = new Group();
	private int currentIconId = -1;
	private final LevelDisplay levelDisplay;
	private final FillRectObject xpGauge;
	private final BitmapTextObject shellText;
	private final BitmapTextObject rubyText;
	private final BadgeObject purchaseBadge;

	/**
	 * Shell gains shown so far. The logic counts one ranking milestone check per shell gain
	 * (sessionData.rankingEventShellMilestoneCheckCount); once every checked gain has been shown,
	 * the shown shell is the saved one.
	 */
	private int addingShellCount;
	private boolean isShowingLvUp;

	public MainStatus(final RootStage rootStage, final FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		final GameData gameData = rootStage.gameData;
		displayXp = gameData.coreData.xp;
		displayShell = gameData.coreData.shell;
		displayRuby = gameData.coreData.ruby;
		// Checks made before the bar existed have no gain left to show.
		addingShellCount = gameData.sessionData.rankingEventShellMilestoneCheckCount;

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage back = new AtlasImage(common.findRegion("common_window_status")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(back);
		setSize(back.getWidth(), back.getHeight());
		setScale(SCALE);
		setTouchable(Touchable.childrenOnly);
		// Top left of the screen, inside rounded corners; scaled from its bottom left.
		setPosition(10 + PositionUtil.IPhoneX.getCornerOffsetX(),
				RootStage.GAME_HEIGHT - 10 - PositionUtil.IPhoneX.getCornerOffsetY() - getHeight() * SCALE);

		// Player icon: a tap opens the icon editor.
		iconLayer.setSize(64, 64);
		addActor(iconLayer);
		PositionUtil.setAnchor(iconLayer, Align.left, 20, 0);
		iconLayer.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rootStage.seManager.play("se/ok.wav");
				new IconEditScene(rootStage, farmScene).showQueue();
			}
		});

		levelDisplay = new LevelDisplay(rootStage);
		levelDisplay.setScale(0.6f);
		addActor(levelDisplay);
		PositionUtil.setAnchor(levelDisplay, Align.topLeft, 95, -5);

		xpIcon = new AtlasImage(common.findRegion("common_icon_XP"));
		xpIcon.setScale(0.4f);
		xpIcon.setOrigin(Align.center);
		addActor(xpIcon);
		PositionUtil.setAnchor(xpIcon, Align.bottomLeft, 95, 10);
		final FillRectObject xpGaugeBase = new FillRectObject(0, 0, 0, 0.3f);
		xpGaugeBase.setSize(XP_GAUGE_WIDTH, XP_GAUGE_HEIGHT);
		addActor(xpGaugeBase);
		PositionUtil.setAnchor(xpGaugeBase, Align.bottomLeft, 145, 22);
		xpGauge = new FillRectObject(0.35f, 0.75f, 0.25f, 1f);
		xpGauge.setSize(XP_GAUGE_WIDTH, XP_GAUGE_HEIGHT);
		addActor(xpGauge);
		xpGauge.setPosition(xpGaugeBase.getX(), xpGaugeBase.getY());

		shellIcon = new AtlasImage(common.findRegion("common_icon_money1"));
		shellIcon.setScale(0.5f);
		shellIcon.setOrigin(Align.center);
		addActor(shellIcon);
		PositionUtil.setAnchor(shellIcon, Align.topLeft, 310, -10);
		shellText = new BitmapTextObject(rootStage, 160, 40);
		addActor(shellText);
		PositionUtil.setAnchor(shellText, Align.topLeft, 360, -15);

		// Ruby count: a tap opens the ruby shop; its badge tells of a new ticket trade lineup.
		final Group rubyGroup = new Group();
		rubyGroup.setSize(220, 60);
		addActor(rubyGroup);
		PositionUtil.setAnchor(rubyGroup, Align.bottomLeft, 300, 5);
		rubyIcon = new AtlasImage(common.findRegion("common_icon_money2"));
		rubyIcon.setScale(0.5f);
		rubyIcon.setOrigin(Align.center);
		rubyGroup.addActor(rubyIcon);
		PositionUtil.setAnchor(rubyIcon, Align.left, 10, 0);
		rubyText = new BitmapTextObject(rootStage, 160, 40);
		rubyGroup.addActor(rubyText);
		PositionUtil.setAnchor(rubyText, Align.left, 60, 0);
		purchaseBadge = new BadgeObject(rootStage);
		purchaseBadge.setScale(0.4f);
		rubyGroup.addActor(purchaseBadge);
		PositionUtil.setAnchor(purchaseBadge, Align.right, 20, 10);
		final AtlasImage bikkuri = new AtlasImage(common.findRegion("top_icon_bikkuri"));
		bikkuri.setScale(2.3f);
		purchaseBadge.addActor(bikkuri);
		PositionUtil.setCenter(bikkuri, 0, 0);
		rubyGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rootStage.seManager.play("se/ok.wav");
				new PurchaseScene(rootStage, farmScene).showQueue();
			}
		});

		ticketStatus = new TicketStatus(common);
		addActor(ticketStatus);
		PositionUtil.setAnchor(ticketStatus, Align.topLeft, 0, -getHeight());
		ticketStatus.setVisible(false);

		refresh();
		refreshBadge();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The icon editor saves the choice to the profile; the icon follows it here.
		final int iconId = ProfileManager.getUsingIconId(rootStage.gameData);
		if (iconId != currentIconId) {
			currentIconId = iconId;
			iconLayer.clearChildren();
			final GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, iconId, 1f, true);
			icon.setScale(1.3f);
			iconLayer.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);
		}
	}

	public void addXp(int xp) {
		displayXp += xp;
		refresh();
		// Gained xp may reach the next level; a level-up's own subtraction checks for one more.
		checkLvUp();
	}

	public void addShell(int shell) {
		displayShell += shell;
		if (shell > 0) {
			incrementAddingShellCount(1);
		}
		refresh();
	}

	/**
	 * For one shown gain that stands for several saved ones.
	 */
	public void forceIncrementAddingShellCount(int count) {
		incrementAddingShellCount(count);
		refresh();
	}

	private void incrementAddingShellCount(int count) {
		addingShellCount += count;
		if (addingShellCount >= rootStage.gameData.sessionData.rankingEventShellMilestoneCheckCount) {
			displayShell = rootStage.gameData.coreData.shell;
		}
	}

	public void addRuby(int ruby) {
		displayRuby += ruby;
		refresh();
	}

	/**
	 * Shows the saved counts again, for changes made without an effect.
	 */
	void syncWithSaveData() {
		final GameData gameData = rootStage.gameData;
		displayXp = gameData.coreData.xp;
		displayShell = gameData.coreData.shell;
		displayRuby = gameData.coreData.ruby;
		refresh();
	}

	public void showTicketStatus(TicketType type) {
		ticketStatus.show(type);
	}

	public void hideTicketStatus() {
		ticketStatus.setVisible(false);
	}

	/**
	 * The ruby shop badge shows while a new ticket trade lineup is unchecked, as its tab does.
	 */
	public void refreshBadge() {
		final GameData gameData = rootStage.gameData;
		purchaseBadge.setVisible(!TicketTradeManager.hasNotFinishedTutorial(gameData)
				&& TicketTradeManager.isNewLineup(gameData.userData));
	}

	/**
	 * Checks, when run, whether the saved xp reaches the next level and queues its level-up scene.
	 */
	public Action checkLvUpAction() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				checkLvUp();
			}
		});
	}

	/**
	 * One level-up scene at a time: when it closes, the next level is checked.
	 */
	private void checkLvUp() {
		if (isShowingLvUp) {
			return;
		}
		UserDataManager.checkLvUp(rootStage.gameData, new UserDataManager.LvUpListener() {
			@Override
			public void onLvUp(int lv) {
				isShowingLvUp = true;
				// The popup queue sets its own close callback, so the scene's close checks the next level.
				new LevelUpScene(rootStage, farmScene, LevelUp.to(lv)) {
					@Override
					public void closeScene() {
						super.closeScene();
						isShowingLvUp = false;
						checkLvUp();
					}
				}.showQueue();
			}
		});
	}

	private void refresh() {
		final GameData gameData = rootStage.gameData;
		levelDisplay.setLevelText(Integer.toString(gameData.coreData.lv));
		// The gauge shows the shown xp against the next level's requirement; full at the top level.
		float progress = 1f;
		if (gameData.coreData.lv < Constants.MAX_LV) {
			final Level next = LevelHolder.INSTANCE.findById(gameData.coreData.lv + 1);
			if (next != null && next.required_xp > 0) {
				progress = Math.max(0f, Math.min(1f, displayXp / (float) next.required_xp));
			}
		}
		xpGauge.setWidth(XP_GAUGE_WIDTH * progress);
		shellText.setText(Integer.toString(displayShell), 35, 4, Color.BLACK, -1);
		rubyText.setText(Integer.toString(displayRuby), 35, 4, Color.BLACK, -1);
	}

	@Override
	public void dispose() {
		levelDisplay.dispose();
		purchaseBadge.dispose();
		ticketStatus.dispose();
	}

	/**
	 * Ticket count under the bar, shown by the scenes that spend or trade tickets. It starts from
	 * the saved count each time it is shown.
	 */
	public class TicketStatus extends Group implements Disposable {
		private final BitmapTextObject countText;
		private TicketType type = TicketType.roulette;
		private int displayTicket;

		TicketStatus(TextureAtlas common) {
			final AtlasImage back = new AtlasImage(common.findRegion("common_icon_base1"));
			addActor(back);
			setSize(back.getWidth(), back.getHeight());
			final AtlasImage icon = new AtlasImage(common.findRegion("common_icon_ticket"));
			icon.setScale(0.5f);
			icon.setOrigin(Align.center);
			addActor(icon);
			PositionUtil.setAnchor(icon, Align.left, 10, 0);
			countText = new BitmapTextObject(rootStage, 160, 40);
			addActor(countText);
			PositionUtil.setAnchor(countText, Align.left, 70, 0);
			setTouchable(Touchable.disabled);
		}

		void show(TicketType type) {
			this.type = type;
			displayTicket = UserDataManager.getTicket(rootStage.gameData, type);
			refreshTicket();
			setVisible(true);
		}

		/**
		 * Only the shown type moves the count.
		 */
		public void addTicket(TicketType type, int num) {
			if (type != this.type) {
				return;
			}
			displayTicket += num;
			refreshTicket();
		}

		private void refreshTicket() {
			countText.setText(Integer.toString(displayTicket), 35, 4, Color.BLACK, -1);
		}

		@Override
		public void dispose() {
			countText.dispose();
		}
	}
}
