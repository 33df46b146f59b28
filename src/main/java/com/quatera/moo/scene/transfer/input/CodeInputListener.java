/*
 * Validates text typed into a libGDX native text-input prompt against a regular expression
 * supplied by the caller. A full match is passed to the OnMatchesListener through
 * rootStage.environment.runGameThread. A mismatch instead opens a message dialog on the popup
 * layer and skips the listener, so whatever value the caller held before stays in place.
 * Cancelling the prompt does nothing.
 */
package com.quatera.moo.scene.transfer.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

import java.util.regex.Pattern;

/**
 * コード入力リスナー
 */
class CodeInputListener implements Input.TextInputListener {

    private final RootStage rootStage;
    private final String title;
    /**
     * Must match the whole string, since matches() is used rather than find(); with ^[A-Z]{6}$,
     * "ABCDEF" passes while "abcdef" or "ABCDEFG" fail.
     */
    private final Pattern pattern;
    private final OnMatchesListener listener;

    /**
     * コンストラクタ
     * @param rootStage ステージ
     * @param title ダイアログのタイトル
     * @param pattern 検証用の正規表現パターン
     * @param listener コード入力判定用リスナー
     */
    public CodeInputListener(final RootStage rootStage, final String title, final Pattern pattern,
            final OnMatchesListener listener) {
        this.rootStage = rootStage;
        this.title = title;
        this.pattern = pattern;
        this.listener = listener;
    }

    @Override
    public void input(final String text) {
        if (!pattern.matcher(text).matches()) {
            Logger.debug("コード間違い");
            String body = LocalizeHolder.INSTANCE.getText("system_18");
            // The error dialog has an empty title and an empty onOk, so closing it only dismisses
            // it; the user must tap the field again to retry.
            new MessageDialog(rootStage, "", body, false) {

                @Override
                protected void showContent(final String body) {
                    content = new TextObject(rootStage, 1024, 256);
                    content.setFont(1);
                    int width;
                    float diffX;
                    float diffY;
                    // The compact window narrows the text to 480 wide and moves its top anchor
                    // offset from (200, -90) to (280, -75).
                    if (isMiniWindow) {
                        width = 480;
                        diffX = 80;
                        diffY = 15;
                    } else {
                        width = 630;
                        diffX = 0;
                        diffY = 0;
                    }
                    content.setText(body, 27, 5, Color.BLACK, width);
                    autoDisposables.add(content);
                    content.getColor().a = 0;
                    window.addActor(content);
                    PositionUtil.setAnchor(content, Align.top, 200 + diffX, -90 + diffY);
                    content.addAction(Actions.fadeIn(0.30f, Interpolation.fade));
                }

                @Override
                public void onOk() {

                }
            }.showScene(rootStage.popupLayer);
            return;
        }

        // A null listener is allowed, and a valid entry is then accepted silently. The callback is
        // queued through runGameThread rather than invoked directly inside this input callback.
        if (listener != null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMatches(text);
                }
            });
        }
    }

    @Override
    public void canceled() {
    }

    /**
     * Receives only text that already matched the pattern in full.
     */
    interface OnMatchesListener {
        void onMatches(String inputText);
    }
}
