/*
 * Request model with no fields, so it carries no data.
 */
package com.quatera.moo.api.news.model;

public class NewsReq {
}
