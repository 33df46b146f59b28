/*
 * Builds a screen where the player types a six-character friend code and sends a friend request.
 * The request button opens a platform text prompt, and the entered text goes to the game thread
 * and into sendRequest. sendRequest checks the length, the daily limit and whether the day has
 * changed, then calls SocialDataManager.request. Each server callback goes back onto the game
 * thread, hides the loading layer and shows a MessageDialog. A success or a server-side error then
 * refetches the invite lists through fetch, and needResetCount carries the day-change decision
 * from sendRequest into the success callback.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.social.model.FriendRequestRes;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.social.layout.SocialBg;

public class SocialFriendRequestScene extends SceneObject {
    private static final float FONTSIZE_L = 28f;
    private static final float FONTSIZE_M = 25f;
    private static final float FONTSIZE_S = 21f;
    /**
     * Becomes true only after fetch reloads the invite lists successfully. It starts false and is
     * never cleared by the code here.
     */
    protected boolean needRefresh = false;
    /**
     * Reset to false at the start of every sendRequest and set only when the day has changed. The
     * success callback reads it to clear the stored daily count before incrementing, so the
     * accepted request becomes the first one of the new day.
     */
    private boolean needResetCount = false;
    private TextureAtlas socialAtlas;

    public SocialFriendRequestScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group contentLayer) {
        // The social atlas must already be loaded in the asset manager, because the request
        // button's region is looked up from it below.
        socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

        final SocialBg bg = new SocialBg(rootStage, ColorConstants.SOCIAL_BG);
        // The background takes the parent's full size, so the scene must already have a parent
        // when init runs.
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0f, 0f);

        //title
        {
            final TextObject title = new TextObject(rootStage, 256, 64);
            autoDisposables.add(title);
            title.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("pt_add_friend", "");
            title.setText(text, 29f, 0, Color.WHITE, -1);
            contentLayer.addActor(title);
            PositionUtil.setAnchor(title, Align.top, 0f, -5f);
        }
        // An 800x400 group centred in the content layer. The description, request button and hint
        // label are centred in it at y offsets 100, 50 and -30.
        Group g = new Group();
        g.setSize(800f, 400f);
        contentLayer.addActor(g);
        PositionUtil.setCenter(g, 0f, 0f);
        //description
        {
            final TextObject to = new TextObject(rootStage, 512, 64);
            autoDisposables.add(to);
            to.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("s_request_text7", "");
            to.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
            g.addActor(to);
            PositionUtil.setCenter(to, 0f, 100f);
        }
        //request-btn
        {
            TextureAtlas.AtlasRegion region = socialAtlas.findRegion("social_window_coad1");
            AbstractButton btn = new AbstractButton(rootStage, region) {
                @Override
                public void init() {
                    super.init();
                    shadow.setVisible(false);
                }

                @Override
                public void onClick() {
                    // input only passes the text to sendRequest through runGameThread, so the
                    // checks and dialogs run on the game thread. A cancelled prompt is just logged
                    // and sends nothing.
                    Input.TextInputListener listener = new Input.TextInputListener() {
                        @Override
                        public void input(final String text) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendRequest(text);
                                }
                            });
                        }

                        @Override
                        public void canceled() {
                            Logger.debug("code cancel");
                        }
                    };
                    String title = LocalizeHolder.INSTANCE.getText("s_request_text8", "");
                    // Opens the platform text prompt with a localized title, an empty default text
                    // and an empty hint.
                    Gdx.input.getTextInput(listener, title, "", "");
                }
            };
            btn.setScale(btn.getScaleX() * 1.2f);
            g.addActor(btn);
            PositionUtil.setCenter(btn, 0f, 50f);
        }
        //text-label
        {
            final TextObject object = new TextObject(rootStage, 1024, 128);
            autoDisposables.add(object);
            object.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("s_request_text5");
            object.setText(text, FONTSIZE_S, 0, Color.WHITE, -1);
            g.addActor(object);
            PositionUtil.setCenter(object, 0f, -30f);
        }

        // Closes only this scene; the button is scaled to 79% and pinned 5 units inside the
        // top-right corner.
        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                SocialFriendRequestScene.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        contentLayer.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, -5f, -5f);
    }

    @Override
    protected void dispose() {
    }

    private void sendRequest(String code) {
        this.needResetCount = false;
        // Only the length is checked locally. For example, "AB12C" has 5 characters, so the
        // s_request_text18/19 dialog appears and nothing is sent. Six characters of any kind pass
        // on to the server.
        if (code.length() != 6) {
            String title = LocalizeHolder.INSTANCE.getText("s_request_text18", "");
            String content = LocalizeHolder.INSTANCE.getText("s_request_text19", "");
            showDialog(title, content, null);
        } else {
            if (SocialDataManager.isDateChanged(rootStage)) {
                //日付変わってたら新しくAPIのKICK!
                //メモ：既にAPIはチェックしてるので通信後にresetCountする
                this.needResetCount = true;
            } else {
                // The stored count is compared with the limit only when the day is unchanged. The
                // limit from settings is passed into the message, so a limit of 10 shows 10 in the
                // text.
                if (SocialDataManager.reachedMaxCount(rootStage)) {
                    int maxRequestPerDay = SettingHolder.INSTANCE.getSetting().friend_request_limit;
                    String title = LocalizeHolder.INSTANCE.getText("s_request_text20", "");
                    String content = LocalizeHolder.INSTANCE.getText("s_request_text3", maxRequestPerDay);
                    showDialog(title, content, null);
                    return;
                }
            }
            // The wait-mode loading layer stays up until a callback hides it, and onBack refuses
            // to leave the scene while it is visible.
            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            SocialDataManager.request(rootStage, code, new SocialDataManager.SocialCallback<FriendRequestRes>() {
                @Override
                public void onSuccess(FriendRequestRes response) {
                    // Both callbacks go back through runGameThread and act only after hideWaitTime
                    // finishes, so save data and dialogs are never touched while the wait layer is
                    // still showing.
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    if (needResetCount) {
                                        //日付変わってたらここでresetしてあげる＜savedata
                                        SocialDataManager.resetRequestCount(rootStage.gameData);
                                    }
                                    // The order matters when the day has changed: resetting and
                                    // then incrementing leaves the count at one. The last-send
                                    // time is then updated to match.
                                    SocialDataManager.incrementRequestCount(rootStage.gameData);
                                    SocialDataManager.updateLastSendRequest(rootStage.gameData);
                                    String content = LocalizeHolder.INSTANCE.getText("s_request_text2", "");
                                    // The success dialog has an empty title. Confirming it starts
                                    // fetch, which reloads the invite lists.
                                    showDialog("", content, new Runnable() {
                                        @Override
                                        public void run() {
                                            fetch();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int status, final FriendRequestRes res) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // A null body gets the generic network-error pair with no
                                    // follow-up action. Any returned body is mapped by its return
                                    // code, and confirming that dialog refetches the lists.
                                    if (res == null) {
                                        String title = LocalizeHolder.INSTANCE.getText("s_request_text30", "");
                                        String content = LocalizeHolder.INSTANCE.getText("w_network_error", "");
                                        showDialog(title, content, null);
                                    } else {
                                        Runnable onOk = new Runnable() {
                                            @Override
                                            public void run() {
                                                fetch();
                                            }
                                        };
                                        String[] texts = getErrorTexts(res);
                                        showDialog(texts[0], texts[1], onOk);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    // maps the server return code to a dialog title and message
    private String[] getErrorTexts(FriendRequestRes res) {
        String[] texts = new String[2];
        // Index 0 is the title and index 1 the body. Codes 11 and 12 pass res.maxFriends into the
        // body, and code 13 passes res.maxRequest. Code 14 reuses the same pair as the local
        // length check.
        switch (res.returnCode) {
            case 9:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text22", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text4", "");
                break;
            case 10:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text14", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text15", "");
                break;
            case 11:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text12", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text13", res.maxFriends);
                break;
            case 12:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text10", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text11", res.maxFriends);
                break;
            case 13:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text20", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text21", res.maxRequest);
                break;
            case 14:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text18", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text19", "");
                break;
            case 15:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text16", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("s_request_text17", "");
                break;
            // Any other code, for example 7, gets the same text30/w_network_error pair that a null
            // response gets.
            default:
                texts[0] = LocalizeHolder.INSTANCE.getText("s_request_text30", "");
                texts[1] = LocalizeHolder.INSTANCE.getText("w_network_error", "");
                break;
        }
        return texts;
    }

    /**
     * Wraps MessageDialog so callers pass only the texts and an optional follow-up. A null onOk
     * means confirming adds no action, and onBack is overridden with an empty body.
     */
    private void showDialog(String title, String content, final Runnable onOk) {
        MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
            @Override
            public void onOk() {
                if (onOk != null) {
                    onOk.run();
                }
            }

            @Override
            public void onBack() {
            }
        };
        dialog.showScene(this);
    }

    /**
     * Blocks the screen with the loading layer and asks SocialDataManager for the invite lists.
     * needRefresh is set only after a success, once the wait layer is hidden on the game thread. A
     * failure just hides the layer, and the response data is not read here in either case.
     */
    private void fetch() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        SocialDataManager.fetchLists(rootStage, new SocialDataManager.SocialCallback<InviteListRes>() {
            @Override
            public void onSuccess(InviteListRes response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                needRefresh = true;
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status, InviteListRes res) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onBack() {
        // Back is ignored while the loading layer is visible, so the scene stays open until the
        // pending request or fetch has hidden the layer.
        if (rootStage.loadingLayer.isVisible()) {
            //now waiting
            return;
        }
        super.onBack();
    }
}
