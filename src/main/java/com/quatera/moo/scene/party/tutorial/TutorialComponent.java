/*
 * Builds a tutorial widget that ignores touches and stacks a scaled character image, a hidden
 * finger icon and a CharaStatus panel for the character loaded in the constructor, all anchored to
 * the bottom. init must run before the other methods, because it creates the group that
 * displayLargeChara, getCharaAndFinger and showFinger use. The tutorial arrow is handled by the
 * farm scene's story manager: showTutorialArrow attaches it to this widget and places it, and
 * hideTutorialArrow removes it.
 */
package com.quatera.moo.scene.party.tutorial;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;

public class TutorialComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final PartyScene partyScene;
	private final Chara sniff;

	private final Array<Disposable> disposeItem = new Array<>();
	private Group charaImageAndFinger;
	private AtlasImage finger;

	public TutorialComponent(RootStage rootStage, PartyScene partyScene)
	{
		this.rootStage = rootStage;
		this.partyScene = partyScene;
		this.sniff = CharaHolder.INSTANCE.findById(4);
	}

	@Override
	public void init()
	{
		// Disabled so that touches reach the actors beneath this tutorial overlay instead of
		// stopping here.
		setTouchable(Touchable.disabled);

		charaImageAndFinger = makeCharaImageAndFinger();
		// Taking the group's size means bottom anchoring lines the children up with the visible
		// image.
		setSize(charaImageAndFinger.getWidth(), charaImageAndFinger.getHeight());

		// A bottom origin keeps the base edge fixed when this component itself is scaled.
		setOrigin(Align.bottom);
		addActor(charaImageAndFinger);
		PositionUtil.setAnchor(charaImageAndFinger, Align.bottom, 0, 0);

		CharaStatus charaStatus = new CharaStatus(partyScene, sniff);
		charaStatus.setScale(1);
		addActor(charaStatus);
		// Added after the image group, so the status panel draws on top of it, 2 units above the
		// bottom.
		PositionUtil.setAnchor(charaStatus, Align.bottom, 0, 2);
	}

	private Group makeCharaImageAndFinger()
	{
		Group group = new Group();

		CharaImage charaImage = new CharaImage(rootStage.assetManager, sniff, 8);
		charaImage.setOrigin(Align.bottom);
		charaImage.setScale(0.55f);
		// The group uses the scaled image size, so it matches what is drawn. For example, a
		// 200x300 image at 0.55 gives a 110x165 group.
		group.setSize(charaImage.getWidth() * charaImage.getScaleX(), charaImage.getHeight() * charaImage.getScaleY());
		group.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 0, 0);

		TextureAtlas.AtlasRegion fingerRegion = ((TextureAtlas) rootStage.assetManager.get("image/tutorial.txt")).findRegion("tutori_icon_finger");
		finger = new AtlasImage(fingerRegion);
		// Stays hidden until showFinger is called.
		finger.setVisible(false);
		finger.setScale(0.5f);
		group.addActor(finger);
		PositionUtil.setAnchor(finger, Align.center, 50, -50);
		return group;
	}

	public void displayLargeChara()
	{
		// Only the image-and-finger group grows; the CharaStatus panel is not in that group and
		// keeps its size.
		charaImageAndFinger.setScale(1.35f);
	}

	public Group getCharaAndFinger()
	{
		return charaImageAndFinger;
	}

	@Override
	public void dispose()
	{
		for (Disposable item : disposeItem) {
			item.dispose();
		}
	}

	public void showTutorialArrow()
	{
		partyScene.farmScene.storyManager.addArrow(this);
		// Needs the addArrow call above to have set currentArrow; the arrow's bottom goes at the
		// horizontal centre, 30 units below the top edge.
		partyScene.farmScene.storyManager.currentArrow.setPosition(getWidth() / 2, getHeight() - 30, Align.bottom);
	}

	public void hideTutorialArrow()
	{
		partyScene.farmScene.storyManager.removeArrow();
	}

	public void showFinger()
	{
		finger.setVisible(true);
	}

}
