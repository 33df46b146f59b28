/*
 * Carries maintenance titles and messages in four languages, decoded from JSON by matching field
 * names, plus a factory that fills them from local text.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaintenanceRes {
    public String maintenance_title_ja;
    public String maintenance_title_en;
    public String maintenance_title_zh_tw;
    public String maintenance_title_th;

    public String maintenance_message_ja;
    public String maintenance_message_en;
    public String maintenance_message_zh_tw;
    public String maintenance_message_th;

    /**
     * Every language slot gets the same LocalizeHolder text: system_3 for titles and system_4 for
     * messages. The result therefore reads the same whichever language field a caller picks. The
     * text is looked up on each call, so it reflects LocalizeHolder's state at that moment.
     */
    public static MaintenanceRes createDefault() {
        MaintenanceRes res = new MaintenanceRes();
        res.maintenance_title_ja = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_title_en = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_title_zh_tw = LocalizeHolder.INSTANCE.getText("system_3");
        res.maintenance_title_th = LocalizeHolder.INSTANCE.getText("system_3");

        res.maintenance_message_ja = LocalizeHolder.INSTANCE.getText("system_4");
        res.maintenance_message_en = LocalizeHolder.INSTANCE.getText("system_4");
        res.maintenance_message_zh_tw = LocalizeHolder.INSTANCE.getText("system_4");
        res.maintenance_message_th = LocalizeHolder.INSTANCE.getText("system_4");
        return res;
    }
}
