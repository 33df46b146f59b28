/*
 * Campaign request body holding a single code; toString wraps the code in single quotes.
 */
package com.quatera.moo.api.partycampaign.model;

public class PartyCampaignReq {
  public String code;

  @Override
  public String toString() {
    return "PartyCampaignReq{" +
            "code='" + code + '\'' +
            '}';
  }
}
