package com.quatera.moo.scene.grokeevent.model;

import com.quatera.moo.api.ranking.model.Ranker;

/**
 * One line of the event ranking.
 */
public class RankerModel {
    public final int rank;
    public final String code;
    public final String name;
    public final int point;
    /** Rank of the border this line stands for, or -1 when it is not a border line. */
    public final int border;
    public final int iconId;

    public RankerModel(Ranker ranker) {
        this(ranker.rank, ranker.code, ranker.name, ranker.point, -1, ranker.iconId);
    }

    public RankerModel(int rank, String code, String name, int point, int border, int iconId) {
        this.rank = rank;
        this.code = code;
        this.name = name;
        this.point = point;
        this.border = border;
        this.iconId = iconId;
    }
}
