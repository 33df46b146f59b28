/*
 * Assembles the party table: the row of three chara slots, the table image, a grid of required
 * item images, a group of sparkle effects and three fixed background charas. Every layer built in
 * init is non-touchable except the slot row. The item images start hidden and are kept in items,
 * which jumpItem hands to ItemJump with the caller's callback after showing the sparkles. Slot
 * queries and background highlighting are forwarded to the LocationOfInvitationChara built in
 * init.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.ItemJump;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;

public class PartyTable extends AbstractComponent {
	private final RootStage rootStage;
	private final PartyScene parent;
	private LocationOfInvitationChara location;
	private Group kirakira;
	/**
	 * Every item image in creation order across all rows; passed to ItemJump.
	 */
	private final Array<Actor> items = new Array<>();
	private VerticalGroup2 itemsOnTable;

	public PartyTable(RootStage rootStage, PartyScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;
	}

	@Override
	public void init() {
		setSize(360, 252);

		addActor(this.location = new LocationOfInvitationChara(rootStage, parent));
		// The slot row is added first, so the table image and the later layers draw over it.
		PositionUtil.setCenter(location, 0, 20);

		final TextureAtlas atlas = rootStage.assetManager.get("image/dinner.txt");
		final AtlasImage table = new AtlasImage(atlas.findRegion("dinner_table"));
		addActor(table);
		table.setScale(0.45f);
		PositionUtil.setAnchor(table, Align.bottom, 0, 20);
		table.setTouchable(Touchable.disabled);

		final TextureAtlas atlas2 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		// Items per row: ids fill rows of 3, 2 and 3, so eight ids fill all three rows, and a
		// ninth would read past this array.
		final int[] POSITION_NUMBER_BY_LINE = {3, 2, 3};

		int positionNumberDef = 0;
		int num = 0;

		itemsOnTable = new VerticalGroup2();
		// Negative spacing makes the item rows overlap vertically by 90 units.
		itemsOnTable.space(-90);
		HorizontalGroup2 g = null;

		for (int itemId : PartyManager.getAllRequiredItemId(rootStage.gameData)) {
			final AtlasImage table_item = new AtlasImage(atlas2.findRegion("item" + itemId));
			table_item.setTouchable(Touchable.disabled);
			table_item.setVisible(false);
			// num is 0 at the start of each row, so a new horizontal group is started for it.
			if (num == 0) {
				g = new HorizontalGroup2();
				g.space(50);
				g.bottom();
				itemsOnTable.addActor(g);

				// Each row is as tall as its first item.
				g.setHeight(table_item.getHeight());
				g.setTouchable(Touchable.disabled);
			}
			items.add(table_item);

			g.addActor(table_item);

			num++;
			// Trace: after the third item num is 3, which matches row 0's size, so the row index
			// moves to 1 and num resets; the fifth item closes row 1 the same way.
			if (POSITION_NUMBER_BY_LINE[positionNumberDef] <= num) {
				positionNumberDef++;
				num = 0;
			}
		}
		itemsOnTable.setTouchable(Touchable.disabled);
		// Fixes the grid to its laid-out preferred size so that it is centred by its real extent.
		itemsOnTable.setSize(itemsOnTable.getPrefWidth(), itemsOnTable.getPrefHeight());
		addActor(itemsOnTable);
		PositionUtil.setCenter(itemsOnTable, 0, -10);
		itemsOnTable.setScale(0.35999998f);

		// キラキラ
		this.kirakira = makeKirakira();
		kirakira.setTouchable(Touchable.disabled);
		kirakira.setVisible(false);
		addActor(kirakira);
		kirakira.setScale(0.45f);
		PositionUtil.setCenter(kirakira, 0, -10);

		// キャラクタ
		final Group basicCharas = makeBasicCharas();
		basicCharas.setTouchable(Touchable.disabled);
		basicCharas.setScale(0.55f);
		addActor(basicCharas);
		PositionUtil.setAnchor(basicCharas, Align.bottom, 0, 0);
	}

	private void showKirakiraEffect() {
		kirakira.setVisible(true);
	}

	public void hideKirakiraEffect() {
		kirakira.setVisible(false);
	}

	public void jumpItem(Runnable callback) {
		showKirakiraEffect();
		final ItemJump itemJump = new ItemJump(rootStage, this, this.items, callback);
		itemJump.startJump();
	}

	public Array<SelectedChara> getSelectedCharas() {
		return this.location.getSelectedCharas();
	}

	public void hideItems() {
		this.itemsOnTable.setVisible(false);
	}

	/**
	 * Each call plays the sound and adds a further effect object centred on the table; nothing
	 * here removes it.
	 */
	public void sparkEffect() {
		rootStage.seManager.play("se/success1.mp3");

		final KiraKiraEffectObject eo = new KiraKiraEffectObject(rootStage);
		eo.setScale(0.7f);
		this.addActor(eo);
		PositionUtil.setCenter(eo, 0, 0);
	}

	@Override
	public void dispose() {
		// Only the slot row is disposed here.
		this.location.dispose();
	}

	private Group makeKirakira() {
		Group ret = new Group();
		// Sized from the table, so init must have set 360x252 before this runs.
		ret.setSize(this.getWidth(), this.getHeight());

		// One sparkle on each side and one at the centre, 120 units apart.
		final int[] coordinatesX = {-120, 0, 120};
		for (int x : coordinatesX) {
			final KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
			ret.addActor(kiraEffectObject);
			PositionUtil.setAnchor(kiraEffectObject, Align.center, x, 0);
		}
		return ret;
	}

	private Group makeBasicCharas() {
		Group ret = new Group();
		// Three fixed charas looked up by id, at x -220, -70 and 180; the first two are flipped
		// and the second sits 10 units lower.
		ret.setSize(400, 240);

		// キャラ
		final Chara chibiHonjo = CharaHolder.INSTANCE.findById(2);
		CharaImage c1 = new CharaImage(rootStage.assetManager, chibiHonjo, 8);
		c1.setFlip(true);
		ret.addActor(c1);
		PositionUtil.setAnchor(c1, Align.bottom, -220, 0);
		c1.setTouchable(Touchable.disabled);

		final Chara jecchi = CharaHolder.INSTANCE.findById(3);
		CharaImage c2 = new CharaImage(rootStage.assetManager, jecchi, 8);
		c2.setFlip(true);
		ret.addActor(c2);
		PositionUtil.setAnchor(c2, Align.bottom, -70, -10);
		c2.setTouchable(Touchable.disabled);

		final Chara midori = CharaHolder.INSTANCE.findById(1);
		CharaImage c3 = new CharaImage(rootStage.assetManager, midori, 8);
		ret.addActor(c3);
		PositionUtil.setAnchor(c3, Align.bottom, 180, 0);
		c3.setTouchable(Touchable.disabled);

		return ret;
	}

	public void showLocationBackground() {
		location.showLocationBackground();
	}

	public void hideLocationBackground() {
		location.hideLocationBackground();
	}

	public void hideCharaState() {
		// Only occupied slots are visited, since getSelectedCharas skips empty ones.
		for (SelectedChara chara : location.getSelectedCharas()) {
			chara.hidePointState();
		}
	}

	public Location getCenterLocation() {
		return this.location.getCenter();
	}
}
