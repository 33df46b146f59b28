/*
 * Describes one item inside a limited-time package as Jackson reads it. Its present type, present
 * code and value are exposed to the welcome package icon through the IWelcomePackage interface.
 * getMessage picks the message for a language, falling back to English.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

// 期間限定パックの中に入っているアイテムの情報
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackageItem implements WelcomePackageItemIcon.IWelcomePackage {
    // アイテムID
    public int itemId;
    // アイテム付与かルビー付与か
    public int presentType;
    public String presentCode;
    // アイテムの個数 or ルビーの個数
    public int value;
    // 各言語のメッセージ
    public String messageJa;
    public String messageEn;
    public String messageZhTw;
    public String messageTh;

    @Override
    public String toString() {
        return "LimitedPackageItem{" +
                "itemId=" + itemId +
                ", presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", value=" + value +
                ", messageJa='" + messageJa + '\'' +
                ", messageEn='" + messageEn + '\'' +
                ", messageZhTw='" + messageZhTw + '\'' +
                ", messageTh='" + messageTh + '\'' +
                '}';
    }

    /**
     * These three overrides return the raw fields, so the icon sees exactly the values parsed from
     * JSON.
     */
    @Override
    public int getPresentType() {
        return presentType;
    }

    @Override
    public String getPresentCode() {
        return presentCode;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns the chosen field as is, even if it is null. For example, Lang.ZH_TW gives
     * messageZhTw, while any constant besides the four listed gives messageEn.
     */
    public String getMessage(Lang lang) {
        switch (lang) {
            case JA:
                return messageJa;
            case EN:
                return messageEn;
            case ZH_TW:
                return messageZhTw;
            case TH:
                return messageTh;
            default:
                return messageEn;
        }
    }
}
