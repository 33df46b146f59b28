/*
 * Holds one start-dash login bonus record: which login count it belongs to, the reward it grants,
 * its frame design and an inbox title and message in four languages. Jackson fills the public
 * fields from static data and ignores any extra properties. The nested FrameDesign enum is read
 * from and written to JSON as a plain integer. Records sort by login count, and the two getters
 * pick the text field that matches a Lang.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDashLoginBonus implements Comparable<StartDashLoginBonus> {
    public int id;
    public int login_count;
    public FrameDesign frame_design;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public String inbox_title_ja;
    public String inbox_title_en;
    public String inbox_title_zh_tw;
    public String inbox_title_th;
    public String inbox_message_ja;
    public String inbox_message_en;
    public String inbox_message_zh_tw;
    public String inbox_message_th;

    @Override
    public int compareTo(StartDashLoginBonus o) {
        // Orders by login_count rising, e.g. a record at login 3 compared with one at login 5
        // gives -2.
        return login_count - o.login_count;
    }

    /**
     * The switch returns the matching language's field; any Lang value without a case falls
     * through to English, and a null lang makes the enum switch throw NullPointerException.
     */
    public String getInboxTitle(final Lang lang) {
        switch (lang) {
            case JA:
                return inbox_title_ja;
            case EN:
                return inbox_title_en;
            case ZH_TW:
                return inbox_title_zh_tw;
            case TH:
                return inbox_title_th;
        }
        return inbox_title_en;
    }

    /**
     * Selects text the same way as getInboxTitle, but from the message fields.
     */
    public String getInboxMessage(final Lang lang) {
        switch (lang) {
            case JA:
                return inbox_message_ja;
            case EN:
                return inbox_message_en;
            case ZH_TW:
                return inbox_message_zh_tw;
            case TH:
                return inbox_message_th;
        }
        return inbox_message_en;
    }

    @Override
    public String toString() {
        return "StartDashLoginBonus {" + "id=" + id + ", login_count=" + login_count + ", frame_design=" + frame_design + ", reward_type=" + reward_type + ", reward_code=" + reward_code + ", reward_value=" + reward_value + ", inbox_title_ja=" + inbox_title_ja + ", inbox_title_en=" + inbox_title_en + ", inbox_title_zh_tw=" + inbox_title_zh_tw + ", inbox_title_th=" + inbox_title_th + ", inbox_message_ja=" + inbox_message_ja + ", inbox_message_en=" + inbox_message_en + ", inbox_message_zh_tw=" + inbox_message_zh_tw + ", inbox_message_th=" + inbox_message_th + '}';
    }

    public enum FrameDesign {
        Normal(0),
        Gorgeous(1);

        private final int value;

        private FrameDesign(final int value) {
            this.value = value;
        }

        /**
         * Jackson calls this to turn the stored integer into a constant by scanning values(): 0
         * gives Normal, 1 gives Gorgeous, and any other number throws IllegalArgumentException,
         * which fails deserialization of the record.
         */
        @JsonCreator
        public static FrameDesign fromValue(final int value) {
            for (final FrameDesign design : FrameDesign.values()) {
                if (design.value == value) {
                    return design;
                }
            }
            throw new IllegalArgumentException("invalid value: " + value);
        }

        /**
         * Makes Jackson write the constant back as its integer, so fromValue can read it again.
         */
        @JsonValue
        public int toValue() {
            return value;
        }
    }
}
