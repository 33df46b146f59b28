/*
 * Runs the popups a player sees on entering the farm one after another, where each step either
 * schedules a dialog or scene on the farm scene or passes straight on to the next step.
 * autoDisplay wraps ten step methods in Processor objects and links each one to the one after it.
 * A step hands control on by running its Runnable argument, mostly from an overridden closeScene
 * or from a callback given to the scene it shows. Because the next step starts only when the
 * current popup closes, at most one popup from this chain is open at a time, and the order of the
 * array sets the priority. Most popups are queued through addAction(Actions.run(...)), so they
 * open on a later act of the farm scene rather than during the call. The last step starts periodic
 * quest and award checks and ends the chain through the caller's onFinish.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.loginbonus.LoginBonusManager;
import com.quatera.moo.scene.loginbonus.StartDashLoginBonusManager;
import com.quatera.moo.scene.loginbonus.StartDashLoginBonusScene;
import com.quatera.moo.scene.news.logic.NewsManager;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.purchase.PurchaseBonusDialog;
import com.quatera.moo.scene.purchase.SaleDialog;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketUrgeExchangeDialog;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.LimitedPackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageAnnounceDialog;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.reminder.NotificationReminderDialog;
import com.quatera.moo.scene.reminder.NotificationReminderLogic;

import java.util.TimeZone;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class AutomaticDisplayManager {

    /**
     * The caller's onFinish is reached only after every step has run and the final step's own
     * popup, if any, has closed. It is passed to group4 directly rather than through a next link.
     */
    public static void autoDisplay(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        final Processor[] processors = new Processor[]{
                new Processor() {
                    @Override
                    public void run() {
                        group1_1(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group1_2(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group1_3(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group2(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group3(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group3_2(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group3_3(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group3_4(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group3_5(rootStage, farmScene, next);
                    }
                },
                new Processor() {
                    @Override
                    public void run() {
                        group4(rootStage, farmScene, onFinish);
                    }
                },
        };

        // Links each processor to its successor, working from the back: with ten entries, i runs
        // from 9 down to 1, so processors[8].next becomes processors[9] and so on down to
        // processors[0].next = processors[1]. processors[9] keeps the default no-op next because
        // it calls onFinish instead. The start index must stay equal to the array length minus
        // one.
        for (int i = 9; i > 0; i--) {
            processors[i - 1].next = processors[i];
        }
        // Only the first step is started here; every later step runs from its predecessor's
        // completion.
        processors[0].run();
    }

    /**
     * One link in the chain: each anonymous subclass's run performs its step and passes next as
     * the continuation, and autoDisplay overwrites next for all but the last entry.
     */
    private static abstract class Processor implements Runnable {
        /**
         * Default continuation, so a processor that is never linked ends quietly instead of
         * reading a null next.
         */
        protected Runnable next = new Runnable() {
            @Override
            public void run() { // last element
                // do nothing
            }
        };
    }

    /**
     * Shows at most one of two purchase dialogs. The sale dialog wins when both would qualify, and
     * the purchase bonus dialog also needs at least one entry in sessionData.priceStrings. Either
     * way onFinish runs from the dialog's closeScene, and when neither dialog qualifies it runs at
     * once.
     */
    private static void group1_1(final RootStage rootStage, final FarmScene scene, final Runnable onFinish) {
        Logger.debug("show group1_1");

        // now is read once, so the same time is used for the display check and for the last-shown
        // timestamp written later.
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();

        if (SaleManager.shouldShowSaleDialogInFarm(rootStage.gameData, now, timeZone)) {
            // SPセール / 開催中のセールをお知らせ
            scene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The last-shown time is recorded when the dialog actually opens inside the
                    // queued action, not at the moment the check passes.
                    SaleManager.updateLastShowDialogInFarm(rootStage.gameData, now);

                    new SaleDialog(rootStage) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (rootStage.gameData.sessionData.priceStrings.size > 0 &&
                PurchaseBonusManager.shouldShowPurchaseBonusDialogInFarm(rootStage.gameData, now, rootStage.environment.getTimeZone())) {
            scene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    PurchaseBonusManager.updateLastShowDialogInFarm(rootStage.gameData, now);

                    new PurchaseBonusDialog(rootStage) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Picks the announcement from the type checkAnnouncing returns. welcome gets the welcome
     * package dialog, and limited1 and limited2 share the limited package dialog. Any other value
     * shows nothing and continues at once.
     */
    private static void group1_2(final RootStage rootStage, final FarmScene scene, final Runnable onFinish) {
        Logger.debug("show group1_2");

        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();

        final SceneObject dialog;
        final IapManager iapManager = rootStage.environment.getIapManager();
        WelcomePackageManager.Type type = WelcomePackageManager.checkAnnouncing(rootStage.gameData, iapManager, timeZone, now);
        switch (type) {
            case welcome:
                dialog = new WelcomePackageAnnounceDialog(rootStage, scene) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        onFinish.run();
                    }
                };
                break;
            case limited1:
            case limited2:
                // type is handed to the dialog so the one class serves both limited cases.
                dialog = new LimitedPackageAnnounceDialog(rootStage, scene, type) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        onFinish.run();
                    }
                };
                break;
            default:
                dialog = null;
                break;
        }

        // The dialog object is built immediately, but it is only queued for display on the farm
        // scene's next action run.
        if (dialog != null) {
            scene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    dialog.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Announces limited-time packages only once tutorial progress has reached 100 and at least one
     * package qualifies; otherwise the chain moves on at once.
     */
    private static void group1_3(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group1_3");

        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        final Array pakcages;

        //限定パッケージの表示判定
        pakcages = WelcomePackageManager.getLimitedTimePackagesThatShouldAnnounce(rootStage.gameData, timeZone, now, rootStage.getEnvironment().getIapManager());

        if (rootStage.gameData.coreData.tutorial_progress >= 100 && pakcages.size > 0) {
            // LimitedTimePackagesScene receives onFinish itself, so continuing the chain is left
            // to that scene.
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    //限定パッケージの表示
                    new LimitedTimePackagesScene(rootStage, farmScene, pakcages, onFinish).showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Shows at most one event popup, checked in this order. First comes the ranking event when the
     * session flag is set, then the regular event when it is enabled and not yet displayed. After
     * that come the groke event and finally the limited scene for roulettes.
     */
    private static void group2(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group2");

        final long now = System.currentTimeMillis();
        if (rootStage.gameData.sessionData.isRankingEventPopup) {
            // ランキング
            final RankingEventManager.RankingEventStatus status = RankingEventManager.getEventStatus(rootStage.gameData, now);
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new RankingEventScene(rootStage, farmScene, status) {
                        @Override
                        public void onCloseAnimation() {
                            // Turning off useAnimation before calling super makes the close run
                            // without animation.
                            useAnimation = false;
                            super.onCloseAnimation();
                        }

                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (EventManager.isEventEnabled(rootStage.gameData, now)
                && !EventManager.isEventDisplayed(rootStage.gameData)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new EventScene(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (GrokeEventManager.isUnlockedGrokeEvent(rootStage.gameData) &&
                (rootStage.gameData.sessionData.shouldShowGrokeEvent
                        // The results show at start until their tab has been shown.
                        || GrokeEventManager.calcGrokeEventStatus(GrokeEventDataManager.getGrokeEvent(rootStage.gameData)) == GrokeEventStatus.RESULT
                        && !rootStage.gameData.userData.groke_event_data.has_shown_result)) {
            // グロケ スペシャルアイテム
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Reached when the groke event is unlocked and either the session asks for it,
                    // or the event is in its RESULT state with the result not yet shown. && binds
                    // tighter than ||, so the RESULT test and has_shown_result form one
                    // alternative.
                    new GrokeEventScene(rootStage, farmScene) {

                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (100 <= UserDataManager.getStoryProgress(rootStage.gameData, 6) &&
                !RouletteManager.isAllRoulettesDisplayed(rootStage.gameData)) {
            // Reached when the story progress returned for 6 is at least 100 and not every
            // roulette has been displayed.
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    showLimitedScene(farmScene, onFinish);
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Saves before opening the limited scene. A wait-mode loading layer without tips covers the
     * screen while sendSaveData runs, and both outcomes come back through runGameThread so the UI
     * is only touched on the game thread. On success the loading layer hides and then the limited
     * scene opens. On failure the loading layer hides and onFinish runs, so the chain goes on
     * without the limited scene.
     */
    private static void showLimitedScene(final FarmScene farmScene, final Runnable onFinish) {
        farmScene.rootStage.loadingLayer.showAndInitWaitMode();
        farmScene.rootStage.loadingLayer.showNoTips();
        farmScene.rootStage.saveDataManager.sendSaveData(farmScene.rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                farmScene.rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // The farm scene is hidden once the limited scene has fully shown
                                // and made visible again when the close begins. These overrides
                                // replace the default animation callbacks without calling super.
                                final LimitedScene limitedScene = new LimitedScene(farmScene.rootStage, farmScene) {
                                    @Override
                                    public void onCloseAnimation() {
                                        farmScene.setVisible(true);
                                    }

                                    @Override
                                    public void onShowAnimationComplete() {
                                        farmScene.setVisible(false);
                                    }

                                    @Override
                                    public void closeScene() {
                                        super.closeScene();
                                        onFinish.run();
                                    }
                                };
                                // Set before showQueue so the scene opens without its animation.
                                limitedScene.useAnimation = false;
                                limitedScene.showQueue();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                farmScene.rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The hide callback is onFinish itself, so the next step starts once the
                        // loading layer is gone.
                        farmScene.rootStage.loadingLayer.hideWaitTime(onFinish);
                    }
                });
            }
        });
    }

    private static void group3(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3");
        // The news check receives onFinish and decides for itself when to continue.
        NewsManager.checkNews(rootStage, farmScene, onFinish);
    }

    private static void group3_2(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3_2");
        // The start-dash login bonus is checked before the regular one, and its scene is given
        // onFinish to continue the chain.
        if (StartDashLoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new StartDashLoginBonusScene(rootStage, farmScene, onFinish).showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    private static void group3_3(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3_3");
        // The regular login bonus runs after the start-dash one, and showLoginBonusesScene
        // receives onFinish.
        if (LoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    LoginBonusManager.showLoginBonusesScene(rootStage, farmScene, onFinish);
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Reports expired SP tickets, but only those the player still holds in the warehouse. When
     * none are held, the step is skipped.
     */
    private static void group3_4(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3_4");
        Array<SPTicketModel> expiredTickets = SPTicketManager.getExpiredSPTickets(rootStage.gameData.sessionData);
        final Array<SPTicketModel> expires = selectHavingSPTicket(rootStage, expiredTickets); // 持っているSPチケットのみ抜き出す
        if (expires.size > 0) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new SPTicketExpiredScene(rootStage, farmScene, expires, onFinish).showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }


    private static void group3_5(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3_5");
        // The urge dialog is given the first enabled ticket, whichever ticket made the alert check
        // pass.
        final Array<SPTicketModel> spTickets = SPTicketManager.getEnabledSPTickets(rootStage.gameData.sessionData);
        if (shouldSPTicketExchangeAlert(rootStage, spTickets)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    SPTicketModel spTicket = spTickets.first();
                    new SPTicketUrgeExchangeDialog(rootStage, farmScene, spTicket, onFinish).showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * True only when the list is non-empty, its first ticket wants an alert at the current time,
     * and the player holds a ticket. That means either the first ticket's item is in the
     * warehouse, or any listed ticket's item is in the mailbox. Example: the first ticket is
     * alerting, its warehouse count is 0, and the mailbox holds the second ticket's itemId, so the
     * result is true.
     */
    private static boolean shouldSPTicketExchangeAlert(RootStage rootStage, Array<SPTicketModel> spTickets) {
        // This check also guards the first() calls below, which would throw on an empty Array.
        if (spTickets.size == 0) return false;
        final long currentTimeMillis = System.currentTimeMillis();
        if (!spTickets.first().shouldAlert(currentTimeMillis)) return false;
        // チケットを持っているか?
        GameData gameData = rootStage.gameData;
        // Only the first ticket is looked up in the warehouse; the mailbox loop below covers every
        // ticket in the list.
        if (WarehouseManager.getWarehouse(gameData, spTickets.first().itemId) > 0) {
            return true;
        }
        IntArray mailboxSpTicket = SPTicketManager.findSPTicketInMailbox(gameData);
        for (SPTicketModel model : spTickets) {
            if (mailboxSpTicket.contains(model.itemId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps, in input order, the tickets whose warehouse count is above zero, so a count of zero
     * or less drops the ticket. The result is a new Array and the input is left unchanged.
     */
    private static Array<SPTicketModel> selectHavingSPTicket(RootStage rootStage, Array<SPTicketModel> tickets) {
        Array<SPTicketModel> models = new Array<>();
        for (SPTicketModel expire : tickets) {
            int i = WarehouseManager.getWarehouse(rootStage.gameData, expire.itemId);
            if (i <= 0) {
                continue;
            }
            models.add(expire);
        }
        return models;
    }

    /**
     * Final step: it starts the level-up check and a repeating quest and award check, then
     * refreshes party data. After that it either shows the first party window, scrolls toward the
     * boss, shows a notification reminder, or finishes directly.
     */
    private static void group4(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group4");
        farmScene.addAction(farmScene.mainStatus.checkLvUpAction());
        // Runs checkQuestClear and checkAwardClear and then waits one second, repeating for as
        // long as the farm scene keeps its actions. This loop is added before any popup, whichever
        // branch follows.
        farmScene.addAction(forever(sequence(run(new Runnable() {
            @Override
            public void run() {
                farmScene.checkQuestClear();
                farmScene.checkAwardClear();
            }
        }), delay(1))));

        // Party data is refreshed before displayedFirstTime is read, so that check sees the
        // updated data.
        PartyManager.updatePartyDataIfNecessary(rootStage.gameData, rootStage.environment.getTimeZone());
        final boolean isDisplayedFirstTimeParty = PartyManager.displayedFirstTime(rootStage.gameData);

        if (isDisplayedFirstTimeParty) {
            farmScene.addAction(sequence(
                    run(new Runnable() {
                        @Override
                        public void run() {
                            // This flag is read when the action runs, not when it is queued. If
                            // the party component is in use, the window is skipped and the chain
                            // ends.
                            if (rootStage.gameData.sessionData.isUsingPartyCompornent) {
                                onFinish.run();
                                return;
                            }
                            farmScene.scrollTo(66, 59, 5);
                            new PartyWindowScene(rootStage, farmScene, PartyWindowScene.Mode.FIRST) {
                                @Override
                                public void closeScene() {
                                    super.closeScene();
                                    onFinish.run();
                                }
                            }.showQueue();
                        }
                    })));
        } else {
            // With the boss in its COMPLETE state the view is scrolled and onFinish runs right
            // after scrollTo returns, without any popup.
            if (farmScene.farmLayer.bossObject.getState() == BossObject.DisplayType.COMPLETE) {
                farmScene.scrollTo(72, 60, 2);
                onFinish.run();
            } else {
                if (NotificationReminderLogic.shouldRemindAfterUpdate(rootStage.gameData, rootStage.environment)) {
                    // Unlike the other dialogs, this one is shown directly rather than through an
                    // action, and it continues the chain from dispose instead of closeScene.
                    new NotificationReminderDialog(rootStage) {
                        @Override
                        public void dispose() {
                            super.dispose();
                            onFinish.run();
                        }
                    }.showQueue();
                } else {
                    onFinish.run();
                }
            }
        }
    }

}
