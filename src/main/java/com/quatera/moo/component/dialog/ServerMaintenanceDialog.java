/*
 * Abstract maintenance notice whose title and message come from MaintenanceRes in the session
 * language. It falls back to the localized system_3 and system_4 texts when there is no response
 * or the language has no field. The OK label becomes system_5, and the close button also calls
 * onOk. onBack is overridden empty, so back input does nothing here.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class ServerMaintenanceDialog extends MessageDialog {
	private final MaintenanceRes maintenanceRes;

	public ServerMaintenanceDialog(RootStage rootStage, MaintenanceRes maintenanceRes) {
		// Title and content are computed by static helpers because the super constructor needs
		// them before the field is assigned.
		super(rootStage,
				title(maintenanceRes, rootStage.gameData.sessionData.lang),
				content(maintenanceRes, rootStage.gameData.sessionData.lang));
		this.maintenanceRes = maintenanceRes;
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		label.setFont(1);
		// This relabels the OK label created by MessageDialog.init, so it must come after
		// super.init.
		label.setText(buttonText(), 30f, 0, Color.BLACK, -1);
		CloseButton button = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// The close button runs onOk before closing, just as the OK button does, so both
				// buttons have the same effect.
				onOk();
				closeScene();
			}
		};
		button.setScale(button.getScaleX() * 0.79f);
		button.se = null;
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.topRight, 5, 5);
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 1024, 512);
		autoDisposables.add(content);
		content.setFont(1);
		// The text argument is ignored and the message is derived again from maintenanceRes,
		// wrapped at 600 and placed in contentLayer.
		content.setText(content(maintenanceRes, rootStage.gameData.sessionData.lang), 26f, 0, Color.BLACK, 600);
		contentLayer.addActor(content);
		PositionUtil.setAnchor(content, Align.center, 0, 0);
		content.getColor().a = 0f;
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void onBack() {
	}

	private static String title(MaintenanceRes maintenanceRes, Lang lang) {
		if (maintenanceRes == null) {
			return LocalizeHolder.INSTANCE.getText("system_3");
		}
		// EN, for example, returns maintenance_title_en. Any Lang other than the four listed falls
		// back to system_3.
		switch (lang) {
			case JA:
				return maintenanceRes.maintenance_title_ja;
			case EN:
				return maintenanceRes.maintenance_title_en;
			case ZH_TW:
				return maintenanceRes.maintenance_title_zh_tw;
			case TH:
				return maintenanceRes.maintenance_title_th;
			default:
				return LocalizeHolder.INSTANCE.getText("system_3");
		}
	}

	private static String content(MaintenanceRes maintenanceRes, Lang lang) {
		if (maintenanceRes == null) {
			return LocalizeHolder.INSTANCE.getText("system_4");
		}
		// Same language mapping as title, using the message fields and the system_4 fallback.
		switch (lang) {
			case JA:
				return maintenanceRes.maintenance_message_ja;
			case EN:
				return maintenanceRes.maintenance_message_en;
			case ZH_TW:
				return maintenanceRes.maintenance_message_zh_tw;
			case TH:
				return maintenanceRes.maintenance_message_th;
			default:
				return LocalizeHolder.INSTANCE.getText("system_4");
		}
	}

	private static String buttonText() {
		return LocalizeHolder.INSTANCE.getText("system_5");
	}
}
