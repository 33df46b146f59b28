/*
 * Loads the island_treasure static data through AbstractHolder into one shared instance, then
 * removes every row whose able_flag is 0 so that later lookups see only the remaining treasures.
 */
package com.quatera.moo.entity.staticdata;

import java.io.IOException;

/**
 * 無人島の宝情報 island_treasure CSV ファイルのロードを担う。 {@link AbstractHolder} を継承。
 */
public class IslandTreasureHolder extends AbstractHolder<IslandTreasure> {
    public static final IslandTreasureHolder INSTANCE = new IslandTreasureHolder();

    private IslandTreasureHolder() {
        super("island_treasure", IslandTreasure.class);
    }

    /**
     * { @inheritDoc }
     */
    @Override
    public void load() throws IOException {
        // The parent load must finish first so that findAll has rows to scan. The removal uses
        // each row's id as the key into map.
        super.load();
        for (IslandTreasure data : findAll()) {
            // able_flag が 0 の宝は除外する
            if (data.able_flag == 0) {
                map.remove(data.id);
            }
        }
    }

}
