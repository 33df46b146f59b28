/*
 * Stand-in for the game's server (test class path only), the calls of what runs for a time:
 * events, campaigns, lots, login bonuses, packages, packs and SP tickets. What runs is read from
 * events.json beside this file (dates there are seconds from the stand-in's start); the replies
 * are computed from each request and what the stand-in keeps of each player: ranking and groke
 * points (ranking points as the player's saved data holds them), the groke's cargo and the help
 * asked and given, lots drawn, login bonus days received, packages bought with rubies, serial
 * codes taken. Calls that carry the player's save data store it, as c/user/update does.
 */
package com.quatera.moo.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseRes;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.api.deco.model.RouletteRes;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.api.groke.cargo.model.CargoListRes;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.model.GrokeEventHelp;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageProduct;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseRes;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.api.partycampaign.model.PartyCampaignRes;
import com.quatera.moo.api.ranking.model.BorderRanker;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.api.ranking.model.RankingReward;
import com.quatera.moo.api.ranking.model.RankingUserRankRes;
import com.quatera.moo.api.ranking.model.RankingUserResultRes;
import com.quatera.moo.api.spticket.model.SPTicketConsumeRes;
import com.quatera.moo.api.spticket.model.SPTicketData;
import com.quatera.moo.api.spticket.model.SPTicketRes;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

final class EventCalls {
    /** What the stand-in keeps of one player for what runs for a time. */
    private static final class Progress {
        /** The events whose ranking reward the player received. */
        final Set<String> received = new HashSet<>();
        /**
         * Raised by filling a slot of the player's own cargo, by helping another player's cargo,
         * by publishing a full cargo, and by lots drawn with rubies while the groke event runs;
         * the groke ranking reads it.
         */
        int grokePoint;
        /**
         * The number of full cargos published; a part-filled cargo does not count.
         */
        int completedCount;
        /** The groke's cargo the player has out, or null. */
        Cargo cargo;
        /**
         * Roulette id mapped to the number of draw calls, incremented once per call whatever its
         * count.
         */
        final Map<String, Integer> executed = new HashMap<>();
        /** Login bonus id -> {days received, epoch day of the last}. */
        final Map<Long, long[]> bonusDays = new HashMap<>();
        /**
         * Limited package ids bought with rubies; a failed add is what refuses a second purchase.
         */
        final Set<Integer> packages = new HashSet<>();
        /**
         * Serial codes this player has already taken, so each code works once per player.
         */
        final Set<String> serialCodes = new HashSet<>();
        /**
         * The counter behind coupon ids: the first coupon is "<code>-1", the next "<code>-2", so
         * ids never repeat for one player.
         */
        int coupons;
    }

    /**
     * One shared mapper reads requests and turns the data tree into reply objects.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Resolved against the working directory, like the paths in Downloads.
     */
    private static final String DATA = "stubs/server/com/quatera/moo/server/events.json";
    private final GameServer server;
    /**
     * Read once; its dates are shifted in place by the constructor. Replies are built with
     * treeToValue, which makes new objects, so handlers can change the reply objects (executed
     * counts, login bonus states) without touching the tree.
     */
    private final JsonNode data;
    /**
     * A ConcurrentHashMap, so computeIfAbsent in of() creates at most one Progress per code even
     * when requests overlap.
     */
    private final Map<String, Progress> progress = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** Whether the groke event runs. */
    private final boolean groke;
    /**
     * Gives each created cargo a new appearanceId, starting at 1; help/other/process checks the
     * id, so help aimed at a cargo that was published and replaced is refused.
     */
    private long appearances;

