/*
 * Screen where the user types a six-letter code and a nine-digit transfer code, then submits both
 * with an OK button. Each field opens a native text prompt whose CodeInputListener stores a
 * matching entry into code or token, refreshes the field text and re-evaluates isInputtedCode; OK
 * stays disabled and dimmed until both values match. OK calls changeMachine, which shows a wait
 * indicator and sends both values through TransferManager. Once the indicator is hidden, it either
 * confirms success and closes the scene or picks an error dialog by status and response body.
 * Debug packages also get on/off toggles for debug-mode bits.
 */
package com.quatera.moo.scene.transfer.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.TransferWindowBase;

import java.io.IOException;
import java.util.regex.Pattern;

public class TransferCodeInputScene extends TransferWindowBase {

    /**
     * These are static finals, localized once at class initialization, so they keep the text of
     * the language active when the class first loads.
     */
    private static final String headerCode = LocalizeHolder.INSTANCE.getText("model_change_09");
    private static final String headerTransferCode = LocalizeHolder.INSTANCE.getText("model_change_10");
    /**
     * Six uppercase ASCII letters, e.g. "QWERTY"; used both by the prompt listener and by
     * isInputtedCode.
     */
    private static final Pattern codePattern = Pattern.compile("^[A-Z]{6}$");
    /**
     * Exactly nine digits, e.g. "123456789"; "12345678" or "1234567890" fail.
     */
    private static final Pattern transferCodePattern = Pattern.compile("^[\\d]{9}$");


    private InputCodeButton inputCodeBtn;
    private InputCodeButton inputTransferCodeBtn;
    private CommonButton okButton;
    private AtlasImage buttonFilter;

    /**
     * Static because it feeds the super(...) call, where instance members cannot yet be used.
     */
    private static String title() {
        return LocalizeHolder.INSTANCE.getText("model_change_13");
    }

    /**
     * These hold only values that passed their pattern, or the empty string; the failure dialogs
     * reset them to empty.
     */
    private String code = "";
    private String token = "";

    // コード入力検証リスナーの設定
    private final Input.TextInputListener codeInputListener = new CodeInputListener(rootStage, headerCode, codePattern, new CodeInputListener.OnMatchesListener() {
        // Runs after the prompt text matched codePattern: stores it, shows it in the field and
        // enables OK only if token is valid too. For example, entering "ABCDEF" while token is
        // still empty leaves OK disabled.
        @Override
        public void onMatches(String inputText) {
            code = inputText;
            inputCodeBtn.updateText(inputText);
            okButton.setEnabled(isInputtedCode());
        }
    });

    // トークン入力検証リスナーの設定
    private final Input.TextInputListener transferCodeInputListener = new CodeInputListener(rootStage, headerTransferCode, transferCodePattern, new CodeInputListener.OnMatchesListener() {
        // Same steps for the transfer code, storing into token; OK enables only if code also
        // matches.
        @Override
        public void onMatches(String inputText) {
            token = inputText;
            inputTransferCodeBtn.updateText(inputText);
            okButton.setEnabled(isInputtedCode());
        }
    });

    /**
     * title() is evaluated before the base constructor runs; the listener fields above are
     * initialised only after it returns, using the rootStage the base class holds by then.
     */
    public TransferCodeInputScene(RootStage rootStage) {
        super(rootStage, title());
    }

