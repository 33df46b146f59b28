/*
 * Decrypts and unpacks downloaded texture atlas archives, then loads the atlases into the asset
 * manager one at a time and reports the outcome through the callback. Debug packages with local
 * assets enabled skip all of this: they load the local assets and wait for them on the game
 * thread. Otherwise a background thread decrypts each archive, unzips it, and re-encrypts each
 * entry into a ".dat" file next to the download. It then calls load, which handles one asset per
 * call and starts the next from the waiter's onLoad. The 4096-byte buffer is used only by that
 * background thread.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AssetLoader {
    private final RootStage rootStage;
    private final Actor actor;
    private final AssetDownloadManager.AssetLoadCallback callback;
    private final FileHandle rootDir;
    /**
     * Reused for every entry of every archive; only decompress touches it, and that runs on the
     * single decompression thread.
     */
    private final byte[] buffer = new byte[4096];

    public AssetLoader(RootStage rootStage, Actor actor, AssetDownloadManager.AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
    }

    void loadAll() {
        if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
            DebugLogic.loadLocalAsset(rootStage.assetManager);
            // The waiter's onLoad is the only place the debug path reports completion.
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

            // A copy, because load consumes the list by removing its head, and the session's own
            // list must stay intact.
            final Array<AssetInfo> assetInfoList = new Array<AssetInfo>(this.rootStage.gameData.sessionData.assetInfoList);
            // File and crypto work runs off the game thread; a decompression failure reports
            // onFailure and skips loading altogether.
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
                    load(assetInfoList);
                }
            }.start();
        }
    }

    private void decompressAll(Array<AssetInfo> assetInfoList) throws IOException {
        for (AssetInfo assetInfo : assetInfoList) {
            // An existing atlas file counts as proof that the archive was already unpacked, so
            // that asset is skipped.
            if (AssetDownloadManager.getAtlasFile(rootDir, assetInfo).exists()) {
                continue;
            }
            try {
                decompress(assetInfo);
            } catch (IOException e) {
                // Removes any partly written atlas so the skip check above does not pass next
                // time, then rethrows, which abandons the remaining assets.
                AssetDownloadManager.getAtlasFile(rootDir, assetInfo).delete();
                throw e;
            }
        }
    }

    private void decompress(AssetInfo assetInfo) throws IOException {
        FileHandle downloadFile = AssetDownloadManager.getDownloadFile(rootDir, assetInfo);
        Logger.debug("Start decompression of " + downloadFile);
        // getBytes uses the platform default charset; the same key and IV decrypt the download and
        // re-encrypt each entry.
        byte[] key = assetInfo.secretKey.getBytes();
        byte[] iv = assetInfo.iv.getBytes();
        InputStream decrypted = CryptoUtil.decryptByAesCfbNoPadding(downloadFile.read(), key, iv);

        ZipInputStream zipInputStream = new ZipInputStream(decrypted);
        try {
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                try {
                    if (zipEntry.isDirectory()) {
                        continue;
                    }
                    // The directory part of the entry name is dropped, so "a/chara.txt" becomes
                    // "chara.txt.dat"; entries sharing a base name overwrite one another.
                    String entryName = new File(zipEntry.getName()).getName() + ".dat";
                    FileHandle decompressFile = downloadFile.parent().child(entryName);
                    Logger.debug("Write " + decompressFile);
                    // Re-encrypts the current entry as it is read, so plain entry bytes are never
                    // written to disk.
                    InputStream encrypted = CryptoUtil.encryptByAesCfbNoPadding(zipInputStream, key, iv);
                    // false means an existing file is truncated, not appended to.
                    OutputStream out = decompressFile.write(false);
                    try {
                        while (true) {
                            int size = encrypted.read(buffer);
                            if (size == -1) {
                                break;
                            }
                            out.write(buffer, 0, size);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    // Always closes the entry, so the next getNextEntry starts at the following
                    // entry even after a skip or a failed write.
                    zipInputStream.closeEntry();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Recursion drives the sequence: each atlas is requested only after the previous waiter
     * reports onLoad, so atlases load in list order. An empty list means everything is done.
     */
    private void load(final Array<AssetInfo> assetInfoList) {
        if (assetInfoList.size == 0) {
            callback.onComplete();
            return;
        }
        final AssetInfo assetInfo = assetInfoList.removeIndex(0);
        final FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, assetInfo);
        final String fileName = atlasFile.path();
        // A copy already in the asset manager is reused; recursing directly moves on without
        // queuing it again.
        if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
            // Already loaded.
            load(assetInfoList);
            return;
        }
        // The crypto atlas loader needs the same key and IV to read the re-encrypted ".dat" file.
        final CryptoTextureAtlasLoader.CryptoTextureAtlasParameter param = new CryptoTextureAtlasLoader.CryptoTextureAtlasParameter();
        param.key = assetInfo.secretKey.getBytes();
        param.iv = assetInfo.iv.getBytes();

        Logger.debug("Start loading " + atlasFile);
        rootStage.assetManager.load(fileName, TextureAtlas.class, param);

        final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
            @Override
            public void onLoad() {
                // Only deco and chara publish their path; any other type leaves
                // TextureAtlasConstants unchanged. valueOf throws if assetType matches no
                // constant.
                switch (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType)) {
                    case deco:
                        TextureAtlasConstants.DECO = fileName;
                        break;
                    case chara:
                        TextureAtlasConstants.CHARA = fileName;
                        break;
                }
                load(assetInfoList);
            }

            @Override
            public void onError(final Throwable e) {
                Logger.debug("Failed to load " + atlasFile, e);
                // Deletes every file in the atlas folder except names ending in ".zip.dat", then
                // reports failure; the remaining assets are not loaded.
                for (FileHandle f : atlasFile.parent().list()) {
                    if (!f.name().endsWith(".zip.dat")) {
                        f.delete();
                    }
                }
                callback.onFailure();
            }
        };

        // waitWith is handed to the game thread, so the waiter, and the onLoad or onError it
        // triggers, start from there.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                waiter.waitWith(actor);
            }
        });
    }
}
