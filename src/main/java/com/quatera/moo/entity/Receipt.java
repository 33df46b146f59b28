package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A store purchase kept in the local save until the game server has accepted it. order holds the
 * purchase data the store returned and signature its signature.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt {
    public int type;
    public String productId;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "Receipt{" +
                "type=" + type +
                ", productId='" + productId + '\'' +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
