/*
 * Builds and shows a scaled speech bubble describing one item, placed above a touch point. init
 * creates the bubble and its fixed children once. Each show call clears the previous text and
 * ingredient icons, plays a sound, then places and clamps the bubble. It then fills in the name
 * and either a description (items with no function) or the production time, an optional time
 * reduction, the facility name and an ingredient row. close only hides the component, init must
 * run before show, and dispose releases the text objects and any ingredient icons still held.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;

/**
 * Full-screen overlay that ignores touches and holds one speech bubble describing an item. Every
 * text object and ingredient icon it creates goes into disposables and is released in dispose(),
 * except ingredient icons, which are released when the ingredient row is emptied.
 */
public class ItemInformationBalloon extends AbstractComponent {
	BubbleObject bubble;
	TextObject name;
	TextObject waitingTime;
	TextObject factory;
	Group reduceTime;
	TextObject reduceText;
	TextObject itemDescription;
	HorizontalGroup2 items;
	private final RootStage rootStage;
	private final Array<Disposable> disposables = new Array<>();
	/**
	 * Bubble scale. Children are scaled by its inverse times a factor, so their on-screen scale is
	 * that factor alone: images at 0.605 / 0.65 under a 0.65 parent draw at 0.605.
	 */
	private float balloonScale = 0.65f;

	public ItemInformationBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		final TextureAtlas waitingTextureAtlas = rootStage.assetManager.get("image/product.txt");
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		setTouchable(Touchable.disabled);

		bubble = new BubbleObject(rootStage);
		bubble.setScale(bubble.getScaleX() * balloonScale);
		// Divided by the scale so the bubble covers 520 by 115 on screen once its 0.65 scale
		// applies.
		bubble.setSize(520 / balloonScale, 115 / balloonScale);
		addActor(bubble);

		name = makeTextObject(512, 64);
		name.setScale(name.getScaleX() / balloonScale);
		bubble.addActor(name);
		PositionUtil.setAnchor(name, Align.top,  0, 19);

		{
			// Four copies of one region are placed at the left and right edges at two heights,
			// each drawing at an effective scale of 0.605.
			final TextureAtlas.AtlasRegion r = waitingTextureAtlas.findRegion("product_window_infomation3");
			AtlasImage image = new AtlasImage(r);
			image.setScale(0.605f / balloonScale);
			bubble.addActor(image);
			PositionUtil.setAnchor(image, Align.left, 20, 38);

			image = new AtlasImage(r);
			image.setScale(0.605f / balloonScale);
			bubble.addActor(image);
			PositionUtil.setAnchor(image, Align.right, -20, 38);

			image = new AtlasImage(r);
			image.setScale(0.605f / balloonScale);
			bubble.addActor(image);
			PositionUtil.setAnchor(image, Align.left, 20, 3);

			image = new AtlasImage(r);
			image.setScale(0.605f / balloonScale);
			bubble.addActor(image);
			PositionUtil.setAnchor(image, Align.right, -20, 3);

		}

		waitingTime = makeTextObject(512, 64);
		waitingTime.setScale(waitingTime.getScaleX() / balloonScale);
		bubble.addActor(waitingTime);
		PositionUtil.setAnchor(waitingTime, Align.left, 18, 18);

		// Reduce-time row: an icon and text at fixed positions inside a group scaled by 1.5,
		// hidden until show finds a reduction.
		reduceTime = new Group();
		{
			final TextureAtlas.AtlasRegion r = waitingTextureAtlas.findRegion("product_icon_accelerate");
			AtlasImage image = new AtlasImage(r);
			image.setScale(0.33f);
			reduceTime.addActor(image);
			image.setPosition(100, 30, Align.center);
		}

		reduceText = new TextObject(rootStage, 256, 32);
		disposables.add(reduceText);
		final Color textColor = Color.BLACK;
		reduceText.setFont(1);
		reduceText.setText("----", 16, Align.bottom, textColor, -1);
		reduceTime.addActor(reduceText);
		reduceText.setPosition(110, 30, Align.left);

		reduceTime.setVisible(false);
		reduceTime.setScale(1.5f);
		bubble.addActor(reduceTime);
		reduceTime.setPosition(100, 62, Align.left);

		factory = makeTextObject(512, 64);
		factory.setScale(factory.getScaleX() / balloonScale);
		bubble.addActor(factory);
		PositionUtil.setAnchor(factory, Align.right,  -18, 18);

