/*
 * Shows the player's saved farm layouts as a horizontally scrolling row of frames, and lets the
 * player unlock, save, rename, load or delete each frame. showScene first makes sure the manager
 * has layout save data, fetching it behind the loading layer if needed, before handing over to the
 * base showScene; init builds nothing once that fetch has failed. Each frame component is an
 * anonymous subclass that sends its button events back to this scene, which calls the generic
 * layout save data manager. Network operations sit between showAndInitWaitMode and hideWaitTime:
 * success refreshes the frame, failure shows a network error dialog that also closes the scene.
 */
package com.quatera.moo.scene.savelayout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.savelayout.dialog.CouldNotLoadAllDecoDialog;
import com.quatera.moo.scene.savelayout.dialog.DeleteLayoutSaveConfirmationDialog;
import com.quatera.moo.scene.savelayout.dialog.HatakeAlertDialog;
import com.quatera.moo.scene.savelayout.dialog.LoadLayoutConfirmationDialog;
import com.quatera.moo.scene.savelayout.dialog.UnlockFrameDialog;

/**
 * T1 is the manager that stores, fetches and applies layouts of type T2; every frame component is
 * typed with the same pair, so callbacks can hand T2 values back to that manager.
 */
public class SaveLayoutScene<T1 extends LayoutSaveDataManager<T2>, T2 extends LayoutSaveDataManager.LayoutSaveData> extends SceneObject {
    final FarmScene farmScene;
    final T1 layoutSaveDataManager;
    /**
     * Passed to saveCurrentLayout as the image stored with a new save, and disposed in dispose
     * even when the fetch failed.
     */
    final Pixmap pixmap;
    /**
     * Holds one component per frame id from initSavedLayoutImages; getFrameComponent searches it
     * by id.
     */
    private final ObjectSet<LayoutFrameComponent<T1, T2>> frameComponents;
    TextureAtlas shopAtlas;

    private ScrollPaneH layoutFramesScroll;
    /**
     * Set only in the failed-fetch branch of showScene; init and dispose both read it to skip
     * atlas loading and unloading.
     */
    private boolean failedToFetchLayoutData;

    public SaveLayoutScene(RootStage rootStage, FarmScene farmScene, T1 layoutSaveDataManager, Pixmap pixmap) {
        super(rootStage);
        this.farmScene = farmScene;
        this.layoutSaveDataManager = layoutSaveDataManager;
        this.pixmap = pixmap;
        this.frameComponents = new ObjectSet<>();
    }

    @Override
    protected void init(Group parent) {
        // After a failed fetch nothing is built and no atlas is loaded, which matches dispose
        // skipping the unload.
        if (this.failedToFetchLayoutData) {
            return;
        }
        // finishLoading blocks until the queued atlases are loaded, so the get call below returns
        // at once; initFooter needs shopAtlas and must run after this.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SAVE_LAYOUT);
        this.rootStage.assetManager.finishLoading();
        this.shopAtlas = this.rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        // Actors are added in this order, so the background lies below everything, and the scroll
        // arrows (added in initSavedLayoutImages) lie above the scroll pane.
        this.initBackground();
        this.initHeader();
        this.initFooter();
        this.initSavedLayoutImages();
        this.initHelpButton();
        this.initCloseButton();
    }

    private void initBackground() {
        CommonBackground background = new CommonBackground(this.rootStage, CommonBackground.Type.SAVE_LAYOUT);
        this.autoDisposables.add(background);
        this.contentLayer.addActor(background);
        PositionUtil.setCenter(background, 0, 0);
    }

    private void initHeader() {
        TextObject header = new TextObject(rootStage, 512, 64);
        autoDisposables.add(header);
        header.setFont(1);
        header.setText(LocalizeHolder.INSTANCE.getText("deco_layout1"), 29, 0, Color.WHITE, -1);
        contentLayer.addActor(header);
        PositionUtil.setAnchor(header, Align.top, 0, 0);
    }

