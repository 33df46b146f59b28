/*
 * Decides and shows the dialog for a single ticket-trade entry when the player picks it, and
 * carries out the trade from that dialog. dispatch checks in order whether the reward is an icon
 * the player already owns, then whether the roulette tickets cover the price, and shows a refusal,
 * a confirm or a not-enough-tickets dialog. The confirm dialog's button runs onTrade, which hands
 * the exchange to TicketTradeManager, lowers the shown ticket count, refreshes the item and opens
 * a BonusDialog whose row comes from createBonusItemRow. Every step reads the same entity, which
 * is taken from the item's model once in the constructor.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.entity.staticdata.TradeItem;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTicketTradeTabItems;

public class TicketTradeDialogDispatcher {
    private final RootStage rootStage;
    private final PurchaseScene parent;
    private final FarmScene farmScene;
    private final TicketTradeItem item;

    /**
     * Cached from item.model.entity at construction, so later changes to item.model are not seen
     * here.
     */
    private final PurchaseEntity entity;

    public TicketTradeDialogDispatcher(RootStage rootStage, PurchaseScene parent, FarmScene farmScene, TicketTradeItem item) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.farmScene = farmScene;
        this.item = item;
        this.entity = item.model.entity;
    }

    /**
     * The price is checked against the roulette ticket count only. An equal count is enough: a
     * price of 10 with 10 tickets gives true.
     */
    private boolean hasEnoughTickets() {
        //rouletteチケットを参照する
        return entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
    }

    /**
     * The owned-icon check runs first, so an icon the player already holds gets the refusal dialog
     * even when the tickets would cover it.
     */
    public void dispatch() {
        if (isAlreadyOwnedIconReward()) {//NOTE: アイコンを既に持っているときは交換不可のダイアログを出す
            createFailedMessageDialog(LocalizeHolder.INSTANCE.getText("trade_text19"), LocalizeHolder.INSTANCE.getText("trade_text20"))
                .showScene(parent);
        } else if (hasEnoughTickets()) {
            new CommonMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text3"), "", true) {
                @Override
                protected void init(Group parent) {
                    super.init(parent);
                    CloseButton closeButton = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            closeScene();
                        }
                    };
                    autoDisposables.add(closeButton);
                    // Shrinks the close button to 79% of whatever scale it already has, rather
                    // than setting a fixed scale.
                    closeButton.setScale(closeButton.getScaleX() * 0.79f);
                    closeButton.se = null;
                    window.addActor(closeButton);
                    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

                    //「交換する」ボタン
                    CommonButton ok = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // The trade runs before the dialog closes, and closeSe is cleared
                            // before closeScene, so this close happens with no closeSe set.
                            onTrade();
                            removeDialogCloseSe();
                            closeScene();

                            //ポップアップがクローズした後にバッジを更新
                            farmScene.mainStatus.refreshBadge();
                        }
                    };
                    autoDisposables.add(ok);
                    window.addActor(ok);
                    ok.setScale(0.66f);
                    PositionUtil.setAnchor(ok, Align.bottom, 0, 70);

                    TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
                    AtlasImage imageTicketIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
                    ok.imageGroup.addActor(imageTicketIcon);
                    PositionUtil.setCenter(imageTicketIcon, 0, 0);

                    TextObject okText = new TextObject(rootStage, 256, 64);
                    autoDisposables.add(okText);
                    okText.setFont(1);
                    okText.setText(LocalizeHolder.INSTANCE.getText("trade_text2"), 35, 0, Color.BLACK, -1);
                    ok.imageGroup.addActor(okText);
                    PositionUtil.setCenter(okText, 0, 0);

                    //交換後のアイテム
                    //icon
                    Actor bonusIcon = item.crerateImage();
                    // Scales the icon so its drawn height is 120 units whatever its source size.
                    // For example, a 60-high image gets scale 2.
                    bonusIcon.setScale(120f / bonusIcon.getHeight());
                    window.addActor(bonusIcon);
                    PositionUtil.setCenter(bonusIcon, 0, 20);
                }

                private void removeDialogCloseSe() {
                    closeSe = null;
                }

                // If the entity is neither a trade-item nor a trade-deco entity, this returns
                // early. Then no tickets are deducted, the item is not refreshed and no bonus
                // dialog is shown.
                private void onTrade() {
                    String bonusTitle = LocalizeHolder.INSTANCE.getText("trade_text8");
                    String bonusNote = LocalizeHolder.INSTANCE.getText("trade_text9", entity.getPrice());

                    //交換処理
                    if (entity instanceof PurchaseTicketTradeTabItems.TradeItemPurchaseEntity) {
                        TradeItem tradeItem = ((PurchaseTicketTradeTabItems.TradeItemPurchaseEntity) entity).getTradeItem();
                        TicketTradeManager.tradeToBonus(rootStage.gameData, TicketType.roulette, entity.getPrice(), tradeItem, bonusTitle, bonusNote);
                    } else if (entity instanceof PurchaseTicketTradeTabItems.TradeDecoPurchaseEntity) {
                        TradeDeco tradeDeco = ((PurchaseTicketTradeTabItems.TradeDecoPurchaseEntity) entity).getTradeDeco();
                        TicketTradeManager.tradeToBonus(rootStage.gameData, TicketType.roulette, entity.getPrice(), tradeDeco, bonusTitle, bonusNote);
                    } else {
                        return;
                    }

                    //交換チケット数を減らす
                    farmScene.mainStatus.ticketStatus.addTicket(TicketType.roulette, -entity.getPrice());

                    //表示を更新
                    item.refresh();

                    //交換完了ダイアログ
                    new BonusDialog(rootStage, createBonusItemRow(), farmScene, TicketTradeDialogDispatcher.this.parent.canShowGotoInboxButton) {
                        @Override
                        protected void init(Group parent) {
                            super.init(parent);
                            //タイトル
                            title.setText(LocalizeHolder.INSTANCE.getText("trade_text5"), 34, 0, Color.BLACK, -1);

                            //ラベル
                            label.setText(LocalizeHolder.INSTANCE.getText("trade_text6"), 24, 0, Color.BLACK, 130);

                            //アイテムアイコン変更
                            iconImage.setScale(120f / iconImage.getHeight());
                            countLabel.moveBy(0F, -15F);
                        }
                    }.showScene(TicketTradeDialogDispatcher.this.parent);
                }
            }.showScene(parent);
        } else {
            createFailedMessageDialog(LocalizeHolder.INSTANCE.getText("trade_text7"), LocalizeHolder.INSTANCE.getText("trade_text13"))
                .showScene(parent);
        }
    }

    /**
     * Builds a one-row array describing the traded reward. Every value is read from entity at the
     * time it is asked for.
     */
    private Array<BonusItemRow> createBonusItemRow() {
        return Array.with(new BonusItemRow() {
            @Override
            public Actor getIconImage(RootStage rootStage) {
                return item.crerateImage();
            }

            @Override
            public int getId() {
                return Integer.valueOf(entity.getProductId());
            }

            @Override
            public int getInfoRewardTypeId() {
                // HOME, HOME_BG, DECO and ICON rewards report their product id. ITEM and any other
                // material fall through to 0.
                switch (entity.getTradeType().material) {
                case HOME:
                case HOME_BG:
                case DECO:
                case ICON:
                    return Integer.valueOf(entity.getProductId());
                }
                return 0;
            }

            @Override
            public int getInfoRewardType() {
                // Maps each material to its reward type code. Any material not listed here gives
                // 0.
                switch (entity.getTradeType().material) {
                case HOME:
                    return 13;
                case HOME_BG:
                    return 14;
                case DECO:
                    return 6;
                case ICON:
                    return 16;
                case ITEM:
                    return 5;
                }
                return 0;
            }

            @Override
            public int getRewardCount() {
                return entity.getAmount();
            }

            // Same text keys and price argument as the title and note built in onTrade, so both
            // paths show matching wording.
            @Override
            public String getBonusTitle() {
                return LocalizeHolder.INSTANCE.getText("trade_text8");
            }

            @Override
            public String getBonusNote() {
                return LocalizeHolder.INSTANCE.getText("trade_text9", entity.getPrice());
            }
        });
    }

    /**
     * Builds the refusal dialog used both for an already-owned icon and for too few tickets. It
     * adds the same scaled top-right close button as the confirm dialog, and its onOk does
     * nothing.
     */
    private MessageDialog createFailedMessageDialog(String title, String text) {
        return new MessageDialog(rootStage, title, text, true) {
            @Override
            protected void init(Group parent) {
                super.init(parent);
                CloseButton closeButton = new CloseButton(rootStage) {
                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                autoDisposables.add(closeButton);
                closeButton.setScale(closeButton.getScaleX() * 0.79f);
                closeButton.se = null;
                window.addActor(closeButton);
                PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
            }

            @Override
            protected void showContent(String contentText) {
                // Replaces the base content with a fresh TextObject. The text starts fully
                // transparent and fades in over 0.3 seconds.
                content = new TextObject(rootStage, 1024, 256);
                content.setFont(1);
                content.setText(contentText, 26, 0, Color.BLACK, 510);
                autoDisposables.add(content);
                content.getColor().a = 0f;
                window.addActor(content);
                PositionUtil.setAnchor(content, Align.center, 0, 40);
                content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
            }

            @Override
            public void onOk() {
            }
        };
    }

    /**
     * Only ICON rewards are checked against the profile and inbox. Every other material returns
     * false without that lookup.
     */
    private boolean isAlreadyOwnedIconReward() {
        if (entity.getTradeType().material != TicketTradeType.Material.ICON) {
            return false;
        }

        int productId = Integer.valueOf(entity.getProductId());
        return ProfileManager.hasIconWithInbox(rootStage.gameData, productId);
    }
}