		// Ingredient row. show detaches and refills it, and re-attaches it only for items with a
		// function.
		items = new HorizontalGroup2();
		items.space(10);
		items.setScale(0.9f / balloonScale);
		bubble.addActor(items);

		itemDescription = makeTextObject(512, 64);
		itemDescription.setScale(itemDescription.getScaleX() / balloonScale);
		bubble.addActor(itemDescription);
		PositionUtil.setAnchor(itemDescription, Align.top,  20, -95);
	}

	public void show(float x, float y, Item item) {
		// Clamps against the full game area: maxY gets the height, maxX the width and minX 0, in
		// that argument order.
		show(x, y, item, RootStage.GAME_HEIGHT, RootStage.GAME_WIDTH, 0);
	}

	public void show(float x, float y, Item item, float maxY, float maxX, float minX) {
		// Mismatched ingredient arrays abort before any sound or change, leaving the previous
		// contents and visibility as they were.
		if(item.ingredient_id.length != item.ingredient_number.length) return;
		rootStage.seManager.play("se/ok_mes.wav");

		Vector2 vec = new Vector2(x, y);
		stageToLocalCoordinates(vec);

		float pointerSize = 30 * balloonScale;
		float diffW = bubble.getWidth() * balloonScale;
		float diffH = bubble.getHeight() * balloonScale;
		float margin = 5 * balloonScale;
		// Bubble left edge, placed so the pointer sits under the touch. With the size from init,
		// diffW is 520 and pointerSize 19.5, so x 400 gives 400 - 260 + 19.5 = 159.5. The bottom
		// sits diffH + margin = 118.25 above the point.
		float resX = vec.x - diffW / 2 + pointerSize;
		float resY = vec.y + diffH + margin;
		float pointerPower = 0;

		// Left overflow pins the bubble to minX and shifts the pointer back by the overflow, in
		// unscaled bubble units: local x 100 gives resX -140.5 and pointerPower -140.5 / 0.65 ≈
		// -216.
		if(resX < minX){
			pointerPower = (resX - minX) / balloonScale;
			resX = minX;
		}

		// Right overflow pins the bubble's right edge to maxX, and the pointer offset is measured
		// from the pinned centre: with maxX 1000, x 900 gives (900 - 740 + 19.5) / 0.65 ≈ 276 and
		// resX 480.
		float effectM = maxX - diffW;
		if(effectM < resX){
			pointerPower = (vec.x - (maxX - diffW / 2) + pointerSize) / balloonScale;
			resX = effectM;
		}

		// Only the top is clamped; no lower bound is applied to resY.
		effectM = maxY - diffH;
		if(effectM < resY){
			resY = effectM;
		}

		bubble.setPointerPosition(pointerPower);
		bubble.setPosition(resX, resY);
		// Scaling about the bottom-left corner keeps resX, resY as the drawn corner that the
		// scaled diffW and diffH above assume.
		bubble.setOrigin(Align.bottomLeft);
		clearInfomation();
		final Lang lang = rootStage.gameData.sessionData.lang;
		name.setText(item.getName(lang), TEXT_SIZE, 0,  Color.BLACK, -1);
		// The description is blanked for every item, so it only reappears for function-less items
		// below.
		itemDescription.setText("", TEXT_SIZE, 0,  Color.BLACK, -1);

		setVisible(true);
		reduceTime.setVisible(false);
		// Items with no function show only a name and description. The early return leaves the
		// ingredient row detached, because clearInfomation removed it.
		if(item.function_id == 0){
			String text = item.getDescription(lang);
			if(text != null && !text.isEmpty()){
				itemDescription.setText(text, TEXT_SIZE, Align.center | Align.bottom,  Color.BLACK, 480);
			}
			return;
		}

		// Seconds from CalcUtil are turned into milliseconds for the formatter, which returns an
		// empty string for zero or less.
		final int requiredTime = CalcUtil.getItemRequiredSec(rootStage.gameData, item);
		final String timeString = convertDateStringFromMillis(rootStage, requiredTime * 1000);
		waitingTime.setText(timeString, TEXT_SIZE, Align.bottom, Color.BLACK, -1);
		// Function type 4 may show a reduction. The localized text receives the seconds as a
		// negative number.
		if(FunctionDecoHolder.INSTANCE.findById(item.function_id).function_type == 4){
			final int currentLv = UserDataManager.getFunctionLevel(rootStage.gameData, item.function_id);
			final int reduceSec = CalcUtil.getFunc4ReduceTime(rootStage.gameData, currentLv);
			if(reduceSec > 0){
				reduceTime.setVisible(true);
				reduceText.setText(LocalizeHolder.INSTANCE.getText("function_text27", -reduceSec), 16, Align.bottom, Color.BLACK, -1);
			}
		}
		final String facName = FunctionDecoHolder.INSTANCE.findById(item.function_id).getName(lang);
		final String facString = LocalizeHolder.INSTANCE.getText("w_facirity") + " : " + facName;
		factory.setText(facString, TEXT_SIZE, Align.left,  Color.BLACK, -1);

		// Adds one icon per ingredient, showing current stock and required count. An ingredient
		// equal to the item itself is skipped, and each icon is tracked so clearInfomation or
		// dispose can release it.
		for(int i = 0; i < item.ingredient_id.length; i++) {
			final int id = item.ingredient_id[i];
			if(item.id == id) continue;
			final int stock = WarehouseManager.getWarehouse(rootStage.gameData, id);
			final int necessary = item.ingredient_number[i];
			InfomationItem infomationItem = new InfomationItem(rootStage, ItemHolder.INSTANCE.findById(id), stock, necessary);
			items.addActor(infomationItem);
			disposables.add(infomationItem);
		}

		// Size is set to the row's preferred size before anchoring, so the row is centred at the
		// bubble bottom by its real width.
		items.setOrigin(Align.center);
		items.setSize(items.getPrefWidth(), items.getPrefHeight());
		// Re-attached here because clearInfomation detached it.
		bubble.addActor(items);
		PositionUtil.setAnchor(items, Align.bottom, 0, 20);
	}

	public void close() {
		// Only hides; text and icons stay until the next show clears them.
		setVisible(false);
	}

	private void clearInfomation() {
		name.setText("", TEXT_SIZE, 0,  Color.BLACK, -1);
		waitingTime.setText("", TEXT_SIZE, Align.bottom, Color.BLACK, -1);
		factory.setText("", TEXT_SIZE, Align.left,  Color.BLACK, -1);
		// Detaches the row from the bubble. The loop then disposes each ingredient icon and drops
		// it from disposables, so dispose does not release it again.
		items.remove();
		for(int i = 0; i < items.getChildren().size; i++) {
			final Object child = items.getChildren().get(i);
			if(child instanceof InfomationItem) {
				disposables.removeValue((InfomationItem)child, true);
				((InfomationItem)child).dispose();
			}
		}
		items.clearChildren();
	}

	@Override
	public void dispose() {
		// Releases the text objects from init and any ingredient icons left from the last show.
		for(Disposable d : disposables) {
			d.dispose();
		}
	}

	/**
	 * Every text object made here is registered so dispose releases it.
	 */
	private TextObject makeTextObject(int width, int height){
		TextObject textObject = new TextObject(rootStage, width, height);
		textObject.setFont(1);
		disposables.add(textObject);
		return textObject;
	}

	private static final float TEXT_SIZE = 18;

	/**
	 * Builds a string from days, hours, minutes and seconds, skipping zero parts, each number
	 * followed by its localized unit. For example, 90061000 ms is 90061 s, giving 1 day, 1 hour, 1
	 * minute and 1 second, while 3600000 gives only the hour part.
	 */
	private static String convertDateStringFromMillis(RootStage stage, long time) {
		final StringBuilder stb = new StringBuilder();
		final LocalizeHolder textHolder = LocalizeHolder.INSTANCE;
		if(time <= 0) return stb.toString();

		final long sec = time / 1000;
		final long min = sec / 60;
		final long hour = min / 60;
		final int day = (int)(hour / 24);
		if (day > 0) {
			stb.append(String.valueOf(day));
			stb.append(textHolder.getText("w_day"));
		}

		final int resultHour = (int)(hour % 24);
		if (resultHour > 0) {
			stb.append(String.valueOf(resultHour));
			stb.append(textHolder.getText("w_hr"));
		}

		final int resultMin = (int)(min % 60);
		if (resultMin > 0) {
			stb.append(String.valueOf(resultMin));
			stb.append(textHolder.getText("w_min"));
		}

		final int resultSec = (int)(sec % 60);
		if (resultSec > 0) {
			stb.append(String.valueOf(resultSec));
			stb.append(textHolder.getText("w_sec"));
		}

		return stb.toString();
	}

}
