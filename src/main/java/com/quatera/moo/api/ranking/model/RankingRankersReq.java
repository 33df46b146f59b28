package com.quatera.moo.api.ranking.model;

/**
 * Asks for limit rankers from offset on, of the event id.
 */
public class RankingRankersReq {
    public String code;
    public String id;
    public int limit;
    public int offset;
}
