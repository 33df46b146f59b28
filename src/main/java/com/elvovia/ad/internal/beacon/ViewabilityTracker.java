/*
 * Tracks how long a measured area ratio keeps meeting a beacon's volume condition, driven by
 * repeated update() calls that pass a timestamp and the current ratio. Time is added only between
 * two matching calls in a row, and `active` remembers whether the previous call matched. In
 * SUCCESSION mode a drop below the condition clears the total; otherwise the total keeps growing
 * across separate periods. When the total reaches durationMillis, complete() marks the tracker
 * finished and notifies the listener once. update() acts only for REAL beacons and stop() only for
 * MOVIE beacons.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.ad.beacon.BeaconMode;
import com.elvovia.ad.internal.ad.beacon.BeaconSpec;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.logger.AdLogger;

final public class ViewabilityTracker {
    final AdLogger logger;

    final BeaconSpec beacon;
    private final BeaconListener listener;
    final AdInfo adInfo;

    // 最後に update() を呼び出した時刻
    long lastTime;
    // 表示領域比率条件を満たしている累計時間
    long accumulatedTime;
    // 計測対象の領域の比率が十分かどうか
    boolean active;
    // 計測完了済みかどうか
    boolean finished;
    /**
     * Starts inactive with no time counted, so the first matching update() only turns tracking on.
     */
    public ViewabilityTracker(AdLogger logger, BeaconSpec beacon, BeaconListener listener, AdInfo adInfo) {
        this.logger = logger;
        this.beacon = beacon;
        this.listener = listener;
        this.adInfo = adInfo;
        this.lastTime = 0;
        this.accumulatedTime = 0;
        this.active = false;
        this.finished = false;
    }

    public final void stop() {
        // movie の場合のみ、アクティブな計測を停止できる
        if (finished || beacon.type != BeaconType.MOVIE || !active)
            return;
        // 逐次カウントの場合のみ、リセットしておく
        if (beacon.mode == BeaconMode.SUCCESSION) {
            // In other modes the time already counted is kept, and a later period adds to it.
            accumulatedTime = 0;
        }
        active = false;
    }

    /**
     * ビーコンに定義された条件を満たしている場合に呼び出されるコールバック関数。
     * この関数を呼び出したら計測を完了する。
     * @param interval 条件を満たした累計時間
     */
    final void complete(long interval) {
        // The flag is set before the listener runs, so any later update() or stop() returns at
        // once, even one made from inside the callback.
        finished = true;
        listener.onBeaconReached(interval, beacon);
    }

    /**
     * 表示領域の比率をビーコンの条件と比較し、条件を満たしている累計時間を更新する。
     * @param currentTime 現在の時刻
     * @param currentVolume 現在の表示領域の比率
     */
    public final void update(long currentTime, double currentVolume) {
        // 計測完了済み、または計測タイプが REAL でない場合はなにもしない。
        if (finished || beacon.type != BeaconType.REAL)
            return;

        // 表示領域条件を満たしている --> 非アクティブ状態から戻ったか、それ以前からずっとアクティブである
        if (VolumeMatcher.matches(currentVolume, beacon.volume)) {
            // 前の呼び出しもアクティブだった --> 最後の呼び出しから今回の呼び出しまでの時間分を加算する
            // 前の呼び出しは非アクティブだった --> 今回の呼び出しでアクティブ状態に戻し、加算はしない
            if (active) {
                // Only the time between two matching calls in a row is counted. For example,
                // lastTime 1000 and currentTime 1250 add 250.
                long lag = currentTime - lastTime;
                accumulatedTime += lag;
            } else {
                // The call that turns tracking on adds nothing; the time from it to the next
                // matching call is the first span that counts.
                active = true;
            }

            // Checked on every matching call. For example, with durationMillis 500 and matching
            // calls at 1000, 1250 and 1500, the total goes 0, 250, 500 and complete(500) fires on
            // the third call.
            if (accumulatedTime >= beacon.durationMillis) {
                complete(accumulatedTime);
            }
        } else { // 表示領域条件を満たしていない --> 非アクティブ状態に遷移した場合のみ何かする
            // 前の関数呼び出しでアクティブ状態だった場合のみ、何かする
            if (active) {
                // 逐次カウントのときは閾値までの累計を無条件でゼロに戻す
                if (beacon.mode == BeaconMode.SUCCESSION) {
                    // In other modes the total is kept, so separate visible periods add up toward
                    // durationMillis.
                    accumulatedTime = 0;
                }
                active = false;
            }
        }

        // Updated on every call that gets past the first check, matching or not, so each later
        // span is measured from the latest call.
        lastTime = currentTime;
    }

    public interface BeaconListener {
        public void onBeaconReached(long totalViewTime, BeaconSpec beacon);
    }
}