    private void initFooter() {
        WavyBorderObject footer = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        this.contentLayer.addActor(footer);

        AtlasImage leftChara = new AtlasImage(this.shopAtlas.findRegion("shop_illust_chara1"));
        // Scales the left character to 5/8 (0.625) of its current scale and the right one to 21/32
        // (0.65625).
        leftChara.setScale(leftChara.getScaleX() * 5f / 8f);
        this.contentLayer.addActor(leftChara);
        PositionUtil.setAnchor(leftChara, Align.bottomLeft, 0, 0);

        AtlasImage rightChara = new AtlasImage(this.shopAtlas.findRegion("shop_illust_chara2"));
        rightChara.setScale(rightChara.getScaleX() * 21f / 32f);
        this.contentLayer.addActor(rightChara);
        PositionUtil.setAnchor(rightChara, Align.bottomRight, 0, 0);
    }

    private void initSavedLayoutImages() {
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        horizontalGroup.space(25);
        horizontalGroup.padLeft(50);
        horizontalGroup.padRight(50);

        Group contentGroup = new Group();
        contentGroup.addActor(horizontalGroup);
        this.layoutFramesScroll = new ScrollPaneH(rootStage, contentGroup);
        // Full stage width and 200 less than the stage height; with a stage height of 640 the pane
        // would be 440 high.
        this.layoutFramesScroll.setSize(this.rootStage.getWidth(), this.rootStage.getHeight() - 200);
        this.contentLayer.addActor(this.layoutFramesScroll);
        PositionUtil.setCenter(this.layoutFramesScroll, 0, 0);

        // Each frame id gets one component, which goes into the lookup set, the visible row, and
        // autoDisposables so it is disposed with the scene.
        int[] frameIds = this.layoutSaveDataManager.getAllFrameIds(this.rootStage.gameData).toArray();
        for (int frameId : frameIds) {
            LayoutFrameComponent<T1, T2> layoutFrameComponent = this.createLayoutFrameComponent(frameId);
            this.frameComponents.add(layoutFrameComponent);
            horizontalGroup.addActor(layoutFrameComponent);
            this.autoDisposables.add(layoutFrameComponent);
        }

        // pack sizes the row to its children plus 50 padding on each side and 25 between frames;
        // contentGroup copies that size so the scroll pane knows how far it can scroll.
        horizontalGroup.pack();
        contentGroup.setSize(horizontalGroup.getWidth(), horizontalGroup.getHeight());
        float groupHeight = this.layoutFramesScroll.getHeight() - 10;
        // shrink the frames so that they fit into the scroll pane's height
        if (contentGroup.getHeight() > groupHeight) {
            // Example: content 500 high in a 440 pane gives groupHeight 430 and scale 0.86; width
            // and height are reduced along with the scale so the scroll extent matches the drawn
            // size. Content that already fits is never enlarged.
            float scale = groupHeight / contentGroup.getHeight();
            contentGroup.setWidth(contentGroup.getWidth() * scale);
            contentGroup.setHeight(contentGroup.getHeight() * scale);
            contentGroup.setScale(scale);
        }
        // Centres the row vertically; with a pane of 440 and content of 430 the offset is (440 -
        // 430) / 2 = 5.
        PositionUtil.setAnchor(horizontalGroup, Align.bottomLeft, 0,
                (this.layoutFramesScroll.getHeight() - contentGroup.getHeight()) / 2);
        // The arrows go on contentLayer, not inside the scrolled content, so they stay put while
        // the row scrolls. Index 0 is anchored left and index 1 right, each moved inward by the
        // sensor housing offset.
        AtlasImage[] atlasImageArrows = this.layoutFramesScroll.getAtlasImageArrows();
        this.contentLayer.addActor(atlasImageArrows[0]);
        this.contentLayer.addActor(atlasImageArrows[1]);
        float x = PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(atlasImageArrows[0], Align.left, 8 + x, 0);
        PositionUtil.setAnchor(atlasImageArrows[1], Align.right, -8 - x, 0);
    }

