/*
 * A full-screen scene lists coupon/inbox items the player has already received, loading them page
 * by page from InfoManager. It loads up to 200 entries. init builds the title, an initially
 * transparent scroll pane and a close button, then requests the first 20 entries. Scrolling past
 * the bottom requests the next 20. Server callbacks are moved onto the game thread, where each
 * batch is appended to histories and turned into one CouponHistoryComponent row. Two flags,
 * isFetchingHistory and fetchedAllHistories, gate further requests. Each row turns its history
 * record into an InfoData so that the item image and name come from the same helpers used for
 * regular inbox entries.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.coupon.model.CouponHistoryData;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.model.InfoModel;

import java.util.TimeZone;

/**
 * 受信箱履歴画面
 */
public class InboxReceiveHistoryScene extends SceneObject {

    /** 表示する履歴の最大数 */
    private static final int MAX_HISTORY_COUNT = 200;
    private ScrollPaneV scrollPaneV;
    VerticalGroup list;
    /**
     * Set while a request is in flight, so repeated scroll events near the bottom do not start
     * overlapping requests with the same offset.
     */
    boolean isFetchingHistory = false;
    /**
     * Once true it stays true for the scene's life; no further requests are made.
     */
    boolean fetchedAllHistories = false;
    /**
     * Every entry received so far, in arrival order; its size is both the next request offset and
     * the count checked against MAX_HISTORY_COUNT.
     */
    private final Array<CouponHistoryData> histories = new Array<>(CouponHistoryData.class);

