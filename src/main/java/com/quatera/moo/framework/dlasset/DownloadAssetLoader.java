/*
 * Prepares downloaded asset packages for use and loads them one at a time, reporting the outcome
 * through AssetLoadCallback. loadAll either hands off to DebugLogic's local assets in a debug
 * package, or starts a worker thread that runs decompressAll and then load. decompressAll turns
 * each encrypted zip into separately re-encrypted .dat2 files and writes a .meta file holding the
 * directory's file count, so later runs can skip packages already extracted. load then walks the
 * list recursively, clearing JSON data holders and loading or registering texture atlases. The
 * atlas paths live in static fields of TextureAtlasConstants, which unloadOldAssets clears before
 * new paths are set.
 */
package com.quatera.moo.framework.dlasset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.api.diffasset.model.DiffAssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AbstractDLJsonDataHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAssetLoader {

    /**
     * onComplete runs after every entry is processed; onFailure runs after an extraction
     * IOException or a failed JSON or atlas entry. Either can be called on the worker thread
     * started by loadAll, not only on the game thread.
     */
    public interface AssetLoadCallback {
        void onComplete();

        void onFailure();
    }

    private final RootStage rootStage;
    /**
     * Handed to LoadingWaiter.waitWith, which drives the wait for AssetManager loading.
     */
    final Actor actor;
    private final FileHandle rootDir;
    final AssetLoadCallback callback;
    /**
     * loadStartTime is set only on the download path, just before load, so the logged duration
     * covers loading but not extraction.
     */
    long loadStartTime, loadEndTime;

    public DownloadAssetLoader(RootStage rootStage, Actor actor, FileHandle rootDir, AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = rootDir;
    }

    void loadAll() {
        if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
            // ローカルアセット使用フラグが立っている場合のみローカルアセット読み込み
            DebugLogic.loadLocalAsset(rootStage.assetManager);
            // The waiter's onLoad is the only place this branch reports completion; nothing here
            // calls onFailure.
            ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                @Override
                public void onLoad() {
                    callback.onComplete();
                }
            };
            // waitWith is started from the game thread rather than from the caller's thread.
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    waiter.waitWith(actor);
                }
            });
            return;
        }

        final Array<DiffAssetInfo> assetInfoList = new Array<>();
        // Extraction and the start of loading run off the calling thread, so loadAll returns at
        // once and results arrive only through the callback.
        new Thread() {
            @Override
            public void run() {
                try {
                    decompressAll(assetInfoList); // 展開
                } catch (IOException e) {
                    Logger.debug("Failed to decompress.", e);
                    // Stops here, so load is not reached when any package fails to extract.
                    callback.onFailure();
                    return;
                }

                loadStartTime = System.currentTimeMillis();
                load(assetInfoList);
            }
        }.start();
    }

    /**
     * Packages are handled in list order, and an IOException from one aborts the rest. Any
     * exception during the skip check (an unknown assetType, a missing or non-numeric meta file)
     * is swallowed and the package is extracted again.
     */
    void decompressAll(Array<DiffAssetInfo> assetList) throws IOException {
        for (DiffAssetInfo info : assetList) {
            try {
                FileHandle metafile = getDecompressionMetafile(info);
                // Skips only when the directory entry count equals the stored number; for example,
                // a zip plus three .dat2 files plus the meta file gives 5, and a meta holding "5"
                // skips. Any added or removed file forces re-extraction.
                if (metafile.exists() && getCountOfAssetFiles(info) == Integer.valueOf(metafile.readString("UTF-8"))) {
                    // すでに解凍済み
                    continue;
                }
            } catch (Exception e) {
                //NOP
            }

            // 展開
            decompress(info);
        }
    }

    private FileHandle getDecompressionMetafile(DiffAssetInfo info) {
        // valueOf throws IllegalArgumentException for an unrecognised type string, and
        // decompressAll's catch turns that into a re-extraction attempt.
        DownloadAssetType assetType = DownloadAssetType.valueOf(info.assetType);
        FileHandle assetDir = DownloadAssetManager.getAssetDirectory(this.rootDir, info);
        return assetDir.child(assetType.name() + ".meta");
    }

    private int getCountOfAssetFiles(DiffAssetInfo info) {
        FileHandle assetDir = DownloadAssetManager.getAssetDirectory(this.rootDir, info);
        // Counts every child of the directory, including the zip, the .meta file and any leftover
        // files, not just extracted assets.
        return assetDir.list().length;
    }

    /**
     * 解凍し、各ファイルごとの暗号化ファイル出力を行う
     *
     * @throws IOException
     */
    private void decompress(DiffAssetInfo info) throws IOException {
        FileHandle zipFile = DownloadAssetManager.getDownloadFile(this.rootDir, info);

        Logger.debug("Start decompression of " + zipFile);
        // getBytes uses the platform default charset; the same key and iv bytes decrypt the zip
        // and re-encrypt each entry, and load passes bytes built the same way to the atlas loader.
        byte[] key = info.secretKey.getBytes();
        byte[] iv = info.iv.getBytes();
        InputStream is = CryptoUtil.decryptByAesCfbNoPadding(zipFile.read(), key, iv);
        ZipInputStream zipInputStream = new ZipInputStream(is);
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    if (!zipEntry.isDirectory()) {
                        // Only the base name is kept, so entries in different zip folders with the
                        // same name write to the same output file, and the last one wins.
                        String fileName = new File(zipEntry.getName()).getName() + ".dat2";
                        FileHandle out = zipFile.parent().child(fileName);
                        Logger.debug("Write " + out);

                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // this reads exactly one entry's bytes.
                        byte[] bytes = StreamUtils.copyStreamToByteArray(zipInputStream, 1024);
                        byte[] encryptedBytes = CryptoUtil.separateEncrypt(bytes, key, iv, 0x40000);
                        out.writeBytes(encryptedBytes, false);
                    }
                } finally {
                    // Runs even when writing fails, so the stream is positioned for getNextEntry
                    // or for close.
                    zipInputStream.closeEntry();
                }
            }

            FileHandle metafile = getDecompressionMetafile(info);
            int fileCount = getCountOfAssetFiles(info);
            // The count is taken before the meta file is written, so a first write adds one for
            // the meta file itself: four existing files give "5", which matches what decompressAll
            // will count next time.
            if (!metafile.exists()) {
                fileCount++;
            }
            metafile.writeString(String.valueOf(fileCount), false, "UTF-8");
            Logger.debug("Write decompression metafile : fileCount = " + fileCount);
        } finally {
            // Closing the ZipInputStream also closes the wrapped decrypting stream and the zip
            // file stream under it.
            zipInputStream.close();
        }
    }

    /**
     * 直列でテクスチャーアトラス、Json1つずつ読み込み、終わったら呼ばれる
     */
    void load(final Array<DiffAssetInfo> assetList) {
        // The end of the recursion: the list is empty once every entry has been taken off the
        // front.
        if (assetList.size == 0) {
            loadEndTime = System.currentTimeMillis();
            Logger.debug("download assets load Time: " + (loadEndTime - loadStartTime) + "ms");
            callback.onComplete();
            return;
        }
        // Runs on the remaining list before each removal, so the current entry's type and all
        // later ones are unloaded; the null checks make repeat calls for the same type no-ops
        // until a path is set again.
        unloadOldAssets(assetList);
        // 先頭から順に取り出して読み込む
        final DiffAssetInfo assetInfo = assetList.removeIndex(0);
        final FileHandle assetRootDir = DownloadAssetManager.getAssetDirectory(this.rootDir, assetInfo);
        final DownloadAssetType assetType = DownloadAssetType.valueOf(assetInfo.assetType);
        if (assetType.isJsonAsset()) {
            // JSON entries finish synchronously; on failure the callback fires and the remaining
            // entries are abandoned.
            if (loadJsonDownloadAsset(assetInfo, DownloadAssetManager.getJsonFile(this.rootDir, assetInfo))) {
                load(assetList);
            } else {
                this.callback.onFailure();
            }
            return;
        }
        final FileHandle atlasFile = DownloadAssetManager.getAtlasFile(this.rootDir, assetInfo);
        final String fileName = atlasFile.path();
        // An atlas already held by the AssetManager is neither reloaded nor re-registered in
        // TextureAtlasConstants.
        if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
            // すでに読み込まれていたら何もしない
            load(assetList);
            return;
        }

        // Types not flagged isAlwaysLoadedImageAsset only get their paths recorded; no texture is
        // loaded here.
        if (!assetType.isAlwaysLoadedImageAsset) {
            updateTextureAtlasOf(assetRootDir, assetInfo, fileName);
            load(assetList);
            return;
        }

        // The key and iv let CryptoTextureAtlasLoader2 read the encrypted atlas files.
        CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 parameter = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
        parameter.key = assetInfo.secretKey.getBytes();
        parameter.iv = assetInfo.iv.getBytes();
        Logger.debug("Start loading " + atlasFile);
        rootStage.assetManager.load(fileName, TextureAtlas.class, parameter);
        ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
            @Override
            public void onLoad() {
                updateTextureAtlasOf(assetRootDir, assetInfo, fileName);
                // Continues with the rest of the list only after this atlas has loaded, so atlases
                // are loaded one after another.
                DownloadAssetLoader.this.load(assetList);
            }

            @Override
            public void onError(Throwable t) {
                Logger.debug("Failed to load " + atlasFile, t);
                // Removes the extracted files and the .meta file but keeps the downloaded archive,
                // so the next decompressAll finds no meta file and extracts again from the zip.
                FileHandle[] list = atlasFile.parent().list();
                // .zip.datは削除しない
                for (FileHandle handle : list) {
                    if (!handle.name().endsWith(".zip.dat")) {
                        handle.delete();
                    }
                }
                callback.onFailure();
            }
        };
        // The waiter is started on the game thread even though load itself may be running on the
        // worker thread.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                waiter.waitWith(actor);
            }
        });
    }

    /**
     * 読み込むアセット情報に合わせて不要なアセットをアンロードする。
     *
     * @param assetList これから読み込むアセットの情報
     */
    private void unloadOldAssets(Array<DiffAssetInfo> assetList) {
        // Clearing each field also matters for deco, because updateTextureAtlasOf only sets DECO
        // while it is null. Types not listed in the switch, such as JSON types, unload nothing.
        for (DiffAssetInfo info : assetList) {
            final DownloadAssetType type = DownloadAssetType.valueOf(info.assetType);
            switch (type) {
                case deco:
                    if (TextureAtlasConstants.DECO != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.DECO);
                        TextureAtlasConstants.DECO = null;
                    }
                    break;
                case chara:
                    if (TextureAtlasConstants.CHARA != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.CHARA);
                        TextureAtlasConstants.CHARA = null;
                    }
                    break;
                case s_deco:
                    if (TextureAtlasConstants.SQUARE_DECO_THUMB != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.SQUARE_DECO_THUMB);
                        TextureAtlasConstants.SQUARE_DECO_THUMB = null;
                    }
                    if (TextureAtlasConstants.SQUARE_DECO_GROUP != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.SQUARE_DECO_GROUP);
                        TextureAtlasConstants.SQUARE_DECO_GROUP = null;
                    }
                    break;
                case home_deco:
                    if (TextureAtlasConstants.HOME_DECO != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.HOME_DECO);
                        TextureAtlasConstants.HOME_DECO = null;
                    }
                    break;
                case social_icon:
                    if (TextureAtlasConstants.SOCIAL_ICON != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.SOCIAL_ICON);
                        TextureAtlasConstants.SOCIAL_ICON = null;
                    }
                    break;
                // bg owns six atlases, matching the six paths that updateTextureAtlasOf sets for
                // that type.
                case bg:
                    if (TextureAtlasConstants.BG != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BG);
                        TextureAtlasConstants.BG = null;
                    }
                    if (TextureAtlasConstants.BG2 != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BG2);
                        TextureAtlasConstants.BG2 = null;
                    }
                    if (TextureAtlasConstants.BG3 != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BG3);
                        TextureAtlasConstants.BG3 = null;
                    }
                    if (TextureAtlasConstants.BGDECO != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BGDECO);
                        TextureAtlasConstants.BGDECO = null;
                    }
                    if (TextureAtlasConstants.BGDECO2 != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BGDECO2);
                        TextureAtlasConstants.BGDECO2 = null;
                    }
                    if (TextureAtlasConstants.BGDECO3 != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.BGDECO3);
                        TextureAtlasConstants.BGDECO3 = null;
                    }
                    break;
                case help:
                    if (TextureAtlasConstants.HELPBASE != null) {
                        rootStage.assetManager.unload(TextureAtlasConstants.HELPBASE);
                        TextureAtlasConstants.HELPBASE = null;
                    }
                    break;
            }
        }
    }

    /**
     * テクスチャーアトラスを読み込んだ後、 {@link TextureAtlasConstants} から参照できるよう紐づける
     *
     * @param assetRootDir そのアセットのルートとなるディレクトリ
     * @param assetInfo    そのアセットの情報
     * @param fileName     読み込まれたアセットのパス
     */
    static void updateTextureAtlasOf(FileHandle assetRootDir, DiffAssetInfo assetInfo, String fileName) {
        // Callable without an instance; the paths it records are what unloadOldAssets later
        // unloads.
        final DownloadAssetType type = DownloadAssetType.valueOf(assetInfo.assetType);
        switch (type) {
            case deco:
                // The first deco path stays in place until unloadOldAssets clears it, so later
                // deco assets do not replace it.
                if (TextureAtlasConstants.DECO == null) {
                    TextureAtlasConstants.DECO = fileName;
                }
                break;
            case chara:
                TextureAtlasConstants.CHARA = fileName;
                break;
            case s_deco:
                // The suffix follows the loaded file, so a fileName ending ".txt.dat2" gives
                // sibling paths such as "s_deco_thumb.txt.dat2", and any other fileName gives
                // "s_deco_thumb.txt".
                String squareDecoSuffix = fileName.endsWith(".txt.dat2") ? ".txt.dat2" : ".txt";
                // The "%d" is stored literally in the path and is not filled in here.
                TextureAtlasConstants.SQUARE_DECO_GROUP = assetRootDir.child("s_deco-%d" + squareDecoSuffix).path();
                TextureAtlasConstants.SQUARE_DECO_THUMB = assetRootDir.child("s_deco_thumb" + squareDecoSuffix).path();
                break;
            case home_deco:
                TextureAtlasConstants.HOME_DECO = fileName;
                break;
            case social_icon:
                TextureAtlasConstants.SOCIAL_ICON = fileName;
                break;
            case bg:
                // For fileName "…/bg.txt.dat2", BG becomes assetRootDir/bg.txt.dat2 and BG2
                // becomes assetRootDir/bg2.txt.dat2, and so on for the other four.
                final String bgSuffix = fileName.endsWith(".txt.dat2") ? ".txt.dat2" : ".txt";
                TextureAtlasConstants.BG = assetRootDir.child("bg" + bgSuffix).path();
                TextureAtlasConstants.BG2 = assetRootDir.child("bg2" + bgSuffix).path();
                TextureAtlasConstants.BG3 = assetRootDir.child("bg3" + bgSuffix).path();
                TextureAtlasConstants.BGDECO = assetRootDir.child("bgdeco" + bgSuffix).path();
                TextureAtlasConstants.BGDECO2 = assetRootDir.child("bgdeco2" + bgSuffix).path();
                TextureAtlasConstants.BGDECO3 = assetRootDir.child("bgdeco3" + bgSuffix).path();
                break;
            case help:
                final String helpSuffix = fileName.endsWith(".txt.dat2") ? ".txt.dat2" : ".txt";
                TextureAtlasConstants.HELPBASE = assetRootDir.child("help-%d" + helpSuffix).path();
                break;
        }
    }

    /**
     * Returns true once the type's data holder has been cleared; jsonFile is used only to name the
     * failure in the log and to find the directory to clean. Any Throwable, including one from
     * getJsonDataHolder, causes every file except the .zip.dat archive to be deleted, so the
     * package is re-extracted on a later run.
     */
    private static boolean loadJsonDownloadAsset(DiffAssetInfo assetInfo, FileHandle jsonFile) {
        DownloadAssetType downloadAssetType = DownloadAssetType.valueOf(assetInfo.assetType);
        AbstractDLJsonDataHolder<?> holder = downloadAssetType.getJsonDataHolder();
        try {
            holder.clear();
            return true;
        } catch (Throwable t) {
            Logger.debug("Failed to load " + jsonFile.path(), t);
            FileHandle[] list = jsonFile.parent().list();
            // .zip.datは削除しない
            for (FileHandle handle : list) {
                if (!handle.name().endsWith(".zip.dat")) {
                    handle.delete();
                }
            }
            return false;
        }
    }
}
