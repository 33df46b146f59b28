/*
 * Holds no fields, and Home builds its request without using this type.
 */
package com.quatera.moo.api.home;

public class HomeReq {
    // パラメータ不要
}