    /**
     * The order matters: the data must be read and its dates shifted before the routes below
     * answer from it, and the banner path and minimumVersion come from the same tree.
     */
    EventCalls(GameServer server) throws IOException {
        this.server = server;
        data = JSON.readTree(Files.readAllBytes(Paths.get(DATA)));
        // With -DeventResults set, both events are moved back before the shift to now. If
        // resultStartDate is 3600, every non-zero date in that event first shifts by -3601, so
        // resultStartDate becomes -1; the shift below then makes it now - 1, and the event's other
        // dates keep the same distances from it.
        if (System.getProperty("eventResults") != null) {
            // The ranking and groke events ended a second ago and show their results.
            for (String event : new String[]{"rankingEvent", "grokeEvent"}) {
                shiftDates(data.get(event), -data.path(event).path("resultStartDate").asLong() - 1);
            }
        }
        shiftDates(data, System.currentTimeMillis() / 1000);
        server.minimumVersion = data.path("minimumVersion").asText();
        // The banner's path is read from the data; the bytes are served under
        // files/event/banner.png.
        server.files.put("files/event/banner.png", Files.readAllBytes(Paths.get(data.path("image").asText())));
        // What runs: "ranking", "groke" or "event" (the plain event), each alone.
        String running = System.getProperty("event", data.path("running").asText());
        // Kept as a field because roulette() also reads it to award groke points.
        groke = running.equals("groke");
        // Only the running event is answered from its data; the other two are routed through
        // server.plain with their reply type.
        if (running.equals("event")) {
            server.route("c/event/event", (user, json) -> JSON.treeToValue(data.get("event"), EventRes.class));
        } else {
            server.plain("c/event/event", EventRes.class);
        }
        // Party campaign, sale and bonus are answered from the data whichever event runs.
        server.route("c/party_campaign", (user, json) -> JSON.treeToValue(data.get("partyCampaign"), PartyCampaignRes.class));
        server.route("c/campaign/sale", (user, json) -> JSON.treeToValue(data.get("sale"), SaleRes.class));
        server.route("c/campaign/bonus", (user, json) -> JSON.treeToValue(data.get("bonus"), BonusRes.class));
        if (groke) {
            server.route("c/groke_event/event", (user, json) -> grokeEvent(user));
        } else {
            server.plain("c/groke_event/event", GrokeEventRes.class);
        }
        if (running.equals("ranking")) {
            server.route("c/ranking_event/event", (user, json) -> JSON.treeToValue(data.get("rankingEvent"), RankingEventRes.class));
        } else {
            server.plain("c/ranking_event/event", RankingEventRes.class);
        }
        // The ranking event's own calls are registered even when it is not running; its points
        // come from the save data, not from Progress.
        rankingCalls("c/ranking_event/", "rankingEvent", "rankingRewards", this::rankingPoint, RankingUserRankRes.class,
                RankingUserResultRes.class, RankingRankersRes.class, RankingBorderRankersRes.class, RankingReceiveRes.class);
        // The cargo, help and groke ranking routes, registered whether or not the groke event
        // runs.
        grokeCalls();
        server.route("c/deco/rlist", (user, json) -> {
            RouletteListRes res = new RouletteListRes();
            res.rouletteList = roulettes(user);
            return res;
        });
        // Both lot routes share roulette(); only the ticket route applies the ticket rules.
        server.route("c/deco/roulette", (user, json) -> roulette(user, JSON.readTree(json), false));
        server.route("c/deco/roulettes/ticket", (user, json) -> roulette(user, JSON.readTree(json), true));
        // Each bonus's past, today and future states are computed for this player on every call.
        server.route("c/login_bonus/list", (user, json) -> {
            LoginBonusListRes res = new LoginBonusListRes();
            res.loginBonusList = new ArrayList<>();
            for (JsonNode bonus : data.get("loginBonuses")) {
                res.loginBonusList.add(loginBonus(user, bonus));
            }
            return res;
        });
        server.route("c/login_bonus/receive", (user, json) -> receiveLoginBonus(user, JSON.readTree(json)));
        server.route("c/limited_package/list", (user, json) -> {
            LimitedPackageListRes res = new LimitedPackageListRes();
            res.limitedPackageList = new ArrayList<>();
            for (JsonNode node : data.get("limitedPackages")) {
                LimitedPackage limitedPackage = JSON.treeToValue(node, LimitedPackage.class);
                // A package shows as bought once purchaseLimitedPackage has recorded it for this
                // player.
                limitedPackage.isPurchased = of(user).packages.contains(limitedPackage.id);
                res.limitedPackageList.add(limitedPackage);
            }
            // The products are passed through as the data lists them.
            res.limitedPackageProducts = Arrays.asList(JSON.treeToValue(data.get("limitedPackageProducts"), LimitedPackageProduct[].class));
            return res;
        });
        server.route("c/limited_package/purchase", (user, json) -> purchaseLimitedPackage(user, JSON.readTree(json)));
        server.route("c/coordinate/list", (user, json) -> {
            CoordinateListRes res = new CoordinateListRes();
            res.coordinateList = JSON.treeToValue(data.get("coordinatePacks"), CoordinatePack[].class);
            return res;
        });
        // Nothing records a pack purchase, so the same pack can be bought again.
        server.route("c/coordinate/purchase", (user, json) -> purchaseCoordinatePack(user, JSON.readTree(json)));
        // Lists only the tickets whose itemId appears in the request's itemIds; a request without
        // itemIds gets an empty list.
        server.route("c/sp_ticket", (user, json) -> {
            Set<Integer> held = new HashSet<>();
            JSON.readTree(json).path("itemIds").forEach(id -> held.add(id.asInt()));
            List<SPTicketData> tickets = new ArrayList<>();
            for (SPTicketData ticket : JSON.treeToValue(data.get("spTickets"), SPTicketData[].class)) {
                if (held.contains(ticket.itemId)) {
                    tickets.add(ticket);
                }
            }
            SPTicketRes res = new SPTicketRes();
            res.spTickets = tickets.toArray(new SPTicketData[0]);
            return res;
        });
        server.route("c/sp_ticket/consume", (user, json) -> consumeSPTicket(user, JSON.readTree(json)));
        // The pre-registration route takes a serial code; see serialCode.
        server.route("c/campaign/prereg", (user, json) -> serialCode(user, JSON.readTree(json)));
        new PurchaseCalls(server);
    }

