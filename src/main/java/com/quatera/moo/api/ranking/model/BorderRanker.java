package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The ranker standing at a reward border. Several rows may share one rank.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BorderRanker extends Ranker {
}
