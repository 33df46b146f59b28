/*
 * Jackson-mapped ship upgrade progress: the time the upgrade finishes, a zero-based level, and two
 * id sets, where a Set keeps each collected slot or announced upgrade only once.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroShipUpgradeData {
    /**
     * 船のアップグレードが完了する日時
     */
    public long upgrade_finish_date;

    /**
     * 船のレベル。0始まり
     */
    public int ship_level = 0;

    /**
     * 収集したスロットの番号（id）
     */
    public Set<Integer> collected_slot_ids = new HashSet<>();

    /**
     * にょろ島解禁アナウンスが既に表示されたか
     */
    public boolean has_announced_unlock = false;

    /**
     * 既に通知済みの次のアップグレード
     */
    public Set<Integer> announced_next_upgrades = new HashSet<>();
}
