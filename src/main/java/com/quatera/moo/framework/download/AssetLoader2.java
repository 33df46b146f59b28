/*
 * Loads downloaded assets like AssetLoader, adding per-type handling through the AssetType flags.
 * Decompression is skipped when a ".meta" file in the asset directory records the same file count
 * as the directory currently holds. Entries are written either as plain files or, for types
 * flagged to write with encryption, as chunk-encrypted ".dat2" files. During loading, JSON asset
 * types fill their data holders directly. Atlas types not marked always-loaded only have their
 * paths published to TextureAtlasConstants. The remaining atlases go through the asset manager one
 * by one, with the callback and game-thread waiting used in AssetLoader, and the load phase is
 * timed for the debug log.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.api.asset.model.AssetInfo;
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

class AssetLoader2 {
    private final RootStage rootStage;
    private final Actor actor;
    private final AssetDownloadManager.AssetLoadCallback callback;
    private final FileHandle rootDir;
    private final byte[] buffer = new byte[4096];
    /**
     * Written on the decompression thread when loading starts and at the end of load; used only
     * for the debug timing message.
     */
    long loadStartTime;
    long loadEndTime;

    public AssetLoader2(RootStage rootStage, Actor actor, AssetDownloadManager.AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
    }

    void loadAll() {
        if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
            DebugLogic.loadLocalAsset(rootStage.assetManager);
            final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                @Override
                public void onLoad() {
                    callback.onComplete();
                }
            };

            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    waiter.waitWith(actor);
                }
            });
        } else {

            final Array<AssetInfo> assetInfoList = new Array<AssetInfo>(this.rootStage.gameData.sessionData.assetInfoList);
            new Thread() {
                @Override
                public void run() {
                    try {
                        decompressAll(assetInfoList);
                    } catch (IOException e) {
                        Logger.debug("Failed to decompress.", e);
                        callback.onFailure();
                        return;
                    }
                    // Set after decompression, so the logged time covers loading alone.
                    loadStartTime = System.currentTimeMillis();
                    load(assetInfoList);
                }
            }.start();
        }
    }

    /**
     * Any IOException from decompress ends the loop here and reaches loadAll; nothing is deleted
     * on that path.
     */
    private void decompressAll(Array<AssetInfo> assetInfoList) throws IOException {
        for (AssetInfo assetInfo : assetInfoList) {
            try {
                FileHandle decompressionMetafile = getDecompressionMetafile(assetInfo);
                if (decompressionMetafile.exists()) {
                    // The metafile holds a decimal count. For example, "5" with five files listed
                    // in the directory skips the asset; a mismatch, a missing file or a parse
                    // error means it is unpacked again.
                    int fileCountInMetafile = Integer.valueOf(decompressionMetafile.readString("UTF-8"));
                    int fileCount = getCountOfAssetFiles(assetInfo);
                    if (fileCount == fileCountInMetafile) {
                        continue;
                    }
                }
            } catch (Exception e) {
                // An unreadable metafile means the asset is decompressed again.
            }
            decompress(assetInfo);
        }
    }

    private FileHandle getDecompressionMetafile(AssetInfo assetInfo) {
        AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
        FileHandle assetDirectory = AssetDownloadManager.getAssetDirectory(rootDir, assetInfo);
        return assetDirectory.child(assetType.name() + ".meta");
    }

    private int getCountOfAssetFiles(AssetInfo assetInfo) {
        FileHandle assetDirectory = AssetDownloadManager.getAssetDirectory(rootDir, assetInfo);
        // Counts every file in the directory, the metafile included when present.
        return assetDirectory.list().length;
    }

    private void decompress(AssetInfo assetInfo) throws IOException {
        FileHandle downloadFile = AssetDownloadManager.getDownloadFile(rootDir, assetInfo);
        Logger.debug("Start decompression of " + downloadFile);
        byte[] key = assetInfo.secretKey.getBytes();
        byte[] iv = assetInfo.iv.getBytes();
        AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
        // Chooses, per asset type, between plain output and encrypted ".dat2" output.
        boolean writeWithEncrypt = assetType.writesWithEncrypt;
        InputStream zipInputStream = CryptoUtil.decryptByAesCfbNoPadding(downloadFile.read(), key, iv);

        ZipInputStream zipStream = new ZipInputStream(zipInputStream);
        try {
            while (true) {
                ZipEntry zipEntry = zipStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                try {
                    if (zipEntry.isDirectory()) {
                        continue;
                    }
                    // For example, entry "x/bg.txt" becomes "bg.txt", or "bg.txt.dat2" when
                    // encrypting.
                    String entryName = new File(zipEntry.getName()).getName();
                    if (writeWithEncrypt) {
                        entryName += ".dat2";
                    }

                    FileHandle decompressFile = downloadFile.parent().child(entryName);
                    Logger.debug("Write " + decompressFile);

                    // Reads the whole current entry into memory, starting from a 1024-byte
                    // estimate; this local array shadows the field.
                    final byte[] buffer = StreamUtils.copyStreamToByteArray(zipStream, 1024);
                    if (writeWithEncrypt) {
                        // The bytes returned by separateEncrypt, not the plain entry, go to the
                        // ".dat2" file, using 262144 as its size argument.
                        byte[] bytes = CryptoUtil.separateEncrypt(buffer, key, iv, 262144);
                        decompressFile.writeBytes(bytes, false);
                    } else {
                        decompressFile.writeBytes(buffer, false);
                    }
                } finally {
                    zipStream.closeEntry();
                }
            }

            // Counted after all entries are written. For example, four extracted files and no
            // metafile yet record "5", which matches the listing on the next run.
            FileHandle decompressionMetafile = getDecompressionMetafile(assetInfo);
            int fileCount = getCountOfAssetFiles(assetInfo);
            if (!decompressionMetafile.exists()) {
                // The metafile written below lives in the same directory and adds one to the count.
                fileCount += 1;
            }
            decompressionMetafile.writeString(String.valueOf(fileCount), false, "UTF-8");
            Logger.debug("Write decompression metafile : fileCount = " + fileCount);
        } finally {
            zipStream.close();
        }
    }

    /**
     * Handles one asset per call and continues by recursion, so the assets are processed in list
     * order; an empty list logs the elapsed time and completes.
     */
    private void load(final Array<AssetInfo> assetInfoList) {
        if (assetInfoList.size == 0) {
            loadEndTime = System.currentTimeMillis();
            Logger.debug("download assets load Time: " + (loadEndTime - loadStartTime) + "ms");
            callback.onComplete();
            return;
        }
        final AssetInfo assetInfo = assetInfoList.removeIndex(0);
        final FileHandle assetRootDir = AssetDownloadManager.getAssetDirectory(rootDir, assetInfo);
        AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
        // JSON assets load synchronously on the current thread; a failure reports onFailure and
        // stops the remaining assets.
        if (assetType.isJsonAsset()) {
            FileHandle jsonFile = AssetDownloadManager.getJsonFile(rootDir, assetInfo);
            if (loadJsonDownloadAsset(assetInfo, jsonFile)) {
                load(assetInfoList);
            } else {
                this.callback.onFailure();
            }
            return;
        }

        final FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, assetInfo);
        final String fileName = atlasFile.path();
        if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
            // Already loaded.
            load(assetInfoList);
            return;
        }
        if (!assetType.isAlwaysLoadedAsset) {
            //ローディングせずに参照先だけ更新（ローディングは必要に応じて行わせる）
            updateTextureAtlasConstantsOf(rootStage, assetRootDir, assetInfo, fileName);
            load(assetInfoList);
            return;
        }
        // From here on, only always-loaded atlases are queued and waited for.
        final CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 param = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
        param.key = assetInfo.secretKey.getBytes();
        param.iv = assetInfo.iv.getBytes();

        Logger.debug("Start loading " + atlasFile);
        rootStage.assetManager.load(fileName, TextureAtlas.class, param);

        // Paths are published only after the atlas has actually loaded, and then the next asset
        // starts.
        final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
            @Override
            public void onLoad() {
                updateTextureAtlasConstantsOf(rootStage, assetRootDir, assetInfo, fileName);
                load(assetInfoList);
            }

            @Override
            public void onError(final Throwable e) {
                Logger.debug("Failed to load " + atlasFile, e);
                // Same cleanup as for JSON failures: files not ending in ".zip.dat" are deleted
                // before the failure is reported.
                for (FileHandle f : atlasFile.parent().list()) {
                    if (!f.name().endsWith(".zip.dat")) {
                        f.delete();
                    }
                }
                callback.onFailure();
            }
        };

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                waiter.waitWith(actor);
            }
        });
    }

    /**
     * For s_deco, bg and help, the extension follows the atlas file: a fileName ending in
     * ".txt.dat2" yields "bg.txt.dat2", and any other yields "bg.txt". The "%d" in the group and
     * help paths is kept as it is. bgm passes the directory rather than a file, and unlisted types
     * change nothing.
     */
    static void updateTextureAtlasConstantsOf(RootStage rootStage, FileHandle assetRootDir, AssetInfo assetInfo, String fileName) {
        switch (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType)) {
            case deco:
                TextureAtlasConstants.DECO = fileName;
                break;
            case chara:
                TextureAtlasConstants.CHARA = fileName;
                break;
            case s_deco:
                String squareDecoExtension = "txt";
                if (fileName.endsWith(".txt.dat2")) {
                    squareDecoExtension = "txt.dat2";
                }
                TextureAtlasConstants.SQUARE_DECO_GROUP = assetRootDir.child("s_deco-%d." + squareDecoExtension).path();
                TextureAtlasConstants.SQUARE_DECO_THUMB = assetRootDir.child("s_deco_thumb." + squareDecoExtension).path();
                break;
            case home_deco:
                TextureAtlasConstants.HOME_DECO = fileName;
                break;
            case social_icon:
                TextureAtlasConstants.SOCIAL_ICON = fileName;
                break;
            case bg:
                String bgExtension = "txt";
                if (fileName.endsWith(".txt.dat2")) {
                    bgExtension = "txt.dat2";
                }
                TextureAtlasConstants.BG = assetRootDir.child("bg." + bgExtension).path();
                TextureAtlasConstants.BG2 = assetRootDir.child("bg2." + bgExtension).path();
                TextureAtlasConstants.BG3 = assetRootDir.child("bg3." + bgExtension).path();
                TextureAtlasConstants.BGDECO = assetRootDir.child("bgdeco." + bgExtension).path();
                TextureAtlasConstants.BGDECO2 = assetRootDir.child("bgdeco2." + bgExtension).path();
                TextureAtlasConstants.BGDECO3 = assetRootDir.child("bgdeco3." + bgExtension).path();
                break;
            case help:
                String helpExtension = "txt";
                if (fileName.endsWith(".txt.dat2")) {
                    helpExtension = "txt.dat2";
                }
                TextureAtlasConstants.HELPBASE = assetRootDir.child("help-%d." + helpExtension).path();
                break;
            case bgm:
                rootStage.bgmManager.updateDownloadAssetBgmDirPath(assetRootDir.path());
        }
    }

    /**
     * Clears the holder before loading so entries from an earlier load do not remain. Any
     * Throwable is caught; the folder's files other than ".zip.dat" ones are deleted, and false is
     * returned.
     */
    private static boolean loadJsonDownloadAsset(final AssetInfo assetInfo, final FileHandle file) {
        AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
        AbstractDLJsonDataHolder<?> jsonDataHolder = assetType.getJsonDataHolder();
        try {
            jsonDataHolder.clear();
            jsonDataHolder.load(file, assetInfo);
            return true;
        } catch (Throwable e) {
            Logger.debug("Failed to load " + file.path(), e);
            for (FileHandle f : file.parent().list()) {
                if (!f.name().endsWith(".zip.dat")) {
                    f.delete();
                }
            }
            return false;
        }
    }
}
