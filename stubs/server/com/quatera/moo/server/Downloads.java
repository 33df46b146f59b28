/*
 * Stand-in for the game's server (test class path only), its downloads: the asset list that
 * c/user/assets answers and the files it names, packed as the game's encrypted zip assets.
 */
package com.quatera.moo.server;

import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.asset.model.AssetReq;
import com.quatera.moo.api.asset.model.AssetRes;
import com.quatera.moo.logic.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Downloads {
    /** The stand-in's data files: the download rows and the atlas page. */
    private static final String DATA = "stubs/server/downloads";
    private final GameServer server;

    Downloads(GameServer server) {
        this.server = server;
        server.route("c/user/assets", (user, json) -> assets(GameServer.read(json, AssetReq.class)));
    }

    /**
     * The asset list: one download for each atlas type the farm loads (s_deco, deco, chara,
     * home_deco, social_icon, the six bg atlases and the how-to help pages) and the static data
     * it reads from downloads (shop, animation_link, square_shop, icon, trade_deco, trade_item,
     * square_trade_item), each packed as the game expects it (a zip, AES-CFB encrypted with the
     * listed key and iv). The atlases are plain placeholders on one page of solid squares
     * (downloads/page.png), a square of its own for each region the code or a data row looks up;
     * the data are the files in downloads/.
     */
    private AssetRes assets(AssetReq req) throws IOException {
        Map<String, byte[]> bg = new LinkedHashMap<>();
        for (String name : new String[]{"bg", "bg2", "bg3"}) {
            // The ground piece of expansion_map (set_asset 2).
            atlas(bg, name, "2");
        }
        for (String name : new String[]{"bgdeco", "bgdeco2", "bgdeco3"}) {
            // The cover of a locked expansion area (set_asset 1).
            atlas(bg, name, "1");
        }
        List<String> charas = new ArrayList<>();
        for (int chara = 1; chara <= 4; chara++) {
            // Frame 1 of animations 1-8 of each chara row ("chara-animation-frame").
            for (int animation = 1; animation <= 8; animation++) {
                charas.add(chara + "-" + animation + "-1");
            }
        }
        // The collection's chara tab icon.
        charas.add("7-6-1");
        for (int chara : new int[]{1, 4, 5, 7, 14}) {
            // Home create's together charas: frames 1-3 of animation 1 and frame 1 of animation 9.
            for (String frame : new String[]{"-1-1", "-1-2", "-1-3", "-9-1"}) {
                if (!charas.contains(chara + frame)) {
                    charas.add(chara + frame);
                }
            }
        }
        AssetRes res = new AssetRes();
        res.assetList = new AssetInfo[]{
                asset(req, 3, "s_deco", atlas(new LinkedHashMap<>(), "s_deco_thumb", "s101-thumb", "s102-thumb", "s103-thumb")),
                // Each shop row by id, and the collection's deco tab icons.
                asset(req, 1, "deco", atlas(new LinkedHashMap<>(), "deco", "1001", "1002", "1003", "1004", "1005", "1006",
                        "1007", "1008", "1009", "1010", "1011", "1012", "3020", "10001", "10008-1-2", "2003",
                        // Function deco 10005: disabled, idle by level (1 is the shop row's), running, start.
                        "10005", "10005-0", "10005-2", "10005-3", "10005-4", "10005-5", "10005-1-2", "10005-1-3",
                        // Function deco 10004's states: disabled, idle, running (two), start frames.
                        "10004-0", "10004-1-1", "10004-1-2", "10004-1-3", "10004-2-1", "10004-2-2",
                        // Function deco 10006: disabled, idle, running, start.
                        "10006-0", "10006-1", "10006-2", "10006-3")),
                asset(req, 2, "chara", atlas(new LinkedHashMap<>(), "chara", charas.toArray(new String[0]))),
                asset(req, 4, "home_deco", atlas(new LinkedHashMap<>(), "home_deco", "h300101", "h300102", "h300103", "h100101", "h500101")),
                asset(req, 5, "social_icon", atlas(new LinkedHashMap<>(), "social_icon", "icon9999", "icon1", "icon2")),
                asset(req, 6, "bg", bg),
                asset(req, 7, "help", atlas(atlas(new LinkedHashMap<>(), "help-1", "help-1-1-en", "help-1-2-en"), "help-2", "help-2-1-en")),
                data(req, 101, "shop"),
                data(req, 102, "animation_link"),
                data(req, 103, "square_shop"),
                data(req, 106, "icon"),
                data(req, 107, "trade_deco"),
                data(req, 108, "trade_item"),
                data(req, 109, "square_trade_item"),
        };
        return res;
    }

    /**
     * Adds a text atlas "<name>.txt" (libGDX 1.11) with its page "<name>.png": the placeholder
     * page, the n-th region on its n-th square.
     */
    private static Map<String, byte[]> atlas(Map<String, byte[]> entries, String name, String... regions) throws IOException {
        StringBuilder text = new StringBuilder(name + ".png\nsize:256,256\nformat:RGBA8888\nfilter:Nearest,Nearest\nrepeat:none\n");
        for (int i = 0; i < regions.length; i++) {
            text.append(regions[i]).append("\nbounds:").append(i % 8 * 32).append(',').append(i / 8 * 32).append(",32,32\n");
        }
        entries.put(name + ".txt", text.toString().getBytes(StandardCharsets.UTF_8));
        entries.put(name + ".png", Files.readAllBytes(Paths.get(DATA, "page.png")));
        return entries;
    }

    /** A static data download of the rows in downloads/<name>.json. */
    private AssetInfo data(AssetReq req, int type, String name) throws IOException {
        return json(req, type, name, new String(Files.readAllBytes(Paths.get(DATA, name + ".json")), StandardCharsets.UTF_8));
    }

    /** A static data download: "<name>.gzjson", the gzipped JSON. */
    private AssetInfo json(AssetReq req, int type, String name, String json) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(name + ".gzjson", gz.toByteArray());
        return asset(req, type, name, entries);
    }

    /** One listed asset: the entries zipped, encrypted with a fresh key and iv, served by path. */
    private AssetInfo asset(AssetReq req, int type, String name, Map<String, byte[]> entries) throws IOException {
        AssetInfo info = new AssetInfo();
        info.assetType = type;
        info.clientVersion = req.clientVersion;
        info.assetVersion = 1;
        info.fileName = name + ".zip";
        info.secretKey = UUID.randomUUID().toString().substring(0, 16);
        info.iv = UUID.randomUUID().toString().substring(0, 16);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        byte[] file = CryptoUtil.encryptByAesCfbNoPadding(zip.toByteArray(), info.secretKey.getBytes(), info.iv.getBytes());
        String path = "files/" + type + "/" + info.assetVersion + "/" + info.fileName + ".dat";
        server.files.put(path, file);
        info.url = server.address() + "/" + path;
        info.fileSize = file.length;
        try {
            info.hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return info;
    }
}
