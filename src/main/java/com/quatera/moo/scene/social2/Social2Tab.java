/*
 * Draws one tab button with a colored and a gray copy of its background and icon stacked in place,
 * plus a label and a count badge. Selection shows one copy, hides the other and raises the tab by
 * 34 units. A tap asks the parent component to show this tab's index. The badge is hidden for
 * counts of zero or less, and its text shrinks once the count reaches four digits.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class Social2Tab extends AbstractComponent {

	boolean selected;
	Group base;
	private AtlasImage tabIcon;
	private AtlasImage tabBackGround;
	private AtlasImage tabGrayIcon;
	private AtlasImage tabGrayBackGround;
	private BadgeObject badge;
	private BitmapTextObject badgeText;
	TextObject tabLabel;
	private final RootStage rootStage;
	private final Social2TabComponent parent;
	private final int index;

	public Social2Tab(RootStage rootStage, Social2TabComponent parent, int index) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.index = index;
	}

	@Override
	public void init() {

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);

		addActor(base = new Group());

		Group baseTmp = new Group();
		// This local shadows the base field, which is reached as this.base below; setSize further
		// down reads the region size through this local.
		TextureAtlas.AtlasRegion base = atlas.findRegion("social_tab");
		TextureAtlas.AtlasRegion base2 = atlas.findRegion("social_tab_gray");
		this.tabBackGround = new AtlasImage(base);
		this.tabGrayBackGround = new AtlasImage(base2);
		// Images are scaled by the inverse of SOCIAL2_SCALE, while the tab component scales the
		// whole tab by scale * SOCIAL2_SCALE, so the two factors cancel and the artwork ends up at
		// the component's scale.
		float scale = 1f / TextureAtlasConstants.SOCIAL2_SCALE;
		baseTmp.addActor(tabBackGround);
		baseTmp.addActor(tabGrayBackGround);
		tabBackGround.setScale(scale);
		tabGrayBackGround.setScale(scale);
		PositionUtil.setAnchor(tabBackGround, Align.bottomLeft, 0, 0);
		PositionUtil.setAnchor(tabGrayBackGround, Align.bottomLeft, 0, 0);

		this.base.addActor(baseTmp);
		PositionUtil.setCenter(baseTmp, 0, 0);
		// The tab takes the scaled size of the background region, and the background group and
		// base group are given the same size so anchoring works against it.
		setSize(base.getRegionWidth() * scale, base.getRegionHeight() * scale);
		baseTmp.setSize(getWidth(), getHeight());
		this.base.setSize(getWidth(), getHeight());

		Group icon = new Group();
		icon.setSize(getWidth(), getHeight());

		String imageName = Social2TabManager.getTabImageName(rootStage, index);
		// The gray icon's region name is the colored name plus "_gray", so both regions must exist
		// in the atlas for each tab index.
		String imageNameG = imageName + "_gray";

		tabIcon = new AtlasImage(atlas.findRegion(imageName));
		tabGrayIcon = new AtlasImage(atlas.findRegion(imageNameG));
		tabIcon.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
		tabGrayIcon.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
		icon.addActor(tabIcon);
		icon.addActor(tabGrayIcon);

		PositionUtil.setCenter(tabIcon, 0, 0);
		PositionUtil.setCenter(tabGrayIcon, 0, 0);

		this.base.addActor(icon);
		PositionUtil.setAnchor(icon, Align.center, 0, 0);

		String label = Social2TabManager.getTabName(rootStage, index);
		tabLabel = new TextObject(rootStage, 128, 32);
		tabLabel.setFont(1);
		tabLabel.setText(label, 22, 0, -1);
		tabLabel.setColor(Color.BLACK);
		this.base.addActor(tabLabel);
		// The label is centered and moved 11 units down, below the icon.
		PositionUtil.setAnchor(tabLabel, Align.center, 0, -11);

		Group badgeGroup = new Group();
		// The badge sits in a 36 by 36 group at the tab's top-right, with the badge image scaled
		// to fill its width; both parts stay hidden until setBadge gets a positive count.
		badgeGroup.setSize(36, 36);
		// The badge background depends on whether the cargo event is enabled when the tab is
		// built.
		badge = new BadgeObject(rootStage, Social2Tab.getBadgeType(rootStage.gameData));
		badgeText = new BitmapTextObject(rootStage, 36, 36);
		badgeText.setFont(2);
		badgeGroup.addActor(badge);
		badgeGroup.addActor(badgeText);
		PositionUtil.setAnchor(badge, Align.center, 0, 0);
		PositionUtil.setAnchor(badgeText, Align.center, 0, 0);
		this.base.addActor(badgeGroup);
		badge.setScale(badgeGroup.getWidth() / badge.getWidth());
		badge.setVisible(false);
		badgeText.setVisible(false);

		PositionUtil.setAnchor(badgeGroup, Align.topRight, 0, 0);

		// Each tab starts unselected, showing the gray copies and lowered, until the parent's
		// showTab picks one.
		setSelected(false);

		this.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				// Selection is not changed here; the parent's showTab updates every tab and
				// switches the content.
				parent.showTab(Social2Tab.this.index);
			}
		});
	}

	private static BadgeObject.BackgroundMode getBadgeType(GameData gameData) {
		return GrokeEventManager.isEnabledCargo(gameData) ? BadgeObject.BackgroundMode.SOCIAL_HELP
				: BadgeObject.BackgroundMode.NORMAL;
	}


	public void setBadge(int badgeNum) {
		// Example: 0 or -1 hides the badge; 999 is drawn at size 18; 1000 is drawn at the smaller
		// size 14 so the four digits fit in the 36-unit badge.
		if (badgeNum > 0) {
			badge.setVisible(true);
			badgeText.setVisible(true);

			if (badgeNum >= 1000) {
				badgeText.setText(String.valueOf(badgeNum), 14, 0, -1);
			} else {
				badgeText.setText(String.valueOf(badgeNum), 18, 0, -1);
			}

		} else {
			badge.setVisible(false);
			badgeText.setVisible(false);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The label is disposed after super.dispose.
		tabLabel.dispose();
	}

	public void setSelected(boolean flag) {
		this.selected = flag;
		if (selected) {
			// The selected tab sits at y=0, while unselected tabs drop 34 units, so the chosen tab
			// stands above the others.
			base.setY(0);
		} else {
			base.setY(-34);
		}
		tabBackGround.setVisible(flag);
		tabIcon.setVisible(flag);
		tabGrayBackGround.setVisible(!flag);
		tabGrayIcon.setVisible(!flag);
	}

	public boolean isSelected() {
		return selected;
	}

}
