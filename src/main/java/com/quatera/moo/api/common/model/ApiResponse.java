package com.quatera.moo.api.common.model;

public class ApiResponse {
    public byte[] cryptoKey; // 暗号化キー
    public String sessionId;

    /**
     * Shows "null" in place of the length when cryptoKey is null.
     */
    public String toString() {
        // 暗号化キーの中身はログに出さず、長さのみ表示
        String format = "[";
        format += (cryptoKey != null ? cryptoKey.length + " bytes" : "null");
        format += "]";

        format += " sessionId:" + sessionId;
        return format;
    }

}
