package com.quatera.moo.api.mailbox.model;

/**
 * Body of the deprecated MailList call, which nothing sends any more; the mail list now comes with
 * login and update.
 */
public class MailListReq {
}
