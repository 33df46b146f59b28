/*
 * Request body for the ranking event call: code, clientVersion and targetType.
 */
package com.quatera.moo.api.ranking.model;

public class RankingEventReq {
    public String code;
    public String clientVersion;
    public int targetType;
}