    /** Dates in the data are seconds from the start: each non-zero "...Date" becomes start + it. */
    private static void shiftDates(JsonNode node, long start) {
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                // A non-numeric "...Date" falls to the else branch, where the recursion finds no
                // object or array and leaves it unchanged.
                if (field.getKey().endsWith("Date") && field.getValue().isNumber() && field.getValue().asLong() != 0) {
                    ((ObjectNode) node).put(field.getKey(), start + field.getValue().asLong());
                } else {
                    shiftDates(field.getValue(), start);
                }
            }
        } else if (node.isArray()) {
            node.forEach(child -> shiftDates(child, start));
        }
    }

    private Progress of(GameServer.User user) {
        // Creates the record on the first call for a code; later calls return the same record.
        return progress.computeIfAbsent(user.code, code -> new Progress());
    }

    /** Stores the save data a call carries, as c/user/update does. */
    private void save(GameServer.User user, JsonNode req) throws IOException {
        // Converts the whole request, including any call-specific fields, into the server's save
        // request and hands it over.
        server.save(user, JSON.treeToValue(req, GameServer.SaveReq.class));
    }

    /**
     * Handlers throw this to answer a rejected request with status 400.
     */
    private static GameServer.Refused refused() {
        return new GameServer.Refused(400, null);
    }

    // Rankings: every player the stand-in keeps, by points, highest first.

    /** The player's ranking event points, as the save data it last sent holds them. */
    private int rankingPoint(GameServer.User user) {
        // Inflates the player's zlib-compressed save data and reads its ranking_event_data. The
        // point counts only when the saved id matches the current rankingEvent id, so points from
        // an earlier event give 0; missing or unreadable data also gives 0.
        try {
            JsonNode saved = JSON.readTree(ZlibUtils.inflate(user.userData)).path("ranking_event_data");
            return saved.path("id").asText().equals(data.path("rankingEvent").path("id").asText()) ? saved.path("point").asInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a Ranker for every player the server knows, sorts by points, highest first, and
     * numbers them. Each is created as a BorderRanker so borders() can cast the same objects.
     */
    private List<Ranker> rankers(ToIntFunction<GameServer.User> points) {
        List<Ranker> rankers = new ArrayList<>();
        for (GameServer.User user : server.users.values()) {
            Ranker ranker = new BorderRanker();
            ranker.code = user.code;
            // A player without a name is shown with an empty one.
            ranker.name = user.coreData.user_name == null ? "" : user.coreData.user_name;
            ranker.iconId = user.coreData.icon_id;
            ranker.point = points.applyAsInt(user);
            rankers.add(ranker);
        }
        rankers.sort((a, b) -> b.point - a.point);
        for (int i = 0; i < rankers.size(); i++) {
            // Tied points share the rank of the first of the tie, and the next rank skips: points
            // 50, 50, 30 give ranks 1, 1, 3.
            rankers.get(i).rank = i > 0 && rankers.get(i - 1).point == rankers.get(i).point ? rankers.get(i - 1).rank : i + 1;
        }
        return rankers;
    }

    private Ranker ranker(GameServer.User user, ToIntFunction<GameServer.User> points) {
        // The player is expected to be among server.users; otherwise get() throws
        // NoSuchElementException.
        return rankers(points).stream().filter(r -> r.code.equals(user.code)).findFirst().get();
    }

    private Ranker[] page(JsonNode req, ToIntFunction<GameServer.User> points) {
        List<Ranker> all = rankers(points);
        // The offset defaults to 0 and is clamped to the list size, and the limit defaults to 300.
        // With 5 players, offset 3 and no limit, players 4 and 5 are returned; an offset of 9
        // gives an empty page.
        int from = Math.min(req.path("offset").asInt(), all.size());
        int limit = req.path("limit").asInt(300);
        return all.subList(from, Math.min(all.size(), from + limit)).toArray(new Ranker[0]);
    }

    /** The players at each reward border's rank (the last one where there are fewer players). */
    private BorderRanker[] borders(JsonNode rewards, ToIntFunction<GameServer.User> points) throws IOException {
        List<Ranker> all = rankers(points);
        List<BorderRanker> borders = new ArrayList<>();
        for (RankingReward reward : JSON.treeToValue(rewards, RankingReward[].class)) {
            // A border is a rank, so the ranker at index border - 1, clamped to the last player.
            // With 3 players, borders 10 and 50 both clamp to index 2.
            Ranker at = all.get(Math.min(reward.border, all.size()) - 1);
            // Identity comparison works because every entry comes from the same list; only a
            // repeat of the previous entry is dropped, so with borders 10 and 50 and 3 players one
            // entry is left.
            if (borders.isEmpty() || borders.get(borders.size() - 1) != at) {
                borders.add((BorderRanker) at);
            }
        }
        return borders.toArray(new BorderRanker[0]);
    }

    /**
     * The ranking calls under the prefix (c/ranking_event/ or c/groke_event/), answered with the
     * given reply types: the player's rank, the result, the top rankers, the friends (the player and
     * the players it follows, as SocialCalls keeps them), the border rankers and the one receipt of
     * the reward.
     */
    private void rankingCalls(String prefix, String event, String rewards, ToIntFunction<GameServer.User> points,
                              Class<?> rank, Class<?> result, Class<?> rankers, Class<?> borders, Class<?> receive) {
        server.route(prefix + "user/progress", (user, json) -> reply(rank, "rank", ranker(user, points).rank));
        server.route(prefix + "user/result", (user, json) -> {
            Ranker own = ranker(user, points);
            // "received" reports whether this player already claimed this event's reward.
            return reply(result, "rank", own.rank, "point", own.point, "received", of(user).received.contains(event));
        });
        server.route(prefix + "all/progress", (user, json) -> reply(rankers, "rankers", page(JSON.readTree(json), points)));
        // Progress and results return the same page of the current standings.
        server.route(prefix + "all/results", (user, json) -> reply(rankers, "rankers", page(JSON.readTree(json), points)));
        // Friends means the caller plus the codes in its following map, kept in the overall rank
        // order.
        server.route(prefix + "friends/progress", (user, json) -> reply(rankers, "rankers", rankers(points).stream()
                .filter(r -> r.code.equals(user.code) || server.social.following(user).containsKey(r.code)).toArray(Ranker[]::new)));
        server.route(prefix + "border/progress", (user, json) -> reply(borders, "borderRankers", borders(data.path(event).get(rewards), points)));
        server.route(prefix + "user/receive", (user, json) -> {
            // The claim is recorded before the reward is worked out; a second claim for the same
            // event is refused.
            if (!of(user).received.add(event)) {
                throw refused();
            }
            // The reward of the player's rank comes as mail; the reply only confirms the claim.
            int own = ranker(user, points).rank;
            RankingReward[] all = JSON.treeToValue(data.path(event).get(rewards), RankingReward[].class);
            // The player's reward is the one with the smallest border that is not above its rank.
            // With borders 1, 10 and 100, rank 7 gets the border-10 reward; rank 150 finds none
            // and gets 0, which matches only a reward whose border is 0.
            int border = Arrays.stream(all).mapToInt(reward -> reward.border).filter(b -> b >= own).min().orElse(0);
            for (RankingReward reward : all) {
                if (reward.border == border) {
                    Mailbox mail = new Mailbox();
                    // An empty presentCode is treated as present id 0.
                    mail.coupon = coupon(user, reward.presentType, reward.presentCode.isEmpty() ? 0 : Integer.parseInt(reward.presentCode), reward.value);
                    // The event's English title fills every language's title and message.
                    mail.coupon.titleJa = mail.coupon.titleEn = mail.coupon.titleZhTw = mail.coupon.titleTh = data.path(event).path("titleEn").asText();
                    mail.coupon.messageJa = mail.coupon.messageEn = mail.coupon.messageZhTw = mail.coupon.messageTh = data.path(event).path("titleEn").asText();
                    // The mail's send time is the coupon's start, that is, now.
                    mail.sendDateTime = mail.coupon.startDate;
                    user.mailbox.add(mail);
                }
            }
            return reply(receive);
        });
    }

    /** A reply of the type with the given public fields set (name, value, name, value...). */
    private static Object reply(Class<?> type, Object... fields) throws ReflectiveOperationException {
        // The type needs a public no-argument constructor and public fields. Arguments come in
        // name, value pairs, so reply(type, "rank", 3) sets rank to 3, and reply(type) alone
        // returns an empty reply.
        Object res = type.getDeclaredConstructor().newInstance();
        for (int i = 0; i < fields.length; i += 2) {
            type.getField((String) fields[i]).set(res, fields[i + 1]);
        }
        return res;
    }

    // The groke event: the player's cargo, filled by the player and by the help of others.

    private GrokeEventRes grokeEvent(GameServer.User user) throws IOException {
        // The event's data with this player's groke points and completed count added.
        GrokeEventRes res = JSON.treeToValue(data.get("grokeEvent"), GrokeEventRes.class);
        res.point = of(user).grokePoint;
        res.completedCount = of(user).completedCount;
        return res;
    }

    private static Slot slot(Cargo cargo, int slotId) throws GameServer.Refused {
        // A player without a cargo, or a slot id the cargo lacks, is refused.
        for (Slot slot : cargo == null ? new Slot[0] : cargo.slots) {
            if (slot.slotId == slotId) {
                return slot;
            }
        }
        throw refused();
    }

    private void grokeCalls() {
        ToIntFunction<GameServer.User> points = user -> of(user).grokePoint;
        // Each requested code gets that player's cargo; an unknown code, or a player with no cargo
        // out, gets an empty cargo carrying only the code.
        server.route("c/groke_event/cargo/list", (user, json) -> {
            List<Cargo> cargos = new ArrayList<>();
            for (JsonNode code : JSON.readTree(json).path("codes")) {
                GameServer.User target = server.users.get(code.asText());
                Cargo cargo = target == null ? null : of(target).cargo;
                if (cargo == null) {
                    cargo = new Cargo();
                    cargo.code = code.asText();
                    cargo.slots = new Slot[0];
                }
                cargos.add(cargo);
            }
            CargoListRes res = new CargoListRes();
            res.cargos = cargos.toArray(new Cargo[0]);
            return res;
        });
        server.route("c/groke_event/cargo/create", (user, json) -> {
            CargoCreateRes res = new CargoCreateRes();
            // Result 2 means the player already had a cargo out, and that cargo is returned
            // unchanged.
            res.createResult = 2;
            if (of(user).cargo == null) {
                // A new cargo is a copy of the data's template, numbered with the next appearance
                // id and given the level the request asks for.
                Cargo cargo = JSON.treeToValue(data.get("cargo"), Cargo.class);
                cargo.code = user.code;
                cargo.appearanceId = ++appearances;
                cargo.lv = JSON.readTree(json).path("lv").asInt();
                of(user).cargo = cargo;
                res.createResult = 1;
            }
            res.cargo = of(user).cargo;
            return res;
        });
        server.route("c/groke_event/cargo/update", (user, json) -> {
            JsonNode req = JSON.readTree(json);
            Slot slot = slot(of(user).cargo, req.path("slotId").asInt());
            // The request must name the slot's exact item and amount, and the slot must still be
            // open; otherwise it is refused.
            if (slot.slotState == 1 || slot.itemId != req.path("itemId").asInt() || slot.itemAmount != req.path("itemAmount").asInt()) {
                throw refused();
            }
            // The save runs before the slot changes, so a save that throws leaves the slot open
            // and the points unchanged.
            save(user, req);
            slot.slotState = 1;
            of(user).grokePoint += slot.rewardPoint;
            CargoUpdateRes res = new CargoUpdateRes();
            res.updateResult = 1;
            res.currentPoint = of(user).grokePoint;
            return res;
        });
        server.route("c/groke_event/cargo/publish", (user, json) -> {
            Progress own = of(user);
            CargoPublishRes res = new CargoPublishRes();
            if (own.cargo == null) {
                // Result 3: the player has no cargo to publish.
                res.publishResult = 3;
                return res;
            }
            // A part-filled cargo ships too (the game's confirm offers it): only a full one
            // completes and earns the boss reward.
            res.completed = Arrays.stream(own.cargo.slots).allMatch(slot -> slot.slotState == 1) ? 1 : 0;
            // completed is 0 or 1, so the boss reward's points are added only for a full cargo.
            own.grokePoint += own.cargo.bossReward.rewardPoint * res.completed;
            own.completedCount += res.completed;
            res.publishResult = 1;
            res.completedSlotIds = Arrays.stream(own.cargo.slots).filter(slot -> slot.slotState == 1).mapToInt(slot -> slot.slotId).toArray();
            res.completedCount = own.completedCount;
            res.currentPoint = own.grokePoint;
            // Clearing the cargo lets create make a new one with a new appearanceId; helpers still
            // aiming at the old one get result 5.
            own.cargo = null;
            return res;
        });
        server.route("c/groke_event/help/me/request", (user, json) -> {
            JsonNode req = JSON.readTree(json);
            Cargo cargo = of(user).cargo;
            // slot() has already refused a missing cargo, so cargo is not null below.
            Slot slot = slot(cargo, req.path("slotId").asInt());
            // The request's save data is stored even when help is then refused with result 3.
            save(user, req);
            HelpRequestRes res = new HelpRequestRes();
            long asked = Arrays.stream(cargo.slots).filter(s -> s.helpState != 0).count();
            // Result 3 when the slot is already filled, already asked for, or when as many slots
            // as maxHelpCount have been asked. With maxHelpCount 2 and two slots asked, a third
            // request gets 3.
            res.helpResult = slot.slotState == 1 || slot.helpState != 0 || asked >= data.path("grokeEvent").path("maxHelpCount").asInt() ? 3 : 1;
            if (res.helpResult == 1) {
                slot.helpState = 1;
            }
            return res;
        });
        server.route("c/groke_event/help/other/availables", (user, json) -> {
            List<GrokeEventHelp> helps = new ArrayList<>();
            for (JsonNode code : JSON.readTree(json).path("targetIds")) {
                GameServer.User target = server.users.get(code.asText());
                Cargo cargo = target == null ? null : of(target).cargo;
                // Only slots that were asked for and are still open are offered; targets with none
                // are left out of the reply.
                int[] asked = cargo == null ? new int[0]
                        : Arrays.stream(cargo.slots).filter(s -> s.helpState == 1 && s.slotState != 1).mapToInt(s -> s.slotId).toArray();
                if (asked.length > 0) {
                    GrokeEventHelp help = new GrokeEventHelp();
                    help.code = cargo.code;
                    help.appearanceId = cargo.appearanceId;
                    help.slotIds = asked;
                    helps.add(help);
                }
            }
            HelpAvailableRes res = new HelpAvailableRes();
            res.helps = helps.toArray(new GrokeEventHelp[0]);
            return res;
        });
        server.route("c/groke_event/help/other/process", (user, json) -> {
            JsonNode req = JSON.readTree(json);
            GameServer.User target = server.users.get(req.path("targetId").asText());
            // A player cannot help its own cargo: if the target is the caller's own User object,
            // the cargo is treated as missing.
            Cargo cargo = target == null || target == user ? null : of(target).cargo;
            HelpProcessRes res = new HelpProcessRes();
            res.helpResult = 5;
            // The appearanceId must match the cargo now out, so help aimed at a replaced cargo
            // gets result 5.
            if (cargo != null && cargo.appearanceId == req.path("appearanceId").asLong()) {
                Slot slot = slot(cargo, req.path("slotId").asInt());
                // Help fills the slot only if it was asked for, is still open, and the item
                // matches; the amount is not checked here.
                if (slot.helpState == 1 && slot.slotState != 1 && slot.itemId == req.path("itemId").asInt()) {
                    save(user, req);
                    slot.slotState = 1;
                    slot.helpState = 2;
                    slot.helperId = user.code;
                    slot.helperName = user.coreData.user_name == null ? "" : user.coreData.user_name;
                    // The slot's points go to the helper; the owner gains only the filled slot,
                    // which counts when the cargo is published.
                    of(user).grokePoint += slot.rewardPoint;
                    res.helpResult = 1;
                }
            }
            // The helper's own points, returned whether or not the help succeeded.
            res.currentPoint = of(user).grokePoint;
            return res;
        });
        // The groke ranking orders players by the points kept in Progress.
        rankingCalls("c/groke_event/", "grokeEvent", "grokeRewards", points, GrokeRankingUserRankRes.class,
                GrokeRankingUserResultRes.class, GrokeRankingRankersRes.class, GrokeEventBorderRankersRes.class, GrokeEventReceiveRes.class);
    }

    // Lots: each draw picks a deco of the lot's set by weight and hands it as a coupon.

    private Roulette[] roulettes(GameServer.User user) throws IOException {
        // A fresh copy from the data on every call, with this player's draw counts filled in.
        Roulette[] roulettes = JSON.treeToValue(data.get("roulettes"), Roulette[].class);
        for (Roulette roulette : roulettes) {
            roulette.executed = of(user).executed.getOrDefault(roulette.id, 0);
        }
        return roulettes;
    }

    private Coupon coupon(GameServer.User user, int presentType, int id, long value) {
        Coupon coupon = new Coupon();
        // The counter is incremented before use, so ids start at "<code>-1".
        coupon.id = user.code + "-" + ++of(user).coupons;
        coupon.presentType = presentType;
        coupon.presentCode = String.valueOf(id);
        coupon.value = value;
        // Every coupon starts now, in epoch seconds.
        coupon.startDate = System.currentTimeMillis() / 1000;
        return coupon;
    }

    private RouletteRes roulette(GameServer.User user, JsonNode req, boolean ticket) throws IOException {
        // An unknown roulette id is refused.
        Roulette roulette = Arrays.stream(roulettes(user)).filter(r -> r.id.equals(req.path("rouletteId").asText())).findFirst().orElseThrow(EventCalls::refused);
        int count = req.path("count").asInt();
        // A draw needs a count of at least 1; a ticket draw also needs a roulette with a positive
        // ticket and a count of exactly 1.
        if (count < 1 || ticket && (roulette.ticket <= 0 || count != 1)) {
            throw refused();
        }
        save(user, req);
        // The draw below needs a total weight above 0, since nextInt throws
        // IllegalArgumentException otherwise.
        int total = Arrays.stream(roulette.itemSets.items).mapToInt(item -> item.weight).sum();
        RouletteRes res = new RouletteRes();
        res.items = new Item[count];
        res.coupons = new Coupon[count];
        for (int i = 0; i < count; i++) {
            // A weighted pick: with weights 5, 3 and 2 (total 10), a pick of 6 passes the first
            // item (6 - 5 = 1) and stops at the second (1 - 3 = -2 < 0), so values 5 to 7 select
            // the second item.
            int pick = random.nextInt(total);
            for (Item item : roulette.itemSets.items) {
                pick -= item.weight;
                if (pick < 0) {
                    res.items[i] = item;
                    // Present type 6 with the item's id and amount 1.
                    res.coupons[i] = coupon(user, 6, item.id, 1);
                    break;
                }
            }
        }
        // One call counts as one execution, whatever its count.
        of(user).executed.merge(roulette.id, 1, Integer::sum);
        if (groke && !ticket) {
            // A groke event running gives points for a lot drawn with rubies (40 one, 200 several).
            of(user).grokePoint += count == 1 ? 40 : 200;
            res.grokeCurrentPoint = of(user).grokePoint;
        }
        // The refreshed list already includes this draw.
        res.rouletteList = roulettes(user);
        return res;
    }

    // Login bonuses: one day a day, in order; the next day's item is "today" once the day turns.

    private LoginBonus loginBonus(GameServer.User user, JsonNode node) throws IOException {
        LoginBonus bonus = JSON.treeToValue(node, LoginBonus.class);
        // A player with no record starts at {0, -1}: nothing received and no day that can match
        // today.
        long[] days = of(user).bonusDays.getOrDefault(bonus.id, new long[]{0, -1});
        // Days are whole days since the epoch in UTC, so the day turns at midnight UTC.
        boolean receivedToday = days[1] == System.currentTimeMillis() / 86400000L;
        // If day 3 was received yesterday, today is 4: days 1 to 3 are PAST and received, 4 is
        // TODAY and later days are FUTURE. If day 3 was received today, day 3 stays TODAY and day
        // 4 is FUTURE.
        long today = receivedToday ? days[0] : days[0] + 1;
        for (LoginBonusItem item : bonus.items) {
            item.today = item.day < today ? LoginBonusItem.PAST : item.day == today ? LoginBonusItem.TODAY : LoginBonusItem.FUTURE;
            item.isReceived = item.day <= days[0];
        }
        return bonus;
    }

    /**
     * Rebuilds each bonus's state for this player and accepts only the requested day, and only
     * when it is today's item and not yet received.
     */
    private LoginBonusReceiveRes receiveLoginBonus(GameServer.User user, JsonNode req) throws IOException {
        for (JsonNode node : data.get("loginBonuses")) {
            LoginBonus bonus = loginBonus(user, node);
            if (bonus.id != req.path("loginBonusId").asLong()) {
                continue;
            }
            for (LoginBonusItem item : bonus.items) {
                if (item.day == req.path("day").asInt() && item.today == LoginBonusItem.TODAY && !item.isReceived) {
                    save(user, req);
                    // The record becomes that day plus today's epoch day, so the next day opens
                    // once the UTC day turns.
                    of(user).bonusDays.put(bonus.id, new long[]{item.day, System.currentTimeMillis() / 86400000L});
                    return new LoginBonusReceiveRes();
                }
            }
        }
        // An unknown bonus id, the wrong day, or a day already received is refused.
        throw refused();
    }

    // Packages, packs and SP tickets bought or used with what the player has in the game.

    private LimitedPackagePurchaseRes purchaseLimitedPackage(GameServer.User user, JsonNode req) throws IOException {
        for (LimitedPackage limitedPackage : JSON.treeToValue(data.get("limitedPackages"), LimitedPackage[].class)) {
            // Only a package priced in rubies is bought here; one sold for money goes through the store.
            if (limitedPackage.id == req.path("packageId").asInt() && limitedPackage.value > 0
                    && of(user).packages.add(limitedPackage.id)) {
                // The package is recorded before the save, so a second request for the same
                // package is refused from then on.
                save(user, req);
                return new LimitedPackagePurchaseRes();
            }
        }
        throw refused();
    }

    private CoordinatePurchaseRes purchaseCoordinatePack(GameServer.User user, JsonNode req) throws IOException {
        CoordinatePurchaseRes res = new CoordinatePurchaseRes();
        res.coordinateList = JSON.treeToValue(data.get("coordinatePacks"), CoordinatePack[].class);
        // An unknown pack id is refused; a known one is saved and each of its home items comes
        // back as a coupon.
        CoordinatePack pack = Arrays.stream(res.coordinateList).filter(p -> p.id.equals(req.path("coordinatePackId").asText())).findFirst().orElseThrow(EventCalls::refused);
        save(user, req);
        res.homeItems = pack.homeItemSets.items;
        res.coupons = new Coupon[res.homeItems.length];
        for (int i = 0; i < res.homeItems.length; i++) {
            CoordinateItem item = res.homeItems[i];
            // Each coupon carries the item's own present type, id and amount.
            res.coupons[i] = coupon(user, item.type, item.id, item.amount);
        }
        return res;
    }

    /** A campaign's serial code, taken once by each player: its present comes as mail. */
    private PreRegistrationRes serialCode(GameServer.User user, JsonNode req) {
        PreRegistrationRes res = new PreRegistrationRes();
        // Result 9 stands for an unknown code or one this player already took; 1 means the code
        // was accepted.
        res.resultCode = 9;
        String code = req.path("serialCode").asText();
        for (JsonNode serial : data.get("serialCodes")) {
            if (serial.path("serialCode").asText().equals(code) && of(user).serialCodes.add(code)) {
                res.resultCode = 1;
                res.mail = new Mailbox();
                // The mail goes back in the reply only; unlike a ranking reward, it is not added
                // to user.mailbox.
                res.mail.coupon = coupon(user, serial.path("presentType").asInt(), serial.path("presentCode").asInt(), serial.path("value").asLong());
                Coupon coupon = res.mail.coupon;
                // The serial's title fills every language's title and message.
                coupon.titleJa = coupon.titleEn = coupon.titleZhTw = coupon.titleTh = serial.path("title").asText();
                coupon.messageJa = coupon.messageEn = coupon.messageZhTw = coupon.messageTh = serial.path("title").asText();
                res.mail.sendDateTime = System.currentTimeMillis() / 1000;
            }
        }
        return res;
    }

    private SPTicketConsumeRes consumeSPTicket(GameServer.User user, JsonNode req) throws IOException {
        for (SPTicketData ticket : JSON.treeToValue(data.get("spTickets"), SPTicketData[].class)) {
            if (ticket.itemId != req.path("itemId").asInt()) {
                continue;
            }
            // Type 1 is an exchange and must name one of the ticket's trade items with its exact
            // deco id and amount; any other type needs only the ticket's item id.
            boolean exchange = req.path("type").asInt() == 1;
            boolean offered = !exchange || Arrays.stream(ticket.tradeItems)
                    .anyMatch(item -> item.decoId == req.path("decoId").asInt() && item.amount == req.path("decoAmount").asInt());
            if (offered) {
                save(user, req);
                return new SPTicketConsumeRes();
            }
        }
        // An unknown item id, or an exchange that matches no trade item, is refused.
        throw refused();
    }
}
