/*
 * Informs the player of a ticket shortage without any purchase button. It extends IconNumDialog
 * directly with a localized title and message and a single ticket icon carrying the count. It then
 * moves the message to a left-aligned, wrapped block and lowers the icon row.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

public class ShortTicketDialog extends IconNumDialog {

	public ShortTicketDialog(RootStage rootStage, TicketType ticketType, int ticketCount) {
		super(rootStage, getTitle(), getContent(), getIconMap(rootStage, ticketCount));
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("roulette_text14");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("roulette_text15");
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getIconMap(RootStage rootStage, int ticketCount) {
		// Capacity 1 for the single ticket entry.
		final ObjectMap<TextureAtlas.AtlasRegion, Integer> objectMap = new ObjectMap<>(1);
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		objectMap.put(commonAtlas.findRegion("common_icon_ticket"), ticketCount);
		return objectMap;
	}

	@Override
	protected void showContent(String contentString) {
		content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		// Wraps at 480 pixels inside the 512-wide texture, aligned top-left.
		content.setText(contentString, 24, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, Color.BLACK, 480);
		autoDisposables.add(content);

		// Starts transparent so the fade-in below runs from zero over 0.3 seconds.
		content.getColor().a = 0.0f;

		window.addActor(content);

		// 25 pixels right of centre and 95 below the window's top edge.
		PositionUtil.setAnchor(content, Align.top, 25, -95);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void showIcons() {
		super.showIcons();
		// Relies on super.showIcons having added the icon row as the window's last child; that row
		// is then centred 40 pixels below the window centre.
		final Actor icons = window.getChildren().get(window.getChildren().size -1);
		PositionUtil.setCenter(icons, 0, -40);
	}
}
