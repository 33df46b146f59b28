/*
 * Holds one event's data for the groke challenge screens. The constructor reads the event response
 * from game data, derives the event status once, and groups ranking rewards into rank ranges.
 * fetchNecessaryData then chains network calls according to that status: own rank first, then
 * ranking lists, then the top image if it is not cached. Those calls fill myRank,
 * receivedRankingReward and the rankers map. Until the callback fires, those members keep their
 * defaults (-1, true and an empty map), so readers should wait for it.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReward;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class GrokeEventModel {
    public enum RankingPerspective {
        TOP300,
        FRIENDS,
        BORDER
    }

    // グロケチャレのデータ
    private GrokeEventRes grokeEventRes;

    // 現在のイベントステータス
    private final GrokeEventStatus status;

    // 自分の順位
    int myRank = -1;

    // 報酬を受け取ったか
    boolean receivedRankingReward = true;

    // 視点ごとのランカー一覧
    public final ObjectMap<RankingPerspective, Array<RankerModel>> rankers = new ObjectMap<>();

    /**
     * Status and both reward tables are final and computed only here, so later changes to the
     * event in game data are not seen by this instance. The borders must be computed before the
     * reward map because createRankinRewardMap walks them in order.
     */
    public GrokeEventModel(GameData gameData) {
        this.grokeEventRes = GrokeEventDataManager.getGrokeEvent(gameData);
        this.status = GrokeEventManager.calcGrokeEventStatus(grokeEventRes);
        this.rankinRewardBorders = calcRankinRewardBorders(grokeEventRes);
        this.rankinRewards = createRankinRewardMap(grokeEventRes, rankinRewardBorders);
    }

    // ランキング報酬ごとの順位の境目のリスト
    private final IntArray rankinRewardBorders;
    // ランキング報酬ごとの順位・報酬リストのMap
    private final IntMap<Array<GrokeEventRankinReward>> rankinRewards;

    // rankinRewardBordersを取得する
    private static IntArray calcRankinRewardBorders(final GrokeEventRes grokeEventRes) {
        // Collects each distinct border once and sorts ascending, e.g. borders 10, 1, 10, 100 give
        // [1, 10, 100]; contains is a linear scan, so duplicates cost a pass each.
        final IntArray results = new IntArray();
        for (final GrokeEventReward reward : grokeEventRes.grokeRewards) {
            if (!results.contains(reward.border)) {
                results.add(reward.border);
            }
        }
        results.sort();
        return results;
    }

    // rankinRewardsを生成する
    private static IntMap<Array<GrokeEventRankinReward>> createRankinRewardMap(final GrokeEventRes grokeEventRes, final IntArray rankinRewardBorders) {
        final IntMap<Array<GrokeEventRankinReward>> results = new IntMap<>();
        final int[] borders = rankinRewardBorders.toArray();
        // The first range starts at rank 1, and each later range starts one past the previous
        // border. With borders [1, 10, 100] the ranges are 1–1, 2–10 and 11–100. "Upper" here
        // means the better, numerically smaller rank.
        int upperBound = 1;
        for (final int border : borders) {
            final Array<GrokeEventRankinReward> rewards = new Array<>();
            // Every reward whose border equals this one joins the same list, so every list put
            // into the map has at least one entry.
            for (final GrokeEventReward reward : grokeEventRes.grokeRewards) {
                // 該当順位のデータを登録
                if (reward.border == border) {
                    rewards.add(new GrokeEventRankinReward(reward, upperBound));
                }
            }

            // Keys are the borders, i.e. the worst rank in each range.
            results.put(border, rewards);
            upperBound = border + 1;
        }

        return results;
    }

    public int getMyRank() {
        return myRank;
    }

    public int getPoint() {
        return grokeEventRes.point;
    }

    /**
     * 報酬受け取り済みか
     *
     * @return true: 受け取り済み / false: 未
     */
    public boolean isReceivedRankingReward() {
        return receivedRankingReward;
    }

    /**
     * 荷物タイトルのベース（画像URL）
     */
    public String getCargoTitleBaseText(Lang lang) {
        return grokeEventRes.getImgUrl(lang);
    }

    /**
     * 現在のグロケチャレの達成数
     *
     * @return 達成数
     */
    public int getClearCount() {
        return grokeEventRes.completedCount;
    }

    /**
     * イベントIDを取得
     *
     * @return グロケの期間ID
     */
    public String getEventId() {
        return grokeEventRes.id;
    }

    /**
     * イベント告知開始日時
     */
    public long getAnnounceStartDate() {
        return grokeEventRes.announceDate;
    }

    /**
     * イベント開始日時
     */
    public long getStartDate() {
        return grokeEventRes.startDate;
    }

    /**
     * イベント終了日時
     */
    public long getEndDate() {
        return grokeEventRes.endDate;
    }

    /**
     * 現在のイベントステータスを返す
     */
    public GrokeEventStatus getEventStatus() {
        return this.status;
    }

    /**
     * ランキング報酬の順位の境目リストを返す
     */
    public IntArray getRankinRewardBorders() {
        return rankinRewardBorders;
    }

    public static class GrokeEventRankinReward {
        private final GrokeEventReward base;
        private final int upperBound;

        public GrokeEventRankinReward(final GrokeEventReward base, final int upperBound) {
            this.base = base;
            this.upperBound = upperBound;
        }

        public int getUpperBound() {
            return upperBound;
        }

        public int getLowerBound() {
            return base.border;
        }

        public int getPresentCode() {
            // An empty code maps to 0; any other value is parsed, and non-numeric text throws
            // NumberFormatException.
            if (base.presentCode.isEmpty()) {
                return 0;
            }

            return Integer.parseInt(base.presentCode);
        }

        public int getValue() {
            return base.value;
        }

        // GrokeEventRewardTypeをIntで受け取る
        public int getPresentType() {
            return base.presentType;
        }
    }

    /**
     * ランキング報酬のMapを返す
     * Key: 下限順位
     * Value: Key->該当報酬のリスト
     *
     * @return ランキング報酬のMap
     */
    public IntMap<Array<GrokeEventRankinReward>> getRankinRewards() {
        return rankinRewards;
    }

    /**
     * 自分が今いるランクの報酬リストを返す
     *
     * @return 見つかればそのリスト、見つからなければnull
     */
    public Array<GrokeEventRankinReward> getCurrentRankinRewards() {
        // IntMap iteration order is not sorted, but the ranges never overlap, so at most one list
        // can match. Only the first entry is checked because all entries in a list share the same
        // bounds. With ranges 1–1, 2–10 and 11–100, rank 5 returns the 2–10 list. Rank -1 (not yet
        // fetched) or any rank past the last border returns null.
        for (final Array<GrokeEventRankinReward> rankinRewardList : rankinRewards.values()) {
            if (myRank <= rankinRewardList.get(0).getLowerBound() &&
                    myRank >= rankinRewardList.get(0).getUpperBound()) {
                return rankinRewardList;
            }
        }

        return null;
    }

    /**
     * 報酬が設定されている下限順位
     */
    public int getRankinLowerBoundForReward() {
        final IntArray rankinRewardBorders = getRankinRewardBorders();
        if (rankinRewardBorders.size == 0) {
            return 0;
        }

        // This sorts the shared field in place, which is already sorted from construction. The
        // last element is the worst rank that still gets a reward; with no rewards the method
        // returns 0.
        rankinRewardBorders.sort();
        return rankinRewardBorders.get(rankinRewardBorders.size - 1);
    }

    public IntMap<Array<MilestoneReward>> getMilestoneRewards() {
        // Rebuilt on every call, grouping milestone rewards by clearCount and keeping response
        // order within each group.
        final IntMap<Array<MilestoneReward>> results = new IntMap<>();

        for (final MilestoneReward reward : grokeEventRes.milestoneRewards) {
            final Array<MilestoneReward> rewards = results.get(reward.clearCount);
            if (rewards == null) {
                final Array<MilestoneReward> newRewards = new Array<>();
                newRewards.add(reward);
                results.put(reward.clearCount, newRewards);
            } else {
                rewards.add(reward);
            }
        }

        return results;
    }

    /**
     * このイベント中の次達成可能なマイルストーン報酬リストを求める
     *
     * @return 達成すれば得られる報酬リスト
     */
    public Array<MilestoneReward> getNextMilestoneRewards() {
        final IntMap<Array<MilestoneReward>> rewards = getMilestoneRewards();
        final IntArray keys = rewards.keys().toArray();
        // Keys are sorted ascending so the first one above the current count is the nearest unmet
        // milestone. For example, count 3 with keys 1, 5 and 10 picks 5. Reaching a key exactly
        // counts as achieved because of the strict comparison.
        keys.sort();

        for (final int key : keys.toArray()) {
            if (getClearCount() < key) {
                return rewards.get(key);
            }
        }

        // Once every milestone is reached the result is an empty array rather than null.
        return new Array<>();
    }

    /**
     * 次の報酬を得る進行数を出す
     */
    public int getClearCountToNextMilestoneReward() {
        final Array<MilestoneReward> milestoneRewards = getNextMilestoneRewards();
        if (milestoneRewards == null || milestoneRewards.size == 0) {
            return 0;
        }

        // All rewards in a group share clearCount, so the first entry is enough; with next
        // milestone 5 and count 3 the result is 2.
        return milestoneRewards.get(0).clearCount - getClearCount();
    }

    public int getMaxHelpCount() {
        return grokeEventRes.maxHelpCount;
    }

    public interface GrokeDataFetchCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * INFO and NONE succeed at once, and TOTALING stops after the rank fetch. RESULT adds the
     * final top 300 list, while other statuses fetch top 300, border and friends rankers and then
     * the top image. Any failure before the image ends the chain through onFailure. Image download
     * errors still report success.
     */
    public void fetchNecessaryData(final RootStage rootStage, final GrokeDataFetchCallback originCallback) {
        // This local copy is what the nested callbacks capture.
        final GrokeEventStatus status = this.status;
        if (status == GrokeEventStatus.INFO || status == GrokeEventStatus.NONE) {
            originCallback.onSuccess();
            return;
        }

        fetchMyRank(rootStage, new GrokeDataFetchCallback() {
            @Override
            public void onSuccess() {
                // 集計期間時は順位取得したら終わり
                if (status == GrokeEventStatus.TOTALING) {
                    originCallback.onSuccess();
                    return;
                }

                fetchRanking(rootStage, new GrokeDataFetchCallback() {
                    @Override
                    public void onSuccess() {
                        // 途中経過時はトップ画像が無ければ取得する
                        if (status != GrokeEventStatus.RESULT) {
                            // The download is tried only when the session has no image yet; both
                            // of its outcomes finish with success.
                            if (rootStage.gameData.sessionData.grokeEventImage == null) {
                                GrokeEventDataManager.downloadTopImage(rootStage, new GrokeEventDataManager.Callback<byte[]>() {
                                    @Override
                                    public void onSuccess(final byte[] response) {
                                        originCallback.onSuccess();
                                    }

                                    @Override
                                    public void onError() {
                                        originCallback.onSuccess();
                                    }
                                });
                                return;
                            }
                        }
                        
                        originCallback.onSuccess();
                    }
                    
                    @Override
                    public void onFailure() {
                        originCallback.onFailure();
                    }
                });
            }
            
            @Override
            public void onFailure() {
                originCallback.onFailure();
            }
        });
    }
    
    /**
     * 自身の順位を取得する
     *
     * @param rootStage
     * @param callback
     */
    void fetchMyRank(final RootStage rootStage, final GrokeDataFetchCallback callback) {
        // The same status guard is repeated here so this method can also be called on its own.
        if (status == GrokeEventStatus.INFO || status == GrokeEventStatus.NONE) {
            callback.onSuccess();
            return;
        }

        if (status == GrokeEventStatus.RESULT) {
            // Only the RESULT path sets receivedRankingReward; in every other status it stays at
            // its default of true. The returned point is written to the session's event object,
            // not assigned to grokeEventRes here.
            GrokeEventDataManager.fetchMyRankResult(rootStage, new GrokeEventDataManager.Callback<GrokeRankingUserResultRes>() {
                @Override
                public void onSuccess(final GrokeRankingUserResultRes response) {
                    myRank = response.rank;
                    rootStage.gameData.sessionData.grokeEvent.point = response.point;
                    receivedRankingReward = response.received;
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    callback.onFailure();
                }
            });
        } else {

            GrokeEventDataManager.fetchMyRankProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingUserRankRes>() {
                @Override
                public void onSuccess(final GrokeRankingUserRankRes response) {
                    myRank = response.rank;
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * ランキングを取得する
     * フレンド, トップ300, ボーダーランカー
     *
     * @param rootStage
     * @param callback
     */
    void fetchRanking(final RootStage rootStage, final GrokeDataFetchCallback callback) {
        // TOTALING is skipped here as well, so rankers stays empty in that status.
        if (status == GrokeEventStatus.INFO || status == GrokeEventStatus.NONE || status == GrokeEventStatus.TOTALING) {
            callback.onSuccess();
            return;
        }

        if (status == GrokeEventStatus.RESULT) {
            // In RESULT only the TOP300 key is registered, so looking up FRIENDS or BORDER in
            // rankers yields null.
            GrokeEventDataManager.fetchTop300RankersResults(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
                @Override
                public void onSuccess(final GrokeRankingRankersRes response) {
                    registerRankers(response.rankers, RankingPerspective.TOP300);
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    callback.onFailure();
                }
            });
        } else {
            // The three lists are fetched in sequence and each is registered before the next
            // request. A failure partway therefore leaves the earlier perspectives filled in.
            GrokeEventDataManager.fetchTop300RankersProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
                @Override
                public void onSuccess(final GrokeRankingRankersRes response) {
                    registerRankers(response.rankers, RankingPerspective.TOP300);
                    GrokeEventDataManager.fetchBorderRankersProgress(rootStage, new GrokeEventDataManager.Callback<GrokeEventBorderRankersRes>() {
                        @Override
                        public void onSuccess(final GrokeEventBorderRankersRes borderRes) {
                            registerRankers(borderRes.borderRankers, RankingPerspective.BORDER);
                            GrokeEventDataManager.fetchFriendsRankingPointsProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
                                @Override
                                public void onSuccess(final GrokeRankingRankersRes friendsRes) {
                                    registerRankers(friendsRes.rankers, RankingPerspective.FRIENDS);
                                    callback.onSuccess();
                                }

                                @Override
                                public void onError() {
                                    callback.onFailure();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            callback.onFailure();
                        }
                    });
                }

                @Override
                public void onError() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * A null array registers an empty list. Any earlier list for the same perspective is replaced,
     * not merged.
     */
    void registerRankers(final Ranker[] response, final RankingPerspective perspective) {
        final Array<RankerModel> rankers = new Array<>();
        if (response != null) {
            for (final Ranker ranker : response) {
                rankers.add(new RankerModel(ranker));
            }
        }

        this.rankers.put(perspective, rankers);
    }
}
