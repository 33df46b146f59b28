package com.quatera.moo.api.ranking.model;

/**
 * id is the ranking event id.
 */
public class RankingUserRankReq {
    public String code;
    public String id;
}
