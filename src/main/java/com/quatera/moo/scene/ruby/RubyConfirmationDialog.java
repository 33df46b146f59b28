/*
 * Shows a message dialog that breaks the player's rubies into paid, free and total rows, followed
 * by a gray warning. init queues a delayed action, and after 0.42 seconds showContent adds label
 * and value text objects to contentLayer. makeTextObject builds every one of those objects so that
 * each starts transparent, fades in and is registered in autoDisposables. The class is abstract,
 * so callers create an anonymous subclass to supply the OK behaviour.
 */
package com.quatera.moo.scene.ruby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class RubyConfirmationDialog extends MessageDialog {
	private static final Color TEXT_COLOR = Color.BLACK;
	/**
	 * Labels sit 140 units left of centre and values sit 100 units to the right of their labels,
	 * at VALUE_OFFSET_X.
	 */
	private static final int HEADER_OFFSET_X = -140;
	private static final int VALUE_OFFSET_X = -40;
	private static final int TEXT_SIZE_M = 30;
	private static final int TEXT_SIZE_S = 20;

	/**
	 * Kept as a single field so the same delayed action is what init adds; content is built only
	 * when it fires, 0.42 seconds after being added, not in the constructor.
	 */
	private final Action showTextAction = Actions.delay(0.42f, Actions.run(new Runnable() {
		@Override
		public void run() {
			showContent();
		}
	}));


	public RubyConfirmationDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("op_text10"), "");
	}

	@Override
	protected void init(final Group group) {
		super.init(group);

		addAction(showTextAction);
	}

	private void showContent() {
		CoreData coreData = rootStage.gameData.coreData;

		final String number = LocalizeHolder.INSTANCE.getText("w_number");
		// Rows are placed at y 70, 30 and -10, 40 units apart, and each label is paired with its
		// value at the same y.
		TextObject ruby_txt = this.makeTextObject(LocalizeHolder.INSTANCE.getText("op_text11", ""), TEXT_SIZE_M, 8, TEXT_COLOR);
		contentLayer.addActor(ruby_txt);
      PositionUtil.setCenter(ruby_txt, HEADER_OFFSET_X, 70f);

// 所持ルビーから無償ルビーを引いて有償ルビー数とする
        TextObject ruby_txt_disp = this.makeTextObject(String.format("%4d", Math.max(coreData.ruby - coreData.freeRuby, 0)) + number, TEXT_SIZE_M, 8, TEXT_COLOR);
        // Math.max in the value above clamps the paid count at zero; for example, ruby 5 and
        // freeRuby 8 would give -3, so the row shows 0.
        contentLayer.addActor(ruby_txt_disp);
      PositionUtil.setCenter(ruby_txt_disp, VALUE_OFFSET_X, 70f);


     // 無償ルビーを取得数量とする

      TextObject free_ruby_txt = this.makeTextObject(LocalizeHolder.INSTANCE.getText("op_text12", ""), TEXT_SIZE_M, 8, TEXT_COLOR);
      contentLayer.addActor(free_ruby_txt);
      PositionUtil.setCenter(free_ruby_txt, HEADER_OFFSET_X, 30f);

      // %4d pads with leading spaces to four characters, so 25 becomes two spaces then 25 and the
      // values line up; counts above 9999 just widen the text.
      TextObject free_ruby_txt_disp = this.makeTextObject(String.format("%4d", coreData.freeRuby) + number, TEXT_SIZE_M, 8, TEXT_COLOR);
      contentLayer.addActor(free_ruby_txt_disp);
      PositionUtil.setCenter(free_ruby_txt_disp, VALUE_OFFSET_X, 30f);

      TextObject buy_ruby_txt = this.makeTextObject(LocalizeHolder.INSTANCE.getText("op_text13", ""), TEXT_SIZE_M, 8, TEXT_COLOR);
      contentLayer.addActor(buy_ruby_txt);
      PositionUtil.setCenter(buy_ruby_txt, HEADER_OFFSET_X, -10f);

      // The total row shows coreData.ruby unchanged, so it equals paid plus free whenever freeRuby
      // does not exceed ruby.
      TextObject buy_ruby_txt_disp = this.makeTextObject(String.format("%4d", coreData.ruby) + number, TEXT_SIZE_M, 8, TEXT_COLOR);
      contentLayer.addActor(buy_ruby_txt_disp);
      PositionUtil.setCenter(buy_ruby_txt_disp, VALUE_OFFSET_X, -10f);

        // The two warning lines are joined by a newline into one smaller gray object, centre-aligned
        // and placed under the rows.
        TextObject warning = this.makeTextObject(LocalizeHolder.INSTANCE.getText("op_text14") + "\n" + LocalizeHolder.INSTANCE.getText("op_text15"), TEXT_SIZE_S, 0, Color.GRAY);
        contentLayer.addActor(warning);
      PositionUtil.setCenter(warning, 0f, -80f);
	}

	/**
	 * Builds a 512 by 64 text object in font 1 with the given size, alignment and colour. Alpha is
	 * zeroed first so the 0.3 second fade-in starts from invisible, and adding it to
	 * autoDisposables ties its release to the dialog.
	 */
	private TextObject makeTextObject(String text, int textSize, int align, Color color) {
		TextObject textObj = new TextObject(rootStage, 512, 64);
		textObj.setFont(1);
		textObj.setText(text, textSize, align, color, -1);
		textObj.getColor().a = 0;
		textObj.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		autoDisposables.add(textObj);
		return textObj;
	}
}