    private LayoutFrameComponent<T1, T2> createLayoutFrameComponent(int frameId) {
        // The load callback passes only the frame id; the other callbacks pass the component
        // itself so it can be refreshed afterwards.
        return new LayoutFrameComponent<T1, T2>(
                this.rootStage, frameId, this.layoutSaveDataManager) {
            @Override
            protected void onUnlockButtonClicked() {
                SaveLayoutScene.this.showUnlockConfirmationDialog(this);
            }

            @Override
            protected void onSaveButtonClicked() {
                SaveLayoutScene.this.saveCurrentLayout(this);
            }

            @Override
            protected void onInputNewLayoutName(String newName) {
                SaveLayoutScene.this.renameLayoutSaveData(this, newName);
            }

            @Override
            protected void onLoadButtonClicked() {
                SaveLayoutScene.this.showLoadLayoutConfirmationDialog(frameId);
            }

            @Override
            protected void onDeleteButtonClicked() {
                SaveLayoutScene.this.showDeleteLayoutSaveDialog(this);
            }
        };
    }

    void showUnlockConfirmationDialog(LayoutFrameComponent<T1, T2> frameComponent) {
        int frameId = frameComponent.frameId;
        boolean isUnlocked = this.layoutSaveDataManager.getUnlockedFrameIds(this.rootStage.gameData).contains(frameId);
        // A frame that is already unlocked opens no dialog, so a second tap cannot charge the
        // player again.
        if (isUnlocked) {
            return;
        }

        UnlockFrameDialog unlockDialog = new UnlockFrameDialog(
                this.rootStage, this.layoutSaveDataManager.getUnlockDiaCost()) {
            @Override
            protected void onClickOK() {
                // Example: a cost of 100 with 30 ruby gives 70 missing, and the short-ruby dialog
                // opens with 70. Any value of zero or less means the player can pay.
                int missingRuby = SaveLayoutScene.this.layoutSaveDataManager.getUnlockDiaCost()
                        - SaveLayoutScene.this.rootStage.gameData.coreData.ruby;
                if (missingRuby > 0) {
                    UnlockFrameDialog me = this;
                    ShortRubyDialog shortRubyDialog = new ShortRubyDialog(SaveLayoutScene.this.rootStage, SaveLayoutScene.this.farmScene, missingRuby) {
                        // Closing the short-ruby dialog also closes the unlock dialog underneath
                        // it, through the captured me reference.
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            me.closeScene();
                        }
                    };
                    shortRubyDialog.button.setVisible(false);
                    shortRubyDialog.showScene(this);
                    return;
                }
                this.closeSe = null;
                this.closeScene();
                // Runs only after the dialog is closed, and only when the player has enough ruby.
                SaveLayoutScene.this.unlockFrame(frameComponent);
            }
        };
        unlockDialog.showScene(this);
    }

    void unlockFrame(LayoutFrameComponent<T1, T2> frameComponent) {
        int frameId = frameComponent.frameId;
        // The unlock is written into gameData before the save data is sent; the ruby deduction and
        // sound only happen in the success callback.
        this.layoutSaveDataManager.unlockFrame(this.rootStage.gameData, frameId);

        this.rootStage.loadingLayer.showAndInitWaitMode();
        this.rootStage.saveDataManager.sendSaveData(this.rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        int cost = SaveLayoutScene.this.layoutSaveDataManager.getUnlockDiaCost();
                        SaveLayoutScene.this.farmScene.mainStatus.addRuby(-cost);
                        SaveLayoutScene.this.rootStage.seManager.play("se/ruby.wav");
                        frameComponent.refresh();
                        LayoutFrameComponent<T1, T2> nextFrameComponent
                                = SaveLayoutScene.this.getFrameComponent(frameComponent.frameId + 1);
                        if (nextFrameComponent != null) {
                            nextFrameComponent.refresh();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        SaveLayoutScene.this.showNetworkErrorMessage();
                    }
                });
            }
        });
    }

    /**
     * Linear search of the set; returns null when no component has that id.
     */
    public LayoutFrameComponent<T1, T2> getFrameComponent(int frameId) {
        for (LayoutFrameComponent<T1, T2> frameComponent : this.frameComponents) {
            if (frameComponent.frameId == frameId) {
                return frameComponent;
            }
        }
        return null;
    }

    void saveCurrentLayout(LayoutFrameComponent<T1, T2> frameComponent) {
        this.rootStage.loadingLayer.showAndInitWaitMode();
        // Saves under the frame's default name with this scene's pixmap as the image; only that
        // frame is refreshed on success.
        this.layoutSaveDataManager.saveCurrentLayout(
                this.rootStage, frameComponent.frameId, frameComponent.getDefaultLayoutName(),
                this.pixmap, new LayoutSaveDataManager.Callback<T2>() {

                    @Override
                    public void onSuccess(T2 layoutSaveData) {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                frameComponent.refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                SaveLayoutScene.this.showNetworkErrorMessage();
                            }
                        });
                    }
                });
    }

    void renameLayoutSaveData(LayoutFrameComponent<T1, T2> frameComponent, String newLayoutName) {
        this.rootStage.loadingLayer.showAndInitWaitMode();
        // Success refreshes only the name label, not the rest of the frame.
        this.layoutSaveDataManager.renameLayoutSaveData(
                this.rootStage, frameComponent.frameId, newLayoutName,
                new LayoutSaveDataManager.Callback<Void>() {

                    @Override
                    public void onSuccess(Void response) {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                frameComponent.refreshLayoutName();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                SaveLayoutScene.this.showNetworkErrorMessage();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Flow: confirm, then an extra HatakeAlertDialog if crops are found on the field, then load;
     * each dialog is closed before the next step.
     */
    void showLoadLayoutConfirmationDialog(final int frameId) {
        LoadLayoutConfirmationDialog dialog = new LoadLayoutConfirmationDialog(this.rootStage) {
            @Override
            protected void onClickOK() {
                this.closeSe = null;
                this.closeScene();
                boolean isCropFoundOnField = SaveLayoutScene.this.layoutSaveDataManager.existsCropOnHatake(
                        this.rootStage.gameData);
                if (isCropFoundOnField) {
                    new HatakeAlertDialog(this.rootStage) {
                        @Override
                        protected void onClickOK() {
                            this.closeSe = null;
                            this.closeScene();
                            SaveLayoutScene.this.loadLayoutSaveData(frameId);
                        }
                    }.showScene(SaveLayoutScene.this);
                    return;
                }
                SaveLayoutScene.this.loadLayoutSaveData(frameId);
            }
        };
        dialog.showScene(this);
    }

    void loadLayoutSaveData(int frameId) {
        // Returns when the frame holds no save; the confirmation dialog has already closed by
        // then.
        LayoutSaveDataManager.LayoutSaveData layoutSaveData = this.layoutSaveDataManager.getLayoutSaveData(
                this.rootStage.gameData, frameId);
        if (layoutSaveData == null) {
            return;
        }
        // The cast to T2 is unchecked; the value comes from the same manager that produces T2
        // data.
        boolean isSucceeded = this.layoutSaveDataManager
                .loadLayoutSaveData(this.rootStage, this.farmScene, (T2) layoutSaveData);
        // The scene closes whether or not loading fully succeeded. The partial-failure dialog then
        // uses showQueue, because this scene is no longer shown to act as its parent.
        this.closeScene();
        if (isSucceeded) {
            return;
        }
        new CouldNotLoadAllDecoDialog(this.rootStage) {
            @Override
            protected void onClickOK() {
                this.closeSe = null;
                this.closeScene();
            }
        }.showQueue();
    }

    void showDeleteLayoutSaveDialog(LayoutFrameComponent<T1, T2> frameComponent) {
        // An empty frame opens no delete dialog.
        LayoutSaveDataManager.LayoutSaveData layoutSaveData = layoutSaveDataManager.getLayoutSaveData(
                this.rootStage.gameData, frameComponent.frameId);
        if (layoutSaveData == null) {
            return;
        }

        new DeleteLayoutSaveConfirmationDialog(this.rootStage) {
            @Override
            protected void onClickOK() {
                this.closeScene();
                SaveLayoutScene.this.deleteLayoutSaveData(frameComponent);
            }
        }.showScene(this);
    }

    void deleteLayoutSaveData(LayoutFrameComponent<T1, T2> frameComponent) {
        // Looked up again at confirm time; if the frame has no save by then, nothing is sent to
        // the server.
        LayoutSaveDataManager.LayoutSaveData layoutSaveData = this.layoutSaveDataManager.getLayoutSaveData(
                this.rootStage.gameData, frameComponent.frameId);
        if (layoutSaveData == null) {
            return;
        }

        this.rootStage.loadingLayer.showAndInitWaitMode();
        this.layoutSaveDataManager.deleteLayoutSaveData(
                this.rootStage, (T2) layoutSaveData, new LayoutSaveDataManager.Callback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                frameComponent.refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                SaveLayoutScene.this.showNetworkErrorMessage();
                            }
                        });
                    }
                });
    }

    /**
     * Closing this dialog closes the scene too, so every network failure handled in this file ends
     * the layout scene.
     */
    void showNetworkErrorMessage() {
        new NetworkErrorDialog(this.rootStage) {
            @Override
            public void closeScene() {
                super.closeScene();
                SaveLayoutScene.this.closeScene();
            }
        }.showScene(this);
    }

    private void initHelpButton() {
        // The help URL depends on the OS and on gameData; the button is scaled to 0.79 and
        // anchored 165 left of and 5 below the top-right corner.
        String url = this.layoutSaveDataManager.getHelpUrl(
                this.rootStage.environment.getOS(), this.rootStage.gameData);
        HelpInfoButton button = new HelpInfoButton(this.rootStage, this, url);
        button.setScale(button.getScaleX() * 0.79f);
        this.contentLayer.addActor(button);
        this.autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.topRight, -165f, -5f);
    }

    private void initCloseButton() {
        CloseButton button = new CloseButton(this.rootStage) {
            @Override
            public void onClick() {
                SaveLayoutScene.this.closeScene();
            }
        };
        button.setScale(button.getScaleX() * 0.79f);
        this.contentLayer.addActor(button);
        this.autoDisposables.add(button);
        // Corner offsets keep the close button clear of the rounded screen corners at the top
        // right.
        PositionUtil.setAnchor(button, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
    }


    @Override
    public void showScene(final Group parent) {
        // Fast path: data fetched earlier is reused and the scene shows at once.
        if (this.layoutSaveDataManager.hasAlreadyFetchedLayoutSaveDatas(this.rootStage.gameData)) {
            super.showScene(parent);
        } else {
            this.rootStage.loadingLayer.showAndInitWaitMode();
            this.layoutSaveDataManager
                    .fetchLayoutSaveDatas(this.rootStage, new LayoutSaveDataManager.Callback<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    SaveLayoutScene.super.showScene(parent);
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            SaveLayoutScene.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // Animation is turned off and the flag is set before
                                    // super.showScene, so init builds nothing. The empty scene is
                                    // then closed at once and a network error is shown on the
                                    // original parent.
                                    SaveLayoutScene.this.useAnimation = false;
                                    SaveLayoutScene.this.failedToFetchLayoutData = true;
                                    SaveLayoutScene.super.showScene(parent);
                                    SaveLayoutScene.this.closeScene();
                                    new NetworkErrorDialog(SaveLayoutScene.this.rootStage).showScene(parent);
                                }
                            });
                        }

                    });
        }
    }

    @Override
    protected void dispose() {
        // The pixmap is always disposed; the atlas set is unloaded only when init has loaded it,
        // that is when the fetch did not fail.
        this.pixmap.dispose();
        if (this.failedToFetchLayoutData) {
            return;
        }
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SAVE_LAYOUT);
    }
}
