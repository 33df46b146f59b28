/*
 * Runs the start-of-game sequence once save data has loaded. onSuccess builds an ordered list of
 * asynchronous steps: a save-version check, a series of server fetches, asset validation with an
 * optional download, asset loading, a Home request, and finally the switch into FarmScene.
 * BeforeFarmTaskExecutor runs these steps one at a time, and each step starts only when the
 * previous one calls its next Runnable. A failing step calls showErrorDialog instead of next,
 * which halts the chain. Steps share state through rootStage.gameData, so later steps read what
 * earlier ones stored. A download runs as a nested chain whose onFinish resumes the outer one.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.HttpHead;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.home.Home;
import com.quatera.moo.api.home.HomeRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.component.dialog.ForceUpdateDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.NameDataManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.loginbonus.LoginBonusDataManager;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Date;
import java.util.TimeZone;

/**
 * この後以下のようなことをします。
 * <p>
 * 1. セーブデータのバージョンチェック
 * 2. 各種データのフェッチ。エラーならこの時点で諦める
 * 3. ダウンロードするアセットがあるかどうか確認
 * 4. あるならダウンロードする
 * 5. ダウンロードしたアセットを読み込む
 * 6. Homeを送信し、成功したら FarmScene に移行
 */
class GameStarter implements SaveDataManager.SaveDataCallback {

    /**
     * Title scene that owns this starter. Every failure path calls its failToStartGame, and it is
     * the actor that runs the delayed error-dialog action and the resource loading waits.
     */
    private final TitleScene scene;
    private final RootStage rootStage;
    /**
     * Debug switches, read only in goToFarmScene just before the farm transition.
     */
    private final StartParameter parameter;
    /**
     * Wall-clock time taken when the starter is built. The ranking step judges the event status at
     * this instant, and goToFarmScene logs the time elapsed since it. For example, built at 10,000
     * ms and transitioning at 13,250 ms logs 3250ms.
     */
    private final long startTime;