    public InboxReceiveHistoryScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group groupRoot) {
        initTitle();
        initScroll();
        initCloseButton();
        // The first page is requested while the list is still invisible; it fades in only when at
        // least one entry arrives.
        fetchHistories(20);
    }

    private void initTitle() {
        TextObject headerText = new TextObject(rootStage, 512, 128);
        headerText.setFont(1);
        headerText.setColor(Color.WHITE);
        headerText.setText(LocalizeHolder.INSTANCE.getText("in_rh_text1"), 40f, 1, -1);
        contentLayer.addActor(headerText);
        autoDisposables.add(headerText);
        PositionUtil.setAnchor(headerText, Align.top, 0, -10);

        TextObject messageText = new TextObject(rootStage, 512, 128);
        messageText.setFont(1);
        messageText.setColor(Color.WHITE);
        messageText.setText(LocalizeHolder.INSTANCE.getText("in_rh_text2"), 22f, 1, -1);
        contentLayer.addActor(messageText);
        autoDisposables.add(messageText);
        PositionUtil.setAnchor(messageText, Align.top, 0, -85);
    }

    private void initScroll() {
        list = new VerticalGroup();
        scrollPaneV = new ScrollPaneV(rootStage, list) {
            @Override
            protected void visualScrollY(float scrollY) {
                super.visualScrollY(scrollY);
                // 下端にスクロールしたかを判定する
                if (isBottomTerminal(scrollY)) {
                    // Called on every visual scroll update; the guards in fetchHistories make the
                    // extra calls while a request is pending return at once.
                    fetchHistories(20);
                }
            }

            private boolean isBottomTerminal(float scrollY) {
                // For example, a list 1000 high in a pane 600 high gives terminal 400, so any
                // scrollY above 400, i.e. overscrolling past the last row, triggers a fetch.
                float terminal = list.getHeight() - getHeight(); // 下に表示対象なし
                return scrollY > terminal;
            }
        };
        // The top 120 units are left for the header and message texts anchored at -10 and -85.
        scrollPaneV.setSize(getWidth(), getHeight() - 120);
        contentLayer.addActor(scrollPaneV);
        PositionUtil.setAnchor(scrollPaneV, Align.bottom, -10, 10);
        // The pane starts fully transparent; addShownHistories fades it in with the first
        // non-empty batch, so an empty history never shows an empty frame.
        scrollPaneV.getColor().a = 0;
    }

    void fetchHistories(final int nextFetchSize) {
        if (fetchedAllHistories) {
            Logger.debug("すでに全件持ってきた:" + histories.size + "件");
            return;
        }
        if (isFetchingHistory) {
            Logger.debug("すでに受信箱履歴問い合わせ中");
            return;
        }
        // Caps the list at MAX_HISTORY_COUNT entries even if the server has more.
        if (histories.size >= MAX_HISTORY_COUNT) {
            Logger.debug("すでに表示する履歴最大数まで表示している:" + histories.size + "件");
            return;
        }
        // Trims the last page to the remaining room: with 190 entries held and 20 requested, only
        // 10 are asked for.
        final int fetchShowSize = Math.min(nextFetchSize, MAX_HISTORY_COUNT - histories.size);
        if (fetchShowSize <= 0) {
            return;
        }
        // The offset is captured before the async call, so the request continues from exactly the
        // entries already held.
        final int requestOffset = histories.size;
        isFetchingHistory = true;
        InfoManager.fetchInboxReceiveHistories(rootStage, requestOffset, fetchShowSize, new InfoManager.InboxHistoryCallback() {

            @Override
            public void onSuccess(final CouponHistoryData[] response) {
                // The callback may arrive off the render thread, so all actor and field changes
                // are posted to the game thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Entries are added before the end check, so finishFetchingAllHistories
                        // sees the final count when deciding whether to show the empty message.
                        addShownHistories(response);
                        isFetchingHistory = false;
                        // A short or null page is taken as the end of the data. The comparison is
                        // against the requested page size, not the trimmed one, so the trimmed
                        // request at 190 (10 of 20) also ends fetching.
                        if(response == null || response.length != nextFetchSize) {
                            finishFetchingAllHistories();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        new NetworkErrorDialog(rootStage).showScene(InboxReceiveHistoryScene.this);
                        // On failure fetchedAllHistories stays false and the offset is unchanged,
                        // so the next scroll to the bottom retries the same page.
                        isFetchingHistory = false;
                    }
                });
            }

        });
    }

    void addShownHistories(CouponHistoryData[] fetchedHistories) {
        if (fetchedHistories == null || fetchedHistories.length == 0) {
            return;
        }
        float listAlpha = scrollPaneV.getColor().a;
        // Only the first batch starts the fade; later batches find alpha already non-zero, or
        // rising, and skip it.
        if (listAlpha == 0) {
            scrollPaneV.addAction(Actions.fadeIn(0.2f));
        }
        histories.addAll(fetchedHistories);
        for (CouponHistoryData history : fetchedHistories) {
            CouponHistoryComponent component = new CouponHistoryComponent(rootStage, history);
            list.addActor(component);
            // Rows go into the scene's autoDisposables so they are released with the scene rather
            // than individually.
            autoDisposables.add(component);
        }
        // Laying out the group and then the pane updates the list height, which isBottomTerminal
        // uses for the next bottom check.
        list.layout();
        scrollPaneV.layout();
    }

    void finishFetchingAllHistories() {
        fetchedAllHistories = true;
        // The message appears only when the end is reached with nothing received at all, including
        // a null or empty first page.
        if (histories.size == 0) {
            TextObject noHistoryMessage = new TextObject(rootStage, 1024, 128);
            noHistoryMessage.setColor(Color.WHITE);
            noHistoryMessage.setFont(1);
            noHistoryMessage.setText(LocalizeHolder.INSTANCE.getText("in_rh_text4"), 30f, 0, 1024);
            contentLayer.addActor(noHistoryMessage);
            autoDisposables.add(noHistoryMessage);
            PositionUtil.setCenter(noHistoryMessage, 0, 0);
        }
    }

    private void initCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }

        };
        contentLayer.addActor(closeButton);
        closeButton.setScale(0.4f);
        // The offsets keep the button inside the corner inset that PositionUtil.IPhoneX reports.
        PositionUtil.setAnchor(closeButton, Align.topRight,
                -3 - PositionUtil.IPhoneX.getCornerOffsetX(), -3 - PositionUtil.IPhoneX.getCornerOffsetY());
    }

    @Override
    protected void dispose() {
    }

    /**
     * 受け取った履歴を表示するためのコンポーネント
     */
    private static class CouponHistoryComponent extends AbstractComponent {

        /**
         * The text and background actors this row creates, released in dispose; the item image is
         * not tracked here.
         */
        private final Array<Disposable> disposables = new Array<Disposable>();
        private final CouponHistoryData couponHistory;
        private final RootStage rootStage;

        public CouponHistoryComponent(RootStage rootStage, CouponHistoryData couponHistory) {
            this.rootStage = rootStage;
            this.couponHistory = couponHistory;
        }

        @Override
        public void init() {
            // Fixed row size; the child anchors below (item at -376, texts at 115, 330, 320 and
            // 680) are laid out within this 896 width.
            setSize(896, 72);
            initBackground();
            InfoData infoData = createDummyInfoDataFrom(couponHistory);
            // If parsing fails, the row shows only its background, with no image, name, texts or
            // date.
            if(infoData == null) return;
            initItemImage(infoData);
            initName(infoData);
            initTitle(infoData);
            initMessage(infoData);
            initReceivedDate();
        }

        /**
         * 履歴から表示用のInfoDataを生成する。解析に失敗した場合はnull
         */
        private InfoData createDummyInfoDataFrom(CouponHistoryData couponHistory) {
            try {
                InfoData infoData = new InfoData();
                infoData.rewardType = this.couponHistory.presentType;
                // presentId is parsed with Integer.valueOf, so a non-numeric id throws
                // NumberFormatException, which the catch turns into null.
                infoData.rewardId = Integer.valueOf(this.couponHistory.presentId);
                infoData.rewardCount = this.couponHistory.presentCount;
                infoData.title = couponHistory.title;
                infoData.note = couponHistory.message;
                return infoData;
            } catch (Exception e) {
                Logger.debug("受信箱履歴：受け取り済みアイテム情報の解析に失敗", e);
                return null;
            }
        }

        private void initBackground() {
            WavyRectObject bg = new WavyRectObject(rootStage);
            bg.setSize(getWidth(), getHeight());
            addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
            disposables.add(bg);
        }

        private void initItemImage(InfoData infoData) {
            InfoModelAdapter adaptedInfoData = new InfoModelAdapter(rootStage, null, infoData);
            Actor item = adaptedInfoData.createInfoDataItemImage();
            if (item != null) {
                addActor(item);
                PositionUtil.setCenter(item, -376, 0);
            }
        }

        private void initName(InfoData infoData) {
            String name = InfoModel.getName(infoData, rootStage.gameData.sessionData.lang);
            TextObject to = new TextObject(rootStage, 512, 64);
            to.setColor(Color.BLACK);
            to.setFont(1);
            // The name is drawn at size 28 with the count appended, then shrunk uniformly to fit
            // 190 units: a measured width of 250 gives scale 0.76.
            float width = to.setText(String.format("%s x%d", name, infoData.rewardCount), 28f, 4, Color.BLACK, -1)[0];
            if (width > 190) {
                to.setScale(190f / width);
            }
            to.setTouchable(Touchable.disabled);
            addActor(to);
            disposables.add(to);
            PositionUtil.setAnchor(to, Align.left, 115, 0);
        }

        private void initTitle(InfoData infoData) {
            TextObject to = new TextObject(rootStage, 512, 64);
            to.setColor(Color.BLACK);
            to.setFont(1);
            int size = 18;
            float width = to.setText(infoData.title, size, 4, Color.BLACK, -1)[0];
            // The title is re-rendered one font size smaller at a time until its measured width is
            // at most 340, starting from 18.
            while (width > 340) {
                width = to.setText(infoData.title, --size, 4, Color.BLACK, -1)[0];
            }
            to.setTouchable(Touchable.disabled);
            addActor(to);
            disposables.add(to);
            PositionUtil.setAnchor(to, Align.topLeft, 330, 12);
        }

        private void initMessage(InfoData infoData) {
            TextObject to = new TextObject(rootStage, 512, 64);
            to.setColor(Color.BLACK);
            to.setFont(1);
            int size = 14;
            float width = to.setText(infoData.note, size, 4, Color.BLACK, -1)[0];
            // Same shrink-to-fit as the title, starting from size 14, with a 350 limit.
            while (width > 350) {
                width = to.setText(infoData.note, --size, 4, Color.BLACK, -1)[0];
            }
            to.setTouchable(Touchable.disabled);
            addActor(to);
            disposables.add(to);
            PositionUtil.setAnchor(to, Align.topLeft, 320, -12);
        }

        private void initReceivedDate() {
            TextObject to = new TextObject(rootStage, 512, 128);
            to.setFont(1);
            to.setColor(Color.BLACK);
            TimeZone timezone = rootStage.environment.getTimeZone();
            // receivedAt is multiplied by 1000 (as a long, avoiding int overflow) to give the
            // millisecond value formatDateAsMilliSec takes, formatted in the device time zone
            // under a localized label.
            to.setText(LocalizeHolder.INSTANCE.getText("in_rh_text3") + "\n  " +
                    DatetimeUtils.formatDateAsMilliSec(
                            "yyyy/MM/dd HH:mm", timezone, couponHistory.receivedAt * 1000L), 18f, 4, -1);
            addActor(to);
            disposables.add(to);
            PositionUtil.setAnchor(to, Align.left, 680, 0);
        }

        @Override
        public void dispose() {
            super.dispose();
            // The parent components are disposed first, then each tracked text and background.
            for (Disposable obj : disposables) {
                obj.dispose();
            }
        }

    }/*ーーーーCouponHistoryComponentーーーー*/

}
