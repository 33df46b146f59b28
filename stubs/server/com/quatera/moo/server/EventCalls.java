/*
 * Stand-in for the game's server (test class path only), the calls of what runs for a time:
 * events, campaigns, lots, login bonuses, packages, packs and SP tickets. Nothing runs: the
 * plainest valid reply, empty lists.
 */
package com.quatera.moo.server;

import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.partycampaign.model.PartyCampaignRes;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.spticket.model.SPTicketRes;

final class EventCalls {
    private final GameServer server;

    EventCalls(GameServer server) {
        this.server = server;
        server.plain("c/event/event", EventRes.class);
        server.plain("c/ranking_event/event", RankingEventRes.class);
        server.plain("c/party_campaign", PartyCampaignRes.class);
        server.plain("c/deco/rlist", RouletteListRes.class);
        server.plain("c/campaign/sale", SaleRes.class);
        server.plain("c/campaign/bonus", BonusRes.class);
        server.plain("c/groke_event/event", GrokeEventRes.class);
        server.plain("c/login_bonus/list", LoginBonusListRes.class);
        server.plain("c/limited_package/list", LimitedPackageListRes.class);
        server.plain("c/coordinate/list", CoordinateListRes.class);
        server.plain("c/sp_ticket", SPTicketRes.class);
    }
}
