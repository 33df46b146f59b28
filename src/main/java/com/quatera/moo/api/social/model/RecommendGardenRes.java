/*
 * Holds a social API response with a session id, key bytes, and user and user-data strings, and
 * ignores unknown JSON fields when it is read. toString writes the key as space-separated unsigned
 * numbers in brackets; a null key prints as [].
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenRes {
    public String sessionId;
    public byte[] cryptoKey;
    public String user;
    public String userData;

    @Override
    public String toString() {
        String strCryptoKey = "[";
        // Each byte is masked to 0..255, so a byte of -1 prints as 255.
        for (int i=0;cryptoKey != null && i < cryptoKey.length; i++) {
            strCryptoKey += (0xff & cryptoKey[i]) + " ";
        }
        strCryptoKey += "]";
        String str = "RecommendGardenRes{ sessionId:" + sessionId + " cryptKey:"+ strCryptoKey;
        str += " user:" + user;
        str += " userData:" + userData;
        str += " }";
        return str;
    }
}
