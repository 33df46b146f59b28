package com.quatera.moo.logic;

import com.quatera.moo.framework.RootStage;

/**
 * 回数で制限されている動画再生の管理クラスが実装するインターフェース。
 */
public interface ICountLimitedRewardVideoManager {
    /**
     * 動画再生可能残数を取得する。
     */
    int getRemainingPlayableCounts(RootStage rootStage);

    /**
     * @return 再生可能なリワード広告が存在し、再生可能残数があればtrue
     */
    boolean isAvailable(RootStage rootStage);
}
