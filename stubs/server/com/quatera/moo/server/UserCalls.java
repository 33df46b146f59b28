/*
 * Stand-in for the game's server (test class path only), the user's own calls beside the save:
 * reading mail, the receive and ticket histories, the name, the model change (transfer token),
 * the saved valley layouts, the ruby balance, and the notice page whose Last-Modified the news
 * check reads. Each answer is computed from the request and the user's state that GameServer keeps.
 */
package com.quatera.moo.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.coupon.model.CouponHistoryData;
import com.quatera.moo.api.coupon.model.CouponHistoryReq;
import com.quatera.moo.api.coupon.model.CouponHistoryRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayout;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailRes;
import com.quatera.moo.api.gardenlayout.model.GardenThumbnail;
import com.quatera.moo.api.mailbox.model.MailReadRes;
import com.quatera.moo.api.name.NameChangeRes;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.api.ticket.model.TicketHistoryReq;
import com.quatera.moo.api.ticket.model.TicketHistoryRes;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.api.user.model.RubyInfoRes;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.CouponDetail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class UserCalls {
    /** tokenStatus of the model-change replies: a token is issued, or none. */
    private static final int TOKEN_ISSUED = 1;
    private static final int TOKEN_NONE = 2;

    private final GameServer server;

    UserCalls(GameServer server) {
        this.server = server;
        server.route("c/mailbox/read", (user, json) -> {
            server.save(user, GameServer.read(json, GameServer.SaveReq.class));
            return new MailReadRes();
        });
        // The presents received and the ticket changes the saves reported, newest first.
        server.route("c/coupon/history", (user, json) -> {
            CouponHistoryReq req = GameServer.read(json, CouponHistoryReq.class);
            CouponHistoryRes res = new CouponHistoryRes();
            res.histories = newestFirst(user, user.couponHistory, req.offset, req.limit).toArray(new CouponHistoryData[0]);
            return res;
        });
        server.route("c/ticket/history", (user, json) -> {
            TicketHistoryReq req = GameServer.read(json, TicketHistoryReq.class);
            TicketHistoryRes res = new TicketHistoryRes();
            res.histories = newestFirst(user, user.ticketHistory, req.offset, req.limit).toArray(new TicketHistoryData[0]);
            return res;
        });
        server.route("v2/user/name", (user, json) -> {
            user.coreData.user_name = GameServer.JSON.readTree(json).path("name").asText();
            return new NameChangeRes();
        });
        server.route("c/user/mc_confirm", (user, json) -> modelChange(user, user.token));
        server.route("c/user/mchange", (user, json) -> {
            user.token = server.token();
            return modelChange(user, user.token);
        });
        server.route("c/user/mc_cancel", (user, json) -> {
            user.token = null;
            return modelChange(user, null);
        });
        server.route("c/user/mc_complete", (user, json) -> complete(GameServer.read(json, ModelChangeReq.class)));
        server.route("c/garden_layout/list", (user, json) -> {
            GardenLayoutListRes res = new GardenLayoutListRes();
            synchronized (user.layouts) {
                res.layouts = user.layouts.values().toArray(new GardenLayout[0]);
            }
            return res;
        });
        server.route("c/garden_layout/thumbnail", (user, json) -> thumbnails(user, GameServer.read(json, GardenLayoutThumbnailReq.class)));
        server.route("c/garden_layout/save", (user, json) -> saveLayout(user, GameServer.read(json, GardenLayoutSaveReq.class)));
        server.route("c/garden_layout/rename", (user, json) -> {
            GardenLayoutRenameReq req = GameServer.read(json, GardenLayoutRenameReq.class);
            synchronized (user.layouts) {
                layout(user, req.frameId).name = req.name;
            }
            return new GardenLayoutRenameRes();
        });
        server.route("c/garden_layout/delete", (user, json) -> {
            GardenLayoutDeleteReq req = GameServer.read(json, GardenLayoutDeleteReq.class);
            synchronized (user.layouts) {
                layout(user, req.frameId);
                user.layouts.remove(req.frameId);
                user.thumbnails.remove(req.frameId);
            }
            return new GardenLayoutDeleteRes();
        });
        server.route("c/user/ruby", (user, json) -> {
            RubyInfoRes res = new RubyInfoRes();
            res.coreData = user.coreData;
            return res;
        });
        // The notice page the news check asks for (HEAD) and the web view shows, one per language.
        for (String lang : new String[]{"web_ja", "web_en", "web_zh_tw", "web_th"}) {
            server.files.put("notice/android/release/" + lang + "/index.html",
                    "<html><body>news</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Adds to the histories what a save reports: the presents received (its couponDetails) and the
     * changes of the roulette ticket, the one TicketType (its ApiDetails of that type): what caused
     * each, and for a trade the present named by the cause id "type:code".
     */
    static void addHistories(GameServer.User user, GameServer.SaveReq req) {
        if (req.couponDetails != null) {
            for (CouponDetail detail : req.couponDetails) {
                CouponHistoryData history = new CouponHistoryData();
                history.id = user.couponHistory.size() + 1;
                history.presentType = detail.presentType;
                history.presentId = detail.presentId;
                history.presentCount = detail.presentCount;
                history.title = detail.title;
                history.message = detail.message;
                history.receivedAt = detail.receivedAt;
                user.couponHistory.add(history);
            }
        }
        for (JsonNode detail : req.details != null ? req.details : List.<JsonNode>of()) {
            if (!detail.path("type").asText().equals(TicketType.roulette.api.name())) {
                continue;
            }
            TicketHistoryData history = new TicketHistoryData();
            history.id = user.ticketHistory.size() + 1;
            history.count = detail.path("value").asInt();
            history.actionCode = detail.path("apiCause").path("type").asText(null);
            String[] present = detail.path("apiCause").path("id").asText("").split(":");
            if (present.length == 2 && present[0].matches("\\d+")) {
                history.presentType = Integer.parseInt(present[0]);
                history.presentId = present[1];
            }
            history.createdAt = System.currentTimeMillis() / 1000;
            user.ticketHistory.add(history);
        }
    }

    /** The user's list newest first, from offset, at most limit entries (no limit when 0). */
    private static <T> List<T> newestFirst(GameServer.User user, List<T> history, int offset, int limit) {
        List<T> list;
        synchronized (user) {
            list = new ArrayList<>(history);
        }
        Collections.reverse(list);
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
        return list.subList(from, to);
    }

    private static ModelChangeRes modelChange(GameServer.User user, String token) {
        ModelChangeRes res = new ModelChangeRes();
        res.code = user.code;
        res.uuid = user.uuid;
        res.token = token;
        res.tokenStatus = token != null ? TOKEN_ISSUED : TOKEN_NONE;
        return res;
    }

    /**
     * Moves an account to this install: the code and uuid of the user holding the entered code and
     * token; the token is used up. A wrong pair gets the model-change error code.
     */
    private ModelChangeRes complete(ModelChangeReq req) throws GameServer.Refused {
        GameServer.User holder = req.code == null ? null : server.users.get(req.code);
        if (holder == null || holder.token == null || !holder.token.equals(req.token)) {
            throw new GameServer.Refused(400, String.valueOf(ApiConstants.ERROR_CODE_CHANGE_MACHINE));
        }
        holder.token = null;
        return modelChange(holder, null);
    }

    private static GardenLayoutThumbnailRes thumbnails(GameServer.User user, GardenLayoutThumbnailReq req) {
        List<GardenThumbnail> thumbnails = new ArrayList<>();
        for (int frameId : req.frameIds) {
            byte[] image = user.thumbnails.get(frameId);
            if (image != null) {
                GardenThumbnail thumbnail = new GardenThumbnail();
                thumbnail.code = user.code;
                thumbnail.frameId = frameId;
                thumbnail.thumbnail = image;
                thumbnails.add(thumbnail);
            }
        }
        GardenLayoutThumbnailRes res = new GardenLayoutThumbnailRes();
        res.thumbnails = thumbnails.toArray(new GardenThumbnail[0]);
        return res;
    }

    private static GardenLayoutSaveRes saveLayout(GameServer.User user, GardenLayoutSaveReq req) {
        GardenLayout layout = new GardenLayout();
        layout.frameId = req.frameId;
        layout.name = req.name;
        layout.landType = req.landType;
        layout.squareDeco = req.squareDeco;
        layout.layout = req.layout;
        synchronized (user.layouts) {
            user.layouts.put(req.frameId, layout);
            user.thumbnails.put(req.frameId, req.thumbnail);
        }
        return new GardenLayoutSaveRes();
    }

    /** The user's layout in that frame; a frame with none is a refused call. */
    private static GardenLayout layout(GameServer.User user, int frameId) throws GameServer.Refused {
        GardenLayout layout = user.layouts.get(frameId);
        if (layout == null) {
            throw new GameServer.Refused(404, null);
        }
        return layout;
    }
}