    @Override
    protected void init(Group content_base) {
        // Base setup runs first; the OK button, its overlay and the debug toggles are added on top
        // of it.
        super.init(content_base);

        // OKボタン
        okButton = new CommonButton(rootStage) {
            // Submits the stored code and token; it can only fire once setEnabled(true) has made
            // the button touchable.
            @Override
            public void onClick() {
                Logger.debug("click OKボタン");
                changeMachine();
            }

            @Override
            public void setEnabled(final boolean enabled) {
                // Besides the base enabled flag, this toggles touchability and the dark overlay:
                // disabled means not touchable, with the overlay visible. It reads buttonFilter,
                // so it must not run before buttonFilter is assigned below; the first call is the
                // setEnabled(false) at the end of init.
                if (enabled) {
                    super.setEnabled(true);
                    setTouchable(Touchable.enabled);
                    TransferCodeInputScene.this.buttonFilter.setVisible(false);
                } else {
                    super.setEnabled(false);
                    setTouchable(Touchable.disabled);
                    TransferCodeInputScene.this.buttonFilter.setVisible(true);
                }
            }
        };
        // Scale 1.2; the label below is set at 20 / scale, so it still draws at about 20.
        okButton.setScale(okButton.getScaleX() * 1.2f);
        window.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 70);
        TextureAtlas.AtlasRegion buttonBase = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base4");
        AtlasImage base = new AtlasImage(buttonBase);
        okButton.imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0, 0);
        TextObject title = makeTextObject(256, 64);
        title.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 20 / okButton.getScaleX(), 0,
                Color.BLACK, -1);
        okButton.imageGroup.addActor(title);
        PositionUtil.setCenter(title, 0, 0);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        // Half-transparent black overlay drawn through a single-colour shader, so the button image
        // shows through dimmed while OK is disabled. It is added last to imageGroup, so it covers
        // the base and the label.
        buttonFilter = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // 単色シェーダで描画
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                // Resets the batch shader so actors drawn after this one use the default shader
                // again.
                batch.setShader(null);
            }
        };
        okButton.imageGroup.addActor(buttonFilter);
        buttonFilter.setColor(0f, 0f, 0f, 0.5f);
        // Start disabled, because both values are empty and fail their patterns.
        okButton.setEnabled(false);

        if (PackageType.isDebugModePackage()) {
            setupDebugSetting(content_base);
        }
    }

    /**
     * Lays out a description block and two header-plus-field rows. Headers sit at x 135 and fields
     * at x 455, with rows at y -215 and -295, 80 apart.
     */
    @Override
    protected void initContent(Group group) {

        // contentを構築する
        {
            // descriptions
            TextObject text = makeTextObject(1024, 128);
            text.setText(LocalizeHolder.INSTANCE.getText("model_change_14"), 20, 5,
                    Color.BLACK, 550);
            group.addActor(text);
            // The description wraps at 550 wide and is anchored top-left at (135, -105), above the
            // two rows.
            PositionUtil.setAnchor(text, Align.topLeft, 135, -105);
        }
        {
            // コードの見出し
            Group header = makeHeader(headerCode);
            group.addActor(header);
            PositionUtil.setAnchor(header, Align.topLeft, 135, -215);

            // コード入力欄
            inputCodeBtn = new InputCodeButton(rootStage);
            autoDisposables.add(inputCodeBtn);
            group.addActor(inputCodeBtn);
            PositionUtil.setAnchor(inputCodeBtn, Align.topLeft, 455, -215);
            inputCodeBtn.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Opens the native prompt prefilled with the current valid code (empty at
                    // first) and an empty hint; the result goes to codeInputListener.
                    Gdx.input.getTextInput(codeInputListener, headerCode, code, "");
                }
            });
        }

        {
            // 転送コードの見出し
            Group header = makeHeader(headerTransferCode);
            group.addActor(header);
            PositionUtil.setAnchor(header, Align.topLeft, 135, -295);

            // 転送コード入力欄
            inputTransferCodeBtn = new InputCodeButton(rootStage);
            autoDisposables.add(inputTransferCodeBtn);
            group.addActor(inputTransferCodeBtn);
            PositionUtil.setAnchor(inputTransferCodeBtn, Align.topLeft, 455, -295);
            inputTransferCodeBtn.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Same for the transfer code, prefilled with token and answered by
                    // transferCodeInputListener.
                    Gdx.input.getTextInput(transferCodeInputListener, headerTransferCode, token, "");
                }
            });
        }
    }

    /**
     * True only when both stored values fully match. Both start as empty strings, which fail, so
     * OK starts disabled.
     */
    private boolean isInputtedCode() {
        if (!codePattern.matcher(code).matches()) {
            return false;
        }

        if (!transferCodePattern.matcher(token).matches()) {
            return false;
        }

        return true;
    }

    /**
     * Builds a 325x64 row header: the label left-aligned, wrapping at 250 wide, and a dotted
     * leader anchored to the right edge, 7 units up.
     */
    private Group makeHeader(String text) {
        Group group = new Group();
        group.setSize(325, 64);

        // 見出しテキスト
        TextObject mainText = makeTextObject(256, 64);
        mainText.setText(text, 32, 4, Color.BLACK, 250);
        group.addActor(mainText);
        PositionUtil.setAnchor(mainText, Align.left, 0, 0);

        // 点線
        TextObject dash = makeDash();
        group.addActor(dash);
        PositionUtil.setAnchor(dash, Align.right, 0, 7);

        return group;
    }

    private TextObject makeDash() {
        TextObject object = makeTextObject(128, 64);
        object.setText(".........", 20, 8, Color.BLACK, -1);
        return object;
    }

    /**
     * Shows the wait indicator before the request; each callback hides it via hideWaitTime and
     * does its work in the Runnable passed there.
     */
    private void changeMachine() {
        rootStage.loadingLayer.showAndInitWaitMode();

        TransferManager.changeMachine(rootStage, code, token, new TransferManager.TransferCallback<ModelChangeRes>() {
            @Override
            public void onSuccess(ModelChangeRes res) {
                // On success the wait indicator is hidden, the completion message is queued, and
                // then this scene closes.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {

                        // 移行完了
                        String body = LocalizeHolder.INSTANCE.getText("model_change_15");
                        // Queued with showQueue instead of showScene(this), and the scene is
                        // closed right after it is queued.
                        new MessageDialog(rootStage, "", body, true) {

                            @Override
                            protected void showContent(final String body) {
                                content = new TextObject(rootStage, 1024, 256);
                                content.setFont(1);
                                content.setText(body, 27, 0, Color.BLACK, 480);
                                autoDisposables.add(content);
                                content.getColor().a = 0;
                                window.addActor(content);
                                PositionUtil.setAnchor(content, Align.center, 0, 40);
                                content.addAction(Actions.fadeIn(0.30f, Interpolation.fade));
                            }

                            @Override
                            public void onOk() {

                            }
                        }.showQueue();

                        closeScene();
                    }
                });
            }

            @Override
            public void onFailure(final int status, final byte[] response) {
                // All failure handling runs after the wait indicator is hidden. If the popup layer
                // already holds more than one queued entry, the scene just closes without its own
                // dialog. Otherwise the order is update-required (400 with code "10"), then status
                // 9, then a generic network error for everything else.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // 他のポップアップが待機している場合は画面を閉じる
                        if (rootStage.popupLayer.getQueueSize() > 1) {
                            // 画面を閉じる
                            closeScene();
                            return;
                        }
                        // バージョンアップ必要な場合のエラーダイアログ
                        if (needUpdate(status, response)) {
                            String title = LocalizeHolder.INSTANCE.getText("system_9");
                            String body = LocalizeHolder.INSTANCE.getText("system_10");
                            // OK on this update-required dialog clears both values and field texts
                            // and disables OK, so the user starts again from empty input.
                            MessageDialog messageDialog = new MessageDialog(rootStage, title, body) {
                                @Override
                                public void onOk() {
                                    TransferCodeInputScene.this.code = "";
                                    TransferCodeInputScene.this.token = "";
                                    TransferCodeInputScene.this.inputCodeBtn.updateText("");
                                    TransferCodeInputScene.this.inputTransferCodeBtn.updateText("");
                                    TransferCodeInputScene.this.okButton.setEnabled(false);
                                }

                                @Override
                                protected void showContent(final String body) {
                                    content = new TextObject(rootStage, 1024, 256);
                                    content.setFont(1);
                                    content.setText(body, 24, 0, Color.BLACK, -1);
                                    autoDisposables.add(content);
                                    content.getColor().a = 0;
                                    window.addActor(content);
                                    PositionUtil.setAnchor(content, Align.center, 0, 40);
                                    content.addAction(Actions.fadeIn(0.30f, Interpolation.fade));
                                }
                            };
                            // Shown on this scene without animation.
                            messageDialog.useAnimation = false;
                            messageDialog.showScene(TransferCodeInputScene.this);
                            return;
                        }

                        switch(status) {
                            case 9: {
                                // 移行コード入力誤り
                                String title = LocalizeHolder.INSTANCE.getText("model_change_16");
                                String body = LocalizeHolder.INSTANCE.getText("model_change_17");
                                // OK resets the inputs exactly as the update dialog does.
                                MessageDialog modalDialog = new MessageDialog(rootStage, title, body) {
                                    @Override
                                    public void onOk() {
                                        TransferCodeInputScene.this.code = "";
                                        TransferCodeInputScene.this.token = "";
                                        TransferCodeInputScene.this.inputCodeBtn.updateText("");
                                        TransferCodeInputScene.this.inputTransferCodeBtn.updateText("");
                                        TransferCodeInputScene.this.okButton.setEnabled(false);
                                    }

                                    @Override
                                    protected void showContent(final String body) {
                                        // The body sits at offset (200, -130) from the window top,
                                        // with a red warning below it at (200, -300); both wrap at
                                        // 630 wide and fade in over 0.3 s.
                                        final float contentDiffWidth = 200;
                                        final float contentDiffHeight = -130;
                                        final float warningDiffWidth = 200;
                                        final float warningDiffHeight = -300;
                                        final int warningSize = 24;
                                        final int warningHeight = 128;

                                        content = new TextObject(rootStage, 1024, 256);
                                        autoDisposables.add(content);
                                        content.setFont(1);
                                        content.setText(body, 24, 5, Color.BLACK, 630);
                                        content.getColor().a = 0;
                                        window.addActor(content);
                                        PositionUtil.setAnchor(content, Align.top, contentDiffWidth, contentDiffHeight);
                                        content.addAction(Actions.fadeIn(0.30f, Interpolation.fade));
                                        TextObject warningMessage = new TextObject(rootStage, 1024, warningHeight);
                                        autoDisposables.add(warningMessage);
                                        warningMessage.setFont(1);
                                        warningMessage.setText(LocalizeHolder.INSTANCE.getText("model_change_22"), warningSize, 5, Color.RED, 630);
                                        warningMessage.getColor().a = 0;
                                        window.addActor(warningMessage);
                                        PositionUtil.setAnchor(warningMessage, Align.top, warningDiffWidth, warningDiffHeight);
                                        warningMessage.addAction(Actions.fadeIn(0.30f, Interpolation.fade));
                                    }
                                };
                                // Copies this scene's own useAnimation setting, while the other
                                // two failure dialogs force it off.
                                modalDialog.useAnimation = useAnimation;
                                modalDialog.showScene(TransferCodeInputScene.this);
                                break;
                            }
                            default: {
                                // それ以外
                                NetworkErrorDialog errorDialog = new NetworkErrorDialog(rootStage);
                                // Any other status, including a 400 that needUpdate rejected, ends
                                // here; the inputs are left as they were.
                                errorDialog.useAnimation = false;
                                errorDialog.showScene(TransferCodeInputScene.this);
                            }
                        }
                    }
                });
            }
        });

    }

    private void setupDebugSetting(Group content_base) {

        // Label that shows its name and on/off on two lines, from one bit of rootStage.debugMode;
        // a click flips that bit through DebugLogic and redraws. For example, debugMode 3 shows
        // both toggles on, and 2 shows fps off and button on.
        class ToggleText extends BitmapTextObject {

            private final String text;
            private final int bit;

            public ToggleText(RootStage rootStage, String text, int bit) {
                super(rootStage, 64, 64);
                this.text = text;
                this.bit = bit;
                refresh();
                addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        DebugLogic.toggleDebugMode(rootStage, bit);
                        refresh();
                    }
                });
                setTouchable(Touchable.enabled);
            }

            public void refresh() {
                String onText = (TransferCodeInputScene.this.rootStage.debugMode & bit) != 0 ? "on" : "off";
                setText(text + "\n" + onText, 24, 0, -1);
            }
        }

        // Bit 1 toggle at the bottom-right and bit 2 toggle at the bottom-left of content_base.
        ToggleText toggleText = new ToggleText(rootStage, "fps", 1);
        content_base.addActor(toggleText);
        PositionUtil.setAnchor(toggleText, Align.bottomRight, 0, 0);

        ToggleText showButton = new ToggleText(rootStage, "button", 2);
        content_base.addActor(showButton);
        PositionUtil.setAnchor(showButton, Align.bottomLeft, 0, 0);
    }

    /**
     * True only for status 400 whose non-empty body parses as ErrorRes with code "10". A null or
     * empty body, any other code, or JSON that fails to parse returns false, so the caller falls
     * through to the status switch.
     */
    private boolean needUpdate(final int status, final byte[] response) {
        if (status == 400) {
            if (response == null || response.length == 0) {
                return false;
            }
            String json = new String(response, ApiConstants.UTF8);
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                ErrorRes error = objectMapper.readValue(json, ErrorRes.class);
                // "10".equals also handles a null code by returning false.
                return "10".equals(error.code);
            } catch (IOException e) {
                // A parse failure is logged with the raw body and treated as not needing an
                // update.
                Logger.debug("Json parse error. json[" + json + "]");
                return false;
            }
        }
        return false;
    }
}
