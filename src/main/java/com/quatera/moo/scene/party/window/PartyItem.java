/*
 * One requirement cell in a party window, showing an item image (framed for dinner items), a check
 * mark and an "owned / required" count. The owned count comes from the warehouse at construction
 * and on update. The required count is PartyManager's decreased requirement, drawn in the event
 * colour when it differs from the original requirement. decorate redraws the counts and check mark
 * and relies on init having created them. Pressing the cell asks the window to show item
 * information at the cell's stage position, and releasing closes it.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyManager;

class PartyItem extends AbstractComponent {

	final Item item;

	private final Array<Disposable> disposeItem = new Array<>();
	private final boolean isDecreasedItem;
	private int nOwn;
	private int nRequired;

	private AtlasImage checkMark;
	private final RootStage rootStage;
	private final PartyWindowBase window;
	private BitmapTextObject toOwn;
	private BitmapTextObject toRequired;

	public PartyItem(final RootStage rootStage, Item item, PartyWindowBase window)
	{
		this.rootStage = rootStage;
		this.item = item;
		this.nOwn = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
		this.nRequired = PartyManager.getNumberOfDecreasedRequiredItem(rootStage.gameData, item.id);
		// For example, an original requirement of 5 reduced to 3 makes this true, so the required
		// text gets the event colour.
		this.isDecreasedItem = nRequired != PartyManager.getNumberOfOriginRequiredItem(rootStage.gameData, item.id);
		this.window = window;
	}

	@Override
	public void init()
	{
		setSize(220, 260);
		PositionUtil.setAnchor(this, Align.bottomLeft, 0, 0);

		TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas dinnerAtlas = rootStage.assetManager.get("image/dinner.txt", TextureAtlas.class);

		// Only dinner items get this frame, and it sits under the item image because it
		// is added first.
		if(item.item_type == Item.ItemType.DINNER) {
			AtlasImage frameImage = new AtlasImage(dinnerAtlas.findRegion("dinner_icon_masu"));
			frameImage.setTouchable(Touchable.disabled);

			addActor(frameImage);
			PositionUtil.setAnchor(frameImage, Align.bottomLeft, 0, 0);
		}
		TextureAtlas atlas2 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		AtlasImage itemImage = new AtlasImage(atlas2.findRegion("item" + item.id)) {
			@Override
			public void draw(Batch batch, float parentAlpha)
			{
				// The shadow is drawn before the image, so the image covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		itemImage.setScale(0.8f);
		addActor(itemImage);
		PositionUtil.setAnchor(itemImage, Align.bottomLeft, 15, 45);

		AtlasImage checkMarkRaw = new AtlasImage(atlas1.findRegion("common_icon_ok"));
		checkMarkRaw.setScale(0.5f);
		checkMarkRaw.setTouchable(Touchable.disabled);
		addActor(checkMarkRaw);
		PositionUtil.setAnchor(checkMarkRaw, Align.bottomLeft, 18, 45);
		// The check mark overlaps the item image near its lower-left corner; decorate decides
		// whether it is visible.
		this.checkMark = checkMarkRaw;

		toOwn = new BitmapTextObject(rootStage, 128, 64);
		toOwn.setFont(2);
		addActor(toOwn);
		// The owned count sits 70 left of the cell and the required count 60 right, both 8 below
		// the bottom.
		PositionUtil.setAnchor(toOwn, Align.bottomLeft, -70, -8);
		disposeItem.add(toOwn);

		toRequired = new BitmapTextObject(rootStage, 128, 64);
		toRequired.setFont(2);
		if (isDecreasedItem) {
			toRequired.setColor(ColorConstants.EVENT_ENABLE_COLOR);
		} else {
			toRequired.setColor(Color.BLACK);
		}
		addActor(toRequired);
		PositionUtil.setAnchor(toRequired, Align.bottomLeft, 60, -8);
		disposeItem.add(toRequired);

		addListener(new ActorGestureListener(15, 0.2f, 0.1f, 0){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				window.closeInformation();
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				Vector2 position = new Vector2(0, 0);
				// Converts the cell's local origin, its bottom-left corner, to stage coordinates,
				// so the window can place the information wherever the cell is nested.
				localToStageCoordinates(position);
				window.showInformation(position.x, position.y, item);
			}
		});
		decorate();
	}

	public void setRequiredNumber(int n)
	{
		// Only stores the value; the new count appears on the next update or decorate call.
		nRequired = n;
	}

	public void update()
	{
		nOwn = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
		decorate();
	}

	private void decorate()
	{
		Color requiredColor = Color.BLACK;
		// For example, 2 owned of 3 required hides the check and turns the owned count red, while
		// 3 of 3 shows the check and keeps it black.
		if (nOwn < nRequired) {
			checkMark.setVisible(false);
			requiredColor = Color.RED;
		} else {
			checkMark.setVisible(true);
		}
		toOwn.setText(String.valueOf(nOwn), 33, 8, requiredColor, -1);
		// The required text keeps the colour set in init, because no colour is passed here.
		toRequired.setText("/" + String.valueOf(nRequired), 33, 4, -1);
	}

	@Override
	public void dispose()
	{
		// Disposes the two count text objects added in init.
		for (Disposable item : disposeItem) {
			item.dispose();
		}
	}
}
