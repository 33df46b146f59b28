package com.quatera.moo.api.ranking.model;

/**
 * id is the ranking event id.
 */
public class RankingReceiveReq {
    public String code;
    public String id;
}
