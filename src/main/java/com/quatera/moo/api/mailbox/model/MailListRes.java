/*
 * Mail list reply carrying a session id, a key and an array of Mailbox entries, with unknown JSON
 * fields skipped.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailListRes {
  public String sessionId;
  public byte[] cryptoKey;
  public Mailbox[] mailList;

  @Override
  public String toString() {
    String keyStr = "[";
    // Each key byte prints as unsigned 0..255, so byte -1 becomes 255; a null key prints as [].
    for(int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
      keyStr += (cryptoKey[i] & 0xff) + " ";
    }
    keyStr += "]";
    String base = "MailListRes{ sessionId:" + sessionId + " cryptKey:" + keyStr;
    base += " mailList [";
    // A null mailList also prints as empty brackets; each entry adds its own toString.
    if(mailList != null) {
      for (Mailbox mailbox: mailList) {
        base += mailbox;
      }
    }
    base += "] }";
    return base;
  }
}
