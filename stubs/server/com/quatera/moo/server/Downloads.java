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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Downloads {
    private final GameServer server;

    Downloads(GameServer server) {
        this.server = server;
        server.route("c/user/assets", (user, json) -> assets(GameServer.read(json, AssetReq.class)));
    }

    /**
     * The asset list: one download for each atlas type the farm loads (s_deco, deco, chara,
     * home_deco, social_icon, the six bg atlases and the how-to help pages) and the static data it reads from downloads
     * (square_shop), each packed as the game expects it (a zip, AES-CFB encrypted with the listed
     * key and iv). The atlases are plain placeholders with the solid-colour page of assets/ and a
     * region for each name the code looks up by itself; the data holds the rows it needs.
     */
    private AssetRes assets(AssetReq req) throws IOException {
        byte[] page = Files.readAllBytes(Paths.get("assets/image/small/s_deco/s_deco_thumb.png"));
        Map<String, byte[]> bg = new LinkedHashMap<>();
        for (String name : new String[]{"bg", "bg2", "bg3", "bgdeco", "bgdeco2", "bgdeco3"}) {
            atlas(bg, page, name);
        }
        AssetRes res = new AssetRes();
        res.assetList = new AssetInfo[]{
                asset(req, 3, "s_deco", atlas(new LinkedHashMap<>(), page, "s_deco_thumb", "s101-thumb")),
                asset(req, 1, "deco", atlas(new LinkedHashMap<>(), page, "deco", "10008-1-2", "2003")),
                asset(req, 2, "chara", atlas(new LinkedHashMap<>(), page, "chara", "7-6-1", "1-6-1", "2-6-1", "3-6-1")),
                asset(req, 4, "home_deco", atlas(new LinkedHashMap<>(), page, "home_deco", "h300101", "h300102", "h300103")),
                asset(req, 5, "social_icon", atlas(new LinkedHashMap<>(), page, "social_icon", "icon9999")),
                asset(req, 6, "bg", bg),
                asset(req, 7, "help", atlas(atlas(new LinkedHashMap<>(), page, "help-1", "help-1-1-en", "help-1-2-en"), page, "help-2", "help-2-1-en")),
                // The blank square (id 101) that an empty square shows.
                json(req, 103, "square_shop", "{\"square_shop\":[{\"id\":101}]}"),
        };
        return res;
    }

    /** Adds a text atlas "<name>.txt" (libGDX 1.11) with its page "<name>.png" and the regions. */
    private static Map<String, byte[]> atlas(Map<String, byte[]> entries, byte[] page, String name, String... regions) {
        StringBuilder text = new StringBuilder(name + ".png\nsize:32,32\nformat:RGBA8888\nfilter:Nearest,Nearest\nrepeat:none\n");
        for (String region : regions) {
            text.append(region).append("\nbounds:0,0,32,32\n");
        }
        entries.put(name + ".txt", text.toString().getBytes(StandardCharsets.UTF_8));
        entries.put(name + ".png", page);
        return entries;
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