    /**
     * Caches the scene's RootStage and stamps the start time. No step runs until the save data
     * callback reports success.
     */
    public GameStarter(TitleScene scene, StartParameter parameter) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.parameter = parameter;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Entry point once save data has loaded. Builds every pre-farm step in the order it must run
     * and hands the whole list to one executor. The order matters because some steps read what
     * earlier ones stored; for example, the follower-filtering step reads the following codes
     * saved by the step before it.
     */
    @Override
    public void onSuccess() {
        Array<BeforeFarmTask> tasks = Array.with(
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The version check runs on the game thread, where a failure hides the
                        // loading layer's wait time and queues a dialog.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("GameStarter: Check save data version");
                                final String appVersion = rootStage.environment.getAppVersion();
                                // Per the log below, the failing case is a save written with a
                                // version above the running app's version. In that case next is
                                // never called. The title scene is told the start failed, and a
                                // forced-update dialog is queued in place of the usual network
                                // error dialog.
                                if (rootStage.saveDataManager.isValidSaveDataVersion(rootStage.gameData, appVersion)) {
                                    next.run();
                                } else {
                                    Logger.debug(String.format("GameStarter: SaveData version is greater than app version. %s > %s", rootStage.gameData.userData.save_version, appVersion));
                                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            scene.failToStartGame();
                                            new ForceUpdateDialog(rootStage).showQueue();
                                        }
                                    });
                                }
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Most fetch steps share this shape: success advances the chain, and
                        // failure moves to the game thread before showing the error dialog, which
                        // stops the chain.
                        Logger.debug("GameStarter: Fetch home data");
                        HomeDataManager.fetch(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Fetch event data");
                        EventManager.fetch(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Fetch ranking event data");
                        // Fetches the ranking event, then decides whether the farm should open
                        // with the ranking popup by setting sessionData.isRankingEventPopup.
                        RankingEventManager.fetchRankingEvent(rootStage, new RankingEventManager.Callback<RankingEventRes>() {
                            @Override
                            public void onSuccess(final RankingEventRes res) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's event id is passed both to initRankingEvent
                                        // and to the rank fetch. The boolean initRankingEvent
                                        // returns is kept as isUpdateData and forces the popup in
                                        // the EVENT branch.
                                        final String newRankingEventId = res.id;
                                        // The flag is reset first, so it is true only when this
                                        // start finds the event running and still needing its
                                        // popup, or its results with their reward unreceived.
                                        final boolean isUpdateData = RankingEventManager.initRankingEvent(rootStage.gameData, newRankingEventId);
                                        rootStage.gameData.sessionData.isRankingEventPopup = false;
                                        // The status is evaluated at startTime, when this starter
                                        // was built, not at the current clock.
                                        final RankingEventManager.RankingEventStatus status = RankingEventManager.getEventStatus(rootStage.gameData, startTime);
                                        // The results show at start until their reward is received.
                                        if (status == RankingEventManager.RankingEventStatus.RESULT) {
                                            // Only the RESULT status asks the server for the
                                            // player's rank. This branch returns right after
                                            // starting the request, so the EVENT logic below never
                                            // runs for a result, and the chain waits for the rank
                                            // answer.
                                            RankingEventManager.fetchRank(rootStage, newRankingEventId, status, new RankingEventManager.Callback<Integer>() {
                                                @Override
                                                public void onSuccess(Integer rank) {
                                                    // The popup is wanted only when the event reward has
                                                    // not been received and a reward exists for the
                                                    // current rank. If the reward was already received,
                                                    // or there is no reward for the rank, the flag stays
                                                    // false from the reset above.
                                                    rootStage.gameData.sessionData.isRankingEventPopup = !RankingEventManager.isReceiveEventReward(rootStage.gameData)
                                                            && RankingEventManager.getCurrentRankReward(rootStage.gameData) != null;
                                                    rootStage.environment.runGameThread(next);
                                                }

                                                @Override
                                                public void onError() {
                                                    // A failed rank fetch is not fatal. The chain
                                                    // continues with the popup flag left false.
                                                    rootStage.environment.runGameThread(next);
                                                }
                                            });
                                            return;
                                        }
                                        // 表示しない状態
                                        if (status != RankingEventManager.RankingEventStatus.EVENT) {
                                            next.run();
                                            return;
                                        }
                                        //新データか、今見つけたからまだポップアップしてないから出す
                                        final boolean needPopup = isUpdateData || 2 != rootStage.gameData.userData.ranking_event_data.status;
                                        if ( needPopup ) {
                                            rootStage.gameData.sessionData.isRankingEventPopup = true;
                                        }
                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // Unlike a failed rank fetch, a failed ranking event fetch stops
                                // the start sequence.
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Fetch party campaign data");
                        // This step and several later ones call showErrorDialog straight from the
                        // failure callback without runGameThread. The dialog work therefore runs
                        // on whichever thread the manager calls back on.
                        PartyManager.fetchPartyCampaignInformation(rootStage.gameData, rootStage.environment, rootStage.connectionManager, new PartyManager.PartyInfoCallback() {
                            @Override
                            public void onSuccess() {
                                next.run();
                            }

                            @Override
                            public void onFailure() {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The roulette, sale and purchase-bonus steps follow the same pattern:
                        // success advances, and failure shows the error dialog on the game thread.
                        RouletteManager.fetch(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        SaleManager.fetch(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        PurchaseBonusManager.fetch(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Recommended users are refetched only after the stored expiration date
                        // has passed. For example, an expiry one minute in the past triggers a
                        // request, while an expiry one minute ahead lets the step advance at once
                        // without any request.
                        Date currentRecommendedUsersExpirationDate = Social2DataManager.getExpirationDateOfCurrentRecommendedUsers(rootStage.gameData);
                        Date now = new Date();
                        // Date.after is strict, so a check made at exactly the expiry instant
                        // counts as not expired.
                        boolean isCurrentRecommendedUsersExpired = now.after(currentRecommendedUsersExpirationDate);

                        if (isCurrentRecommendedUsersExpired) {
                            // The response is not read here. A successful fetch only advances the
                            // chain on the game thread.
                            Social2DataManager.fetchRecommendedUsersCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<RecommendUserListRes>() {
                                @Override
                                public void onSuccess(RecommendUserListRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            next.run();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int errorCode, RecommendUserListRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showErrorDialog();
                                        }
                                    });
                                }
                            });
                        } else {
                            next.run();
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Fetches followers and stores their codes for the session. It also
                        // records new follower ids and the creation time of the first user in the
                        // response.
                        Social2DataManager.fetchFollowersCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
                            @Override
                            public void onSuccess(final FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the game thread, so the session fields are
                                        // written before next starts the following step.
                                        Social2DataManager.updateNewFollowerIds(rootStage.gameData, response.users);
                                        rootStage.gameData.sessionData.followerCodeArray = Social2DataManager.getClientCodeArray(response.users);
                                        // Guards the read of the first element. An empty follower
                                        // list leaves lastFollowedTimeInCurrentFetchedUsers as it
                                        // was.
                                        if (response.users.length != 0) {
                                            rootStage.gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers = response.users[0].created_at;
                                        }
                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Social2DataManager.fetchFollowingsCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
                            @Override
                            public void onSuccess(final FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stores the following codes that the next step converts
                                        // into a String array for its filter request, so this step
                                        // must stay ahead of it in the list.
                                        rootStage.gameData.sessionData.followingCodeArray = Social2DataManager.getClientCodeArray(response.users);
                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Reads the array stored by the previous step and copies it into a typed
                        // String array for the request.
                        String[] followingUserCodes = rootStage.gameData.sessionData.followingCodeArray.toArray(String.class);
                        Social2DataManager.fetchFollowersByUserCodes(
                                rootStage.gameData, rootStage.connectionManager, followingUserCodes, new Social2DataManager.SocialCallback<FollowerFilteringRes>() {
                                    @Override
                                    public void onSuccess(FollowerFilteringRes response) {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A fresh empty array replaces the previous one on
                                                // every success. A null followerIds in the response
                                                // leaves it empty instead of failing.
                                                rootStage.gameData.sessionData.followerCodeArray2 = new Array<>();
                                                if (response.followerIds != null) {
                                                    rootStage.gameData.sessionData.followerCodeArray2.addAll(response.followerIds);
                                                }

                                                final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
                                                final long now = System.currentTimeMillis();
                                                // Refreshes mystery-box state using the
                                                // environment's time zone and the current time,
                                                // taken here rather than from startTime.
                                                MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);

                                                next.run();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int errorCode, FollowerFilteringRes response) {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        RankingEventRes rankingEvent = rootStage.gameData.sessionData.rankingEvent;
                        // A null or empty event id counts as no ranking event, so the groke event
                        // is still fetched. Only a non-empty id skips the fetch.
                        if (rankingEvent != null && rankingEvent.id != null && !rankingEvent.id.isEmpty()) {
                            // ランキングイベントがあるときはグロークイベントの取得を行わない
                            next.run();
                            return;
                        }
                        GrokeEventDataManager.fetchGrokeEvent(rootStage, new GrokeEventDataManager.Callback<GrokeEventRes>() {
                            @Override
                            public void onSuccess(GrokeEventRes res) {
                                Logger.debug(res.toString());
                                next.run();
                            }

                            @Override
                            public void onError() {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Boss info is requested only while GrokeEventManager reports cargo as
                        // enabled. Otherwise the step advances without any request.
                        if (!GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                            next.run();
                            return;
                        }
                        GrokeEventDataManager.fetchMyBossInfo(rootStage, new GrokeEventDataManager.Callback<Cargo>() {
                            @Override
                            public void onSuccess(Cargo res) {
                                next.run();
                            }

                            @Override
                            public void onError() {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Friend help state is requested only when GrokeEventManager says it
                        // should be. Otherwise the step advances immediately.
                        if (!GrokeEventManager.shouldFetchFriendHelpState(rootStage.gameData)) {
                            next.run();
                            return;
                        }
                        GrokeEventDataManager.fetchSocialUsersHelpState(rootStage, new GrokeEventDataManager.Callback<HelpAvailableRes>() {
                            @Override
                            public void onSuccess(HelpAvailableRes res) {
                                // After a successful help-state fetch, finished entries are
                                // removed from the known-helping data before the chain moves on.
                                GrokeEventDataManager.removeFinishedKnownHelping(rootStage.gameData);
                                next.run();
                            }

                            @Override
                            public void onError() {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Sets up the social user database proxy. The followers map passed to
                        // onSuccess is not used here; success only advances the chain.
                        Social2DataManager.initSocial2UserDBProxy(rootStage, new Social2UserDBProxy.Social2UserDBProxyCallback() {
                            @Override
                            public void onSuccess(ObjectMap<String, Social2User> followersMap) {
                                next.run();
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The login bonus response is only logged before advancing. Any storage of
                        // it is left to LoginBonusDataManager.
                        LoginBonusDataManager.fetchLoginBonus(rootStage, new LoginBonusDataManager.Callback<LoginBonusListRes>() {
                            @Override
                            public void onSuccess(LoginBonusListRes res) {
                                Logger.debug(res.toString());
                                next.run();
                            }

                            @Override
                            public void onFailure() {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Regular welcome packages are fetched here and limited-time ones in the
                        // next step. queryPriceStrings later adds the product ids from both to the
                        // price query.
                        WelcomePackageManager.fetch(rootStage, new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                }
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        WelcomePackageManager.fetchLimitedTime(rootStage, new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                }
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Fetches home coordinate pack data with the usual pattern: advance on
                        // success, error dialog on the game thread on failure.
                        HomeCoordinatePackManager.fetch(rootStage, new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                }
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        SPTicketManager.fetch(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counts enabled SP tickets after the fetch. A count of 0
                                        // or 1 continues the chain; a count of 2 or more is logged
                                        // and stops the start with the error dialog.
                                        final int enabledSPTicketCount = SPTicketManager.getEnabledSPTickets(rootStage.gameData.sessionData).size;
                                        // 有効なSPチケットが2つ以上ならエラー
                                        if (enabledSPTicketCount > 1) {
                                            Logger.debug("データ不整合。有効な SP チケットが" + enabledSPTicketCount + "つある。");
                                            showErrorDialog();
                                        } else {
                                            next.run();
                                        }
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Check downloaded assets");
                        // Handles the three validation outcomes. Valid goes straight on to
                        // loading, invalid runs the nested download sequence, and failure shows
                        // the error dialog on the game thread.
                        final AssetDownloadManager.AssetValidateCallback validateCallback = new AssetDownloadManager.AssetValidateCallback() {
                            @Override
                            public void onValid() {
                                next.run();
                            }

                            @Override
                            public void onInvalid(Array<AssetInfo> assetList) {
                                // Passes this step's next as onFinish, so the outer chain resumes
                                // at the load step only after the download scene reports
                                // completion. Cancelling or failing the download leaves the outer
                                // chain stopped.
                                startDownloadSequence(assetList, next);
                            }

                            @Override
                            public void onFailure() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        };
                        // Validation itself is started on the game thread. The callback above
                        // decides how the chain proceeds.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                AssetDownloadManager.validate(rootStage, validateCallback);
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Load downloaded assets");
                        // Loads downloaded assets with the title scene passed in. This step runs
                        // whether or not a download happened just before it.
                        AssetDownloadManager.load(rootStage, scene, new AssetDownloadManager.AssetLoadCallback() {
                            @Override
                            public void onComplete() {
                                next.run();
                            }

                            @Override
                            public void onFailure() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Builds the Home request from the session data. Each override calls the
                        // base Home behaviour first and then adds the start-specific handling.
                        final Home home = new Home("https://api.game-server.example//v2/home", rootStage.gameData.sessionData) {
                            private boolean isError = false;

                            @Override
                            public HttpClient.ResultState getResultState() {
                                // Rebuilds the base result state, passing the maintenance
                                // response, retry flag and retry count through unchanged. It
                                // reports a network error when either the base state or the local
                                // isError flag says so.
                                final HttpClient.ResultState orig = super.getResultState();
                                return new HttpClient.ResultState(orig.isNetworkError() || isError, orig.getMaintenanceRes(), orig.isRetry(), orig.getRetryCount());
                            }

                            @Override
                            public void onSuccess(HomeRes res) {
                                super.onSuccess(res);
                                Logger.debug("Succeeded to Home");
                                // Copies the naming alert cooldown, changeable time and alerted
                                // flag into the name manager. A successful response must carry
                                // naming_alert and user, or these reads throw before next runs.
                                NameDataManager.INSTANCE.setCooldownSeconds(res.naming_alert.cooldown_seconds);
                                NameDataManager.INSTANCE.setChangeabledAt(res.naming_alert.changeabled_at);
                                NameDataManager.INSTANCE.setAlerted(res.naming_alert.alerted);
                                rootStage.gameData.coreData.user_name = res.user.name;
                                // Flags the save data as modified after core data received the
                                // user name from the server.
                                rootStage.gameData.sessionData.isModifySaveData = true;
                                next.run();
                            }

                            @Override
                            public void onFailure(int errorCode, byte[] data) {
                                super.onFailure(errorCode, data);
                                Logger.debug("Failed to Home");
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        };
                        // Sends the request through the connection manager. The chain continues
                        // only from onSuccess above.
                        rootStage.connectionManager.post(home);
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Start farm transition");
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Requests the square decoration thumbnail atlas, then waits until
                                // queued loading completes. This last step never calls next; it
                                // ends the chain by calling goToFarmScene.
                                ResourceManager.INSTANCE.loadTextureAtlasDirect(AssetDownloadManager.AssetType.s_deco, TextureAtlasConstants.SQUARE_DECO_THUMB);
                                ResourceManager.INSTANCE.new LoadingWaiter() {
                                    @Override
                                    public void onLoad() {
                                        goToFarmScene();
                                    }
                                }.waitWith(scene);
                            }
                        });
                    }
                }
        );
        // The executor consumes the tasks array as it runs, removing each task from the array as
        // that task is reached.
        final BeforeFarmTaskExecutor executor = new BeforeFarmTaskExecutor(tasks);
        executor.execute();
    }

    /**
     * Builds and runs a nested chain: one HEAD request per asset to learn its size, a confirm
     * dialog showing the total, a wait for resource loading, and then the download scene. onFinish
     * is the outer chain's continuation and runs only after the player taps once the download has
     * finished.
     */
    private void startDownloadSequence(final Array<AssetInfo> downloadList, final Runnable onFinish) {
        // Queues the download texture atlas set. A later step in this chain waits for resource
        // loading to complete before opening the download scene.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);

        // An ordered array with room for one task per asset plus the fixed steps added after the
        // loop. For example, 2 assets give a capacity of 6 and hold 5 tasks.
        Array<BeforeFarmTask> tasks = Array.of(true, downloadList.size + 4, BeforeFarmTask.class);
        // Set content-length to download list
        for (final AssetInfo info : downloadList) {
            // Each asset gets its own step, so the size requests are made one after another, never
            // in parallel.
            tasks.add(new BeforeFarmTask() {
                @Override
                public void process(final Runnable next) {
                    Logger.debug("GameStarter#startDownloadSequence: Request size of " + info.url);
                    HttpHead request = new HttpHead(info.url) {
                        @Override
                        public void onSuccess(Net.HttpResponse response) {
                            try {
                                // A missing header hands null to parseLong. Like a non-numeric
                                // value, this throws NumberFormatException, which is routed to
                                // onFailure with an empty body and stops the sequence at the error
                                // dialog.
                                info.fileSize = Long.parseLong(response.getHeader("Content-Length"));
                                Logger.debug("Content-Length:" + info.fileSize);
                                next.run();
                            } catch (NumberFormatException e) {
                                Logger.debug("Invalid Content-Length " + response.getHeader("Content-Length"), e);
                                onFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, byte[] data) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog();
                                }
                            });
                        }
                    };
                    request.connect(rootStage.environment);
                }
            });
        }

        // Show confirm dialog
        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Show download confirm dialog");
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sums the sizes stored by the HEAD steps. For example, assets of 1,200
                        // and 3,800 bytes show a total of 5,000.
                        long totalSize = 0;
                        for (AssetInfo asset : downloadList) {
                            totalSize += asset.fileSize;
                        }
                        final DownloadConfirmDialog dialog = new DownloadConfirmDialog(rootStage, totalSize) {
                            @Override
                            protected void onClick() {
                                // Confirming closes the dialog and continues to the loading wait.
                                // Cancelling closes it and reports the failed start to the title
                                // scene, leaving both chains stopped.
                                closeScene();
                                next.run();
                            }

                            @Override
                            protected void onCancel() {
                                closeScene();
                                GameStarter.this.scene.failToStartGame();
                            }
                        };
                        // The dialog is queued only after the loading layer has hidden its wait
                        // time.
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                dialog.showQueue();
                            }
                        });
                        // For as long as the dialog acts, every frame calls assetManager.update(),
                        // which advances any queued asset loading.
                        dialog.addAction(Actions.forever(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.assetManager.update();
                            }
                        })));
                    }
                });
            }
        });

        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Wait loading assets for download scene");
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Continues once ResourceManager's loading wait completes, with the title
                        // scene as the waiting actor.
                        ResourceManager.INSTANCE.new LoadingWaiter() {
                            @Override
                            public void onLoad() {
                                next.run();
                            }
                        }.waitWith(scene);
                    }
                });
            }
        });

        // ダウンロード開始
        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Start downloading");
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download scene receives the same list whose sizes the HEAD steps
                        // filled in.
                        final DownloadScene downloadScene = new DownloadScene(rootStage, downloadList) {
                            public void onTapAfterDownload() {
                                super.onTapAfterDownload();
                                // After the tap that follows a finished download, the loading
                                // layer returns to game-start mode with its progress hidden.
                                // onFinish then resumes the outer chain at the asset load step.
                                rootStage.loadingLayer.showGameStartMode();
                                rootStage.loadingLayer.hideProgress();
                                onFinish.run();
                            }

                            public void onFailure() {
                                super.onFailure();
                                // A failed download reports the failed start and never calls
                                // onFinish, so the outer chain stays stopped.
                                GameStarter.this.scene.failToStartGame();
                            }
                        };
                        downloadScene.showQueue();
                    }
                });
            }
        });

        final BeforeFarmTaskExecutor executor = new BeforeFarmTaskExecutor(tasks);
        executor.execute();
    }

    /**
     * Last action of the start sequence, reached from the final loading wait. It starts the price
     * query and SDK setup, applies debug flags, then fades out and installs FarmScene. The price
     * query is asynchronous, so its results may arrive after the scene switch.
     */
    private void goToFarmScene() {
        queryPriceStrings();

        // InAppPurchaseの準備
        rootStage.environment.getIapManager().initInAppPurchaseIOS();

        // Tapjoy の準備
        final TapjoyManager tapjoyManager = rootStage.environment.getTapjoyManager();
        // The user id is set on the manager from the environment before its special offer is
        // requested.
        tapjoyManager.setUserID();
        tapjoyManager.requestSpecialOffer();

        // AppsFlyer の準備
        rootStage.environment.getAppsFlyerManager().setCustomerUserId(rootStage.gameData.coreData.code);

        // Event downloads are requested only here, after the event data fetch earlier in the chain
        // has succeeded.
        EventManager.download(rootStage);

        // Debug flags from StartParameter change game data before the farm scene is built, applied
        // in this fixed order.
        if (parameter.skipTutorial) {
            DebugLogic.skipTutorial(rootStage);
        }

        if (parameter.clearAdventure) {
            DebugLogic.clearAdventure(rootStage);
        }

        if (parameter.clearHome) {
            DebugLogic.clearHome(rootStage);
        }

        if (parameter.skipHomeTutorial) {
            DebugLogic.skipHomeTutorial(rootStage);
        }

        // Runs after the fade-out. It builds the farm scene and makes it the root scene. A
        // tutorial_progress below 100 starts the tutorial; for example, 40 starts it, while 100
        // only fades back in.
        final Runnable fadeOutFinish = new Runnable() {
            @Override
            public void run() {
                final FarmScene scene = new FarmScene(rootStage);
                rootStage.setRootScene(scene);
                if (rootStage.gameData.coreData.tutorial_progress < 100) {
                    scene.startTutorial();
                } else {
                    rootStage.fadeLayer.fadeIn(null);
                }
            }
        };
        // The wait indicator is hidden first and the fade-out starts after that, so the scene swap
        // happens inside the fade's callback.
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                rootStage.fadeLayer.fadeOut(fadeOutFinish);
            }
        });
        // Logged when the transition is scheduled, before the fade and the farm scene finish.
        Logger.debug("GameStarter: loading time:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Save data failed to load. The network error dialog is shown on the game thread, and no
     * pre-farm step runs.
     */
    @Override
    public void onFailure(int errorCode) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
            }
        });
    }

    /**
     * Shared failure path. It reports the failed start to the title scene, hides the loading layer
     * and shows the block layer. After 0.1 seconds it queues a network error dialog, but only if
     * the popup queue is empty. A forced-update dialog or an error dialog already waiting
     * therefore suppresses another one when several failures arrive close together.
     */
    private void showErrorDialog() {
        scene.failToStartGame();
        rootStage.loadingLayer.setVisible(false);
        rootStage.blockLayer.setVisible(true);
        scene.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (rootStage.popupLayer.getQueueSize() > 0) return;
                new NetworkErrorDialog(rootStage).showQueue();
            }
        })));
    }

    /**
     * One step of a chain. process must call next for the following step to start; not calling it,
     * as every failure path here does, halts the chain. Calling next twice would build a second
     * executor over the same shared tail array and remove one more task from it.
     */
    private interface BeforeFarmTask {
        void process(final Runnable next);
    }

    /**
     * Runs tasks as a linked chain: it holds the first task and the rest, and when the first calls
     * next it builds a new executor over the rest. For tasks A, B, C: A runs with tail [B, C]; A's
     * next builds an executor taking B with tail [C]; B's next builds one taking C with a new
     * empty tail; C's next does nothing.
     */
    private class BeforeFarmTaskExecutor {
        private final BeforeFarmTask head;
        private final Array<BeforeFarmTask> tail;

        BeforeFarmTaskExecutor(Array<BeforeFarmTask> tasks) {
            // An empty list gets a head that just calls next, which finds an empty tail and ends.
            // A single task is removed from the list and paired with a new empty tail.
            switch (tasks.size) {
                case 0: {
                    head = new BeforeFarmTask() {
                        @Override
                        public void process(Runnable next) {
                            next.run();
                        }
                    };
                    tail = new Array<>(false, 0);
                }
                break;
                case 1: {
                    head = tasks.removeIndex(0);
                    tail = new Array<>(false, 0);
                }
                break;
                default: {
                    head = tasks.removeIndex(0);
                    // The tail is the caller's own array, already missing its head, so each nested
                    // executor removes its head from this same array.
                    tail = tasks;
                }
                break;
            }
        }

        void execute() {
            head.process(new Runnable() {
                @Override
                public void run() {
                    // An empty tail ends the chain without calling anything further.
                    if (tail.size > 0) {
                        final BeforeFarmTaskExecutor next = new BeforeFarmTaskExecutor(tail);
                        next.execute();
                    }
                }
            });
        }
    }

    /**
     * Skips the query when any price strings are already cached. Otherwise it gathers product ids
     * from the ruby holder and both welcome-package sources and asks the IAP manager for their
     * display prices.
     */
    private void queryPriceStrings() {
        if (rootStage.gameData.sessionData.priceStrings.size > 0) return;
        Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
        // The welcome-package ids, regular first and then limited-time, are appended to the array
        // returned by findAllProductIds.
        productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
        productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(rootStage.gameData.sessionData));

        rootStage.environment.getIapManager().queryPriceStrings(productIds, new QueryCallback() {
            @Override
            public void onResult(final ObjectMap<String, String> queryResult) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are merged into the session map on the game thread.
                        // ObjectMap.putAll overwrites any keys that are already present.
                        rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure is only logged. The map stays empty, so the next call to this method
                // queries again.
                Logger.debug("課金アイテム価格文字列一覧取得失敗");
            }
        });
    }

    /**
     * Debug switches for the start, all false unless the caller sets them. goToFarmScene applies
     * each flag that is set.
     */
    static class StartParameter {
        // デバッグ用
        boolean skipTutorial;
        boolean clearAdventure;
        boolean clearHome;
        boolean skipHomeTutorial;
    }
}
