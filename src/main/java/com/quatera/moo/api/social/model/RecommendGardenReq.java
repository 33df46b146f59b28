package com.quatera.moo.api.social.model;

/**
 * Body of the RecommendGarden calls, which nothing sends.
 */
public class RecommendGardenReq {
}
