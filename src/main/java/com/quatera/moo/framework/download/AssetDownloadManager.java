/*
 * Keeps downloaded asset files on disk and drives the steps around them: validate hands off to
 * AssetValidator, download clears the affected type directories and fetches the listed files one
 * after another, and load hands off to AssetLoader2. Download requests run through a chain of
 * Downloader objects: each fetches one file, checks the received digest against the hex hash from
 * its AssetInfo, and only then starts the next one. The static path helpers build the layout
 * root/type/clientVersion/v<assetVersion>/ that both the validator and the downloader use.
 * AssetType maps the numeric type codes in AssetInfo to directory names and optional JSON data
 * holders.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.PartialDownloader;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.entity.staticdata.AbstractDLJsonDataHolder;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareAnimationLinkHolder;
import com.quatera.moo.entity.staticdata.SquareCharaLinkHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.entity.staticdata.SquareTradeItemHolder;
import com.quatera.moo.entity.staticdata.TradeDecoHolder;
import com.quatera.moo.entity.staticdata.TradeItemHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AssetDownloadManager {
	public static final String ROOT = "assets";

	private AssetDownloadManager() {}

	/**
	 * The outcome arrives later through the callback, not as a return value.
	 */
	public static void validate(final RootStage rootStage, final AssetValidateCallback callback) {
		new AssetValidator(callback).fetchAssetInfo(rootStage);
	}

	/**
	 * A type directory holds every client version and asset version of that type, so each listed
	 * file wipes all stored files of its type, not just the listed ones.
	 */
	public static void download(final RootStage rootStage, Array<AssetInfo> downloadList, final AssetDownloadCallback callback) {
		final FileHandle root = getRootDirectory(rootStage);

		// 再ダウンロードするファイルが含まれるtype以下は全て削除する
		for (AssetInfo info : downloadList) {
			FileHandle typeDir = getAssetTypeDirectory(root, AssetType.valueOf(info.assetType));
			Logger.debug("Delete " + typeDir.path());
			typeDir.deleteDirectory();
		}

		// The same list serves as the first queue and as the fixed total that progress is measured
		// against.
		new Downloader(downloadList, downloadList, root, rootStage, callback).download();
	}

	public static void load(final RootStage rootStage, final Actor requestActor, final AssetLoadCallback callback) {
		new AssetLoader2(rootStage, requestActor, callback).loadAll();
	}

	/**
	 * One instance per file. A new instance is created only after a successful checksum, so files
	 * download strictly in order, and any failure ends the chain.
	 */
	private static class Downloader {
		final Array downloadList;
		final AssetInfo head;
		final Array<AssetInfo> tail;
		final FileHandle root;
		final RootStage rootStage;
		final AssetDownloadCallback callback;

		Downloader(final Array<AssetInfo> downloadQueue, Array downloadList, FileHandle root,
				final RootStage rootStage, final AssetDownloadCallback callback) {
			this.downloadList = downloadList;
			this.root = root;
			this.rootStage = rootStage;
			this.callback = callback;

			// Works on a copy so the caller's list keeps its full size, which download() uses as the
			// total. An empty queue throws here, so download must never be given an empty list.
			Array<AssetInfo> remaining = new Array<>(downloadQueue);
			head = remaining.removeIndex(0);
			tail = remaining;
		}

		void download() {
			Logger.debug("Start download " + head.fileName + " from " + head.url);
			// Share already finished, e.g. 4 files with the third as head (tail.size 1): (4 - 1 -
			// 1) * 0.25 = 0.5; halfway through that file, inProgress reports 0.5 + 0.25 * 0.5 =
			// 0.625.
			final float completeProgress = (downloadList.size - tail.size - 1) * (1f / downloadList.size);
			final float singleProgressRatio = 1f / downloadList.size;
			final FileHandle downloadFile = getDownloadFile(root, head);
			PartialDownloader downloader = new PartialDownloader(head.url, head.fileSize, downloadFile, rootStage.environment.getCacheDirectory()) {
				@Override
				public void inProgress(long currentLength, long contentLength) {
					// An unknown or zero content length reports no progress within the file
					// instead of dividing by zero.
					float ratio = contentLength > 0 ? (float) currentLength / contentLength : 0;
					float progress = completeProgress + (singleProgressRatio * ratio);
					callback.inProgress(progress);
				}

				@Override
				public void onComplete(long receivedLength, byte[] digest) {
					byte[] expectedHash = hexStringToBytes(head.hash);

					// A mismatch reports failure and stops here, so the remaining files in tail
					// are never requested.
					if (!Arrays.equals(expectedHash, digest)) {
						Logger.debug("Failed checksum");
						callback.onFailure();
						return;
					}

					if (tail.size == 0) {
						callback.onComplete();
					} else {
						new Downloader(tail, downloadList, root, rootStage, callback).download();
					}
				}

				@Override
				public void onFailure(int statusCode, byte[] body) {
					callback.onFailure();
				}
			};
			rootStage.connectionManager.post(downloader);
		}
	}

	/**
	 * On iOS files go under the environment's cache directory; elsewhere the local storage path is
	 * made absolute. Both get the "assets" child.
	 */
	public static FileHandle getRootDirectory(RootStage rootStage) {
		FileHandle root;
		switch (Gdx.app.getType()) {
		case iOS:
			root = rootStage.environment.getCacheDirectory();
			break;
		default:
			FileHandle local = Gdx.files.local("");
			root = Gdx.files.absolute(local.file().getPath());
		}

		return root.child(ROOT);
	}

	private static FileHandle getAssetTypeDirectory(FileHandle root, AssetType type) {
		return root.child(type.name());
	}

	/**
	 * Example: type code 2 (chara), clientVersion "1.2", assetVersion 5 gives root/chara/1.2/v5.
	 */
	public static FileHandle getAssetDirectory(FileHandle root, AssetInfo info) {
		FileHandle typeDir = getAssetTypeDirectory(root, AssetType.valueOf(info.assetType));
		return typeDir.child(info.clientVersion).child("v" + info.assetVersion);
	}

	public static FileHandle getDownloadFile(FileHandle root, AssetInfo info) {
		FileHandle dir = getAssetDirectory(root, info);
		return dir.child(info.fileName + ".dat");
	}

	/**
	 * The atlas name depends only on the type, e.g. chara.txt.dat2, so there is one atlas per
	 * asset directory whatever the fileName.
	 */
	public static FileHandle getAtlasFile(FileHandle root, AssetInfo info) {
		AssetType type = AssetType.valueOf(info.assetType);

		String atlasFileName = type.name() + ".txt" + ".dat2";
		return getAssetDirectory(root, info).child(atlasFileName);
	}

	public static FileHandle getJsonFile(FileHandle root, AssetInfo info) {
		AssetType type = AssetType.valueOf(info.assetType);

		String atlasFileName = type.name() + ".gzjson" + ".dat2";
		return getAssetDirectory(root, info).child(atlasFileName);
	}

	/**
	 * Each pair of hex characters becomes one byte, high digit first: "0aff" gives {0x0a, (byte)
	 * 0xff}. An odd length throws StringIndexOutOfBoundsException at charAt(i + 1).
	 */
	static byte[] hexStringToBytes(String hex) {
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
					+ Character.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Streams the whole file through MD5. Any failure returns an empty array, which matches no
	 * non-empty expected hash, so the validator treats the file as broken.
	 */
	static byte[] getHash(FileHandle file) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.debug("Failed to get MD5 MessageDigest.", e);
			return new byte[0];
		}

		byte[] buff = new byte[8192];
		try {
			DigestInputStream dis = new DigestInputStream(file.read(buff.length), md);
			try {
				// The loop only drains the stream. DigestInputStream feeds every byte it reads
				// into md, which digest() then finishes.
				while (dis.read(buff) != -1) {}
			} finally {
				dis.close();
			}
		} catch (IOException e) {
			Logger.debug("Failed to get hash.", e);
			return new byte[0];
		}
		return md.digest();
	}

	/**
	 * Deletes the whole assets root, all types and versions included. The result is only logged,
	 * so callers cannot tell whether it worked.
	 */
	public static void clearDownloadAssets(final RootStage rootStage) {
		FileHandle root = AssetDownloadManager.getRootDirectory(rootStage);
		if (root.deleteDirectory()) {
			Logger.debug("Delete " + root.path());
		} else {
			Logger.debug("Failed to delete " + root.path());
		}
	}

	/**
	 * onValid means every listed file matches; onInvalid passes the files that need to be handed
	 * to download.
	 */
	public interface AssetValidateCallback {
		void onValid();

		void onInvalid(Array<AssetInfo> downloadList);

		void onFailure();
	}

	public interface AssetDownloadCallback {
		/**
		 * Progress runs from 0 to 1 across all files, as computed in Downloader.download.
		 */
		void inProgress(float progress);

		void onComplete();

		void onFailure();
	}

	public interface AssetDecompressCallback {
		void inProgress(float progress);

		void onComplete();

		void onFailure();
	}

	public interface AssetLoadCallback {
		void onComplete();

		void onFailure();
	}

	/**
	 * Assets Resolution Type
	 */
	public interface Resolution {
		int CIM_HIGH = 1;
		int CIM_LOW = 2;
		int PVRTC_HIGH = 3;
		int ETC2_HIGH = 4;
		int ETC2_MIDDLE = 5;
		int ASTC6x6_HIGH = 6;
	}

	/**
	 * value is the numeric code used in AssetInfo.assetType. The name is used as the directory
	 * name. The two-argument constructor sets writesWithEncrypt to true, so bgm is the only entry
	 * where it is false.
	 */
	public static enum AssetType {
		none(0, false),
		deco(1, true),
		chara(2, true),
		s_deco(3, false),
		home_deco(4, true),
		social_icon(5, true),
		bg(6, false),
		help(7, false),
		bgm(8, false, false),
		/**
		 * Entries that override getJsonDataHolder are the ones for which isJsonAsset returns true.
		 */
		shop(101, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return ShopHolder.INSTANCE;
			}
		},

		animation_link(102, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return AnimationLinkHolder.INSTANCE;
			}
		},

		square_shop(103, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return SquareShopHolder.INSTANCE;
			}
		},

		square_animation_link(104, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return SquareAnimationLinkHolder.INSTANCE;
			}
		},

		square_chara_link(105, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return SquareCharaLinkHolder.INSTANCE;
			}
		},

		icon(106, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return IconHolder.INSTANCE;
			}
		},

		trade_deco(107, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return TradeDecoHolder.INSTANCE;
			}
		},

		trade_item(108, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return TradeItemHolder.INSTANCE;
			}
		},

		square_trade_item(109, false) {
			@Override
			public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
				return SquareTradeItemHolder.INSTANCE;
			}
		},

		;
		final int value;
		final boolean isAlwaysLoadedAsset;
		final boolean writesWithEncrypt;

		AssetType(int value, boolean isAlwaysLoadedAsset) {
			this(value, isAlwaysLoadedAsset, true);
		}

		AssetType(int value, boolean isAlwaysLoadedAsset, boolean writesWithEncrypt) {
			this.value = value;
			this.isAlwaysLoadedAsset = isAlwaysLoadedAsset;
			this.writesWithEncrypt = writesWithEncrypt;
		}

		/**
		 * A linear search over all constants. Unknown codes fall back to none, so their files go
		 * under a "none" directory instead of throwing.
		 */
		public static AssetType valueOf(int val) {
			for (AssetType t : AssetType.values()) {
				if (t.value == val) return t;
			}
			return none;
		}

		public boolean isJsonAsset() {
			return getJsonDataHolder() != null;
		}

		public AbstractDLJsonDataHolder<?> getJsonDataHolder() {
			return null;
		}
	}
}
