/*
 * Manages the game's libGDX assets through one shared instance. It queues texture atlases,
 * textures and sounds on an AssetManager at fixed points in startup (before and after the logo,
 * before the game, and around the tutorial), and in the same call that queues the atlases and
 * sounds after the logo it loads the static data holders. Screens name what they need as
 * TextureAtlasSet entries, whose names are formatted and then loaded or unloaded together; direct
 * loading picks a loader from the file extension. Queued assets finish either at once through
 * finishLoading or step by step through waitAssets, which LoadingWaiter polls every frame from an
 * actor action.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.Adventure3Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.AnimationLink3Holder;
import com.quatera.moo.entity.staticdata.AnimationTitleHolder;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BarometerHolder;
import com.quatera.moo.entity.staticdata.BingoQuestHolder;
import com.quatera.moo.entity.staticdata.BingoRewardHolder;
import com.quatera.moo.entity.staticdata.BingoTemplateHolder;
import com.quatera.moo.entity.staticdata.BoxRewardHolder;
import com.quatera.moo.entity.staticdata.BoxSetHolder;
import com.quatera.moo.entity.staticdata.BoxTableHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateLvHolder;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.DinnerHolder;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeConnectHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.HowToHolder;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.IslandHideBgHolder;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxAppearHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxRewardHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxSetHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxTableHolder;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.entity.staticdata.RecycleHolder;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShellHolder;
import com.quatera.moo.entity.staticdata.ShipRequestItemHolder;
import com.quatera.moo.entity.staticdata.ShipUpgradeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.StartDashLoginBonusHolder;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.entity.staticdata.TipsHolder;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;

import java.io.IOException;
import java.nio.charset.Charset;

public class ResourceManager {
	/**
	 * Shared instance created when the class loads; it has no asset manager or stage until one of
	 * the init overloads runs.
	 */
	public static ResourceManager INSTANCE = new ResourceManager();
	
	/**
	 * Set by either init overload. loadTextureAtlasDirect (".txt" branch) and
	 * unloadTextureAtlasDirect use this field, while most other methods go through
	 * rootStage.assetManager, so after init(RootStage) both refer to the same manager.
	 */
	AssetManager assetManager;
	GameData gameData;
	
	private RootStage rootStage;

	//定数
	public static final String POPPIN_PNG = "poppin.png";

	/**
	 * Must run before the stage methods (beforeLogo, afterLogo, beforeGame and so on), because
	 * they all dereference rootStage and would throw NullPointerException without it.
	 */
	public void init(RootStage rootStage) {
		this.rootStage = rootStage;
		this.assetManager = this.rootStage.assetManager;
		this.gameData = this.rootStage.gameData;
	}

	/**
	 * Sets only the asset manager and leaves rootStage untouched, so afterwards only code that
	 * reaches the manager through this field or getAssetManager can be used.
	 */
	public void init(AssetManager assetManager) {
		this.assetManager = assetManager;
	}
	
	public void beforeLogo() {
		final AssetManager assetManager = rootStage.assetManager;
		assetManager.load(POPPIN_PNG, Texture.class);
		assetManager.load("image/title.txt", TextureAtlas.class);
		// Blocks until the logo texture and title atlas are loaded, along with anything else
		// already queued, so they can be fetched with get straight after this call.
		assetManager.finishLoading();
		
		try {
			// Localization is loaded for the session language; any failure is logged and the app
			// is asked to exit rather than continuing without text.
			LocalizeHolder.INSTANCE.load(rootStage.gameData.sessionData.lang);
		}catch(Exception e) {
			Logger.debug("error", e);
			Gdx.app.exit();
		}
	}

	/**
	 * Only queues the atlases and sounds; nothing here waits for them, so callers must drive the
	 * queue with waitAssets (or a LoadingWaiter) before fetching any of them. The data holders
	 * below, by contrast, load synchronously within this call.
	 */
	public void afterLogo() {
		final AssetManager assetManager = rootStage.assetManager;

		assetManager.load("image/loading.txt", TextureAtlas.class);
		// 共通アトラス
		assetManager.load("image/common.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.COMMON_POP, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.ITEM, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.CROP, TextureAtlas.class);	
		assetManager.load(TextureAtlasConstants.EFFECT, TextureAtlas.class);
		
		assetManager.load("image/product.txt", TextureAtlas.class);	
		assetManager.load("image/object.txt", TextureAtlas.class);
		assetManager.load("image/home_ui.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.BAROMETER, TextureAtlas.class);

		// プリロード
		if (RootStage.usePreload) {
			Logger.debug("preload ON");
			assetManager.load("image/shop.txt", TextureAtlas.class);
			assetManager.load("image/collection.txt", TextureAtlas.class);
			assetManager.load("image/firstcamp.txt", TextureAtlas.class);
			assetManager.load("image/recycle.txt", TextureAtlas.class);
			assetManager.load("image/event.txt", TextureAtlas.class);
			assetManager.load(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
			assetManager.load("image/travel_illust_back0.txt", TextureAtlas.class);
			assetManager.load("image/explore.txt", TextureAtlas.class);
		}else {
			Logger.debug("preload OFF");
		}

		// 共通SE
		assetManager.load("se/game_start.mp3", Sound.class);
		assetManager.load("se/ok.wav", Sound.class);
		assetManager.load("se/ok_mes.wav", Sound.class);
		assetManager.load("se/dialog1.wav", Sound.class);
		assetManager.load("se/dialog2.wav", Sound.class);
		assetManager.load("se/pop.wav", Sound.class);

		// アイテム
		assetManager.load("se/shell.wav", Sound.class);
		assetManager.load("se/ruby.wav", Sound.class);

		// 畑
		assetManager.load("se/startup.mp3", Sound.class);
		assetManager.load("se/startup_fire.mp3", Sound.class);
		assetManager.load("se/startup_water.mp3", Sound.class);
		assetManager.load("se/startup_machine.mp3", Sound.class);
		assetManager.load("se/hold.wav", Sound.class);
		assetManager.load("se/plant.wav", Sound.class);
		assetManager.load("se/production_start.wav", Sound.class);
		assetManager.load("se/production_end.wav", Sound.class);

		assetManager.load("se/get.wav", Sound.class);
		assetManager.load("se/get_harvest.wav", Sound.class);
		assetManager.load("se/get_shell.wav", Sound.class);


		assetManager.load("se/box.wav", Sound.class);

		// 家具
		assetManager.load("se/sit.wav", Sound.class);
		assetManager.load("se/board.wav", Sound.class);
		assetManager.load("se/nature_deco.wav", Sound.class);
		assetManager.load("se/manmade_deco.wav", Sound.class);
		assetManager.load("se/water_deco.wav", Sound.class);
		assetManager.load("se/curtain.mp3", Sound.class);
		assetManager.load("se/jump.wav", Sound.class);
		assetManager.load("se/pull.wav", Sound.class);
		assetManager.load("se/hit.wav", Sound.class);

		// ゲーム
		assetManager.load("se/adventure.mp3", Sound.class);
		assetManager.load("se/alart.mp3", Sound.class);
		assetManager.load("se/heart.mp3", Sound.class);
		assetManager.load("se/kira.wav", Sound.class);
		assetManager.load("se/shine.mp3", Sound.class);
		assetManager.load("se/camera-shutter2.mp3", Sound.class);

		//ビンゴ
		assetManager.load("se/bingo_complete_single1.wav", Sound.class);
		assetManager.load("se/bingo_complete_line1.mp3", Sound.class);
		assetManager.load("se/bingo_complete_all1.mp3", Sound.class);


		// Holders load one after another in this fixed order; the first IOException stops the rest
		// and is rethrown unchecked, aborting startup, while other exceptions propagate unchanged.
		try {
			LevelHolder.INSTANCE.load();
			MapDataHolder.INSTANCE.load();
			QuestHolder.INSTANCE.load();
			CharaHolder.INSTANCE.load();
			FunctionDecoHolder.INSTANCE.load();
			DinnerHolder.INSTANCE.load();
			ShellHolder.INSTANCE.load();
			CollectionDataHolder.INSTANCE.load();
			ItemHolder.INSTANCE.load();
			ExpansionHolder.INSTANCE.load();
			ExploreHolder.INSTANCE.load();
			AnimationCharaHolder.INSTANCE.load();
			SettingHolder.INSTANCE.load();
			AnimationTitleHolder.INSTANCE.load();
			AwardHolder.INSTANCE.load();
			StoryScriptHolder.INSTANCE.load();
			AnimationLink2Holder.INSTANCE.load();
			AnimationLink3Holder.INSTANCE.load();
			ExpansionMapHolder.INSTANCE.load();
			TipsHolder.INSTANCE.load();
			AiHolder.INSTANCE.load();
			AdventureHolder.INSTANCE.load();
			Adventure2Holder.INSTANCE.load();
			HomeHolder.INSTANCE.load();
			HomeBgHolder.INSTANCE.load();
			HomeConnectHolder.INSTANCE.load();
			CreateTypeHolder.INSTANCE.load();
			CreateLvHolder.INSTANCE.load();
			CreateDecoHolder.INSTANCE.load();
			RoomDecoSetHolder.INSTANCE.load();
			RoomBgSetHolder.INSTANCE.load();
			SquareExpansionHolder.INSTANCE.load();
			BoxSetHolder.INSTANCE.load();
			BoxRewardHolder.INSTANCE.load();
			BoxTableHolder.INSTANCE.load();
			RecycleHolder.INSTANCE.load();
			IslandAreaHolder.INSTANCE.load();
			NyoroMapDataHolder.INSTANCE.load();
			NyoroBoxAppearHolder.INSTANCE.load();
			NyoroBoxSetHolder.INSTANCE.load();
			NyoroBoxRewardHolder.INSTANCE.load();
			NyoroBoxTableHolder.INSTANCE.load();
			IslandTreasureHolder.INSTANCE.load();
			BarometerHolder.INSTANCE.load();
			Adventure3Holder.INSTANCE.load();
			IslandHideBgHolder.INSTANCE.load();
			ShipRequestItemHolder.INSTANCE.load();
			ShipUpgradeHolder.INSTANCE.load();
			HowToHolder.INSTANCE.load();
			StartDashLoginBonusHolder.INSTANCE.load();
			BingoQuestHolder.INSTANCE.load();
			BingoRewardHolder.INSTANCE.load();
			BingoTemplateHolder.INSTANCE.load();
			// Runs only after every holder above has loaded without an IOException.
			rootStage.gameData.sessionData.setupMove();
		}catch(IOException e) {
			throw new RuntimeException("json read error", e);
		}
	}
	
	/**
	 * AssetManager.update advances the queue by one step and returns true once everything queued
	 * is loaded, so the runnable fires only on that call; callers must invoke this repeatedly, for
	 * example once per frame. A failed load throws out of update to the caller.
	 */
	public void waitAssets(Runnable runnable) {
		if(rootStage.assetManager.update()) {
			runnable.run();
		}
	}

	public void beforeTitle() {
		// Takes the BGM and sound-effect managers from the platform environment and stores them on
		// the stage.
		rootStage.bgmManager = rootStage.environment.getBgmManager();
		rootStage.seManager = rootStage.environment.getSoundManager();
	}
	
	/**
	 * Queues sounds and atlases without waiting; they are ready only after waitAssets reports
	 * completion or a later finishLoading runs.
	 */
	public void beforGame() {
		final AssetManager assetManager = rootStage.assetManager;
		assetManager.load("se/select.wav", Sound.class);
		assetManager.load("se/success1.mp3", Sound.class);
		assetManager.load("se/success2.mp3", Sound.class);
		assetManager.load("se/success3.mp3", Sound.class);
		assetManager.load("se/failed.wav", Sound.class);
		assetManager.load("se/surprise1.wav", Sound.class);
		assetManager.load("se/surprise2.wav", Sound.class);
		assetManager.load("image/layout.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.EMO, TextureAtlas.class);
		assetManager.load("image/tutorial.txt", TextureAtlas.class);
		assetManager.load("image/tutori_window_message.txt", TextureAtlas.class);
		assetManager.load("image/menu.txt", TextureAtlas.class);
	}
	
	public void startGame() {
		final AssetManager assetManager = rootStage.assetManager;
		assetManager.load(TextureAtlasConstants.QUEST, TextureAtlas.class);
		assetManager.load("image/award.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
		// HOME_DECO is loaded with no format arguments, so its names are used as written; a name
		// containing a format specifier would make String.format throw.
		loadTextureAtlas(TextureAtlasSet.HOME_DECO);
	}
	
	public void disposeFarm() {
		final AssetManager assetManager = rootStage.assetManager;
	}
	
	/**
	 * チュートリアル開始前
	 */
	public void beforeTutorial() {
		Logger.debug("before Tutorial");
		final AssetManager assetManager = rootStage.assetManager;
		assetManager.load("se/wind.mp3", Sound.class);
		// finishLoading waits for the whole queue, not just the wind sound, so any assets still
		// pending from earlier stages are also completed here.
		assetManager.finishLoading();
	}
	
	/**
	 * チュートリアル終了後
	 */
	public void afterTutorial() {
		Logger.debug("after Tutorial");
		// Balances the load in beforeTutorial; the sound is released once its reference count
		// drops to zero.
		rootStage.assetManager.unload("se/wind.mp3");
	}

	public void beginHome() {
		// HOME has no asset names, so this loop queues nothing and finishLoading only completes
		// whatever was already queued.
		this.loadTextureAtlas(TextureAtlasSet.HOME);
		this.rootStage.assetManager.finishLoading();
	}

	public void endHome() {
		// Unloading HOME is likewise empty; the finishLoading call just drains any pending loads.
		this.unloadTextureAtlas(TextureAtlasSet.HOME);
		this.rootStage.assetManager.finishLoading();
	}

	public void beginNyoroIsland() {
		// Loads the island background and treasure atlases and blocks until they are ready;
		// endNyoroIsland unloads the same names so the reference counts return to where they were.
		this.loadTextureAtlas(TextureAtlasSet.NYORO_NYORO_ISLAND);
		this.rootStage.assetManager.finishLoading();
	}

	public void endNyoroIsland() {
		this.unloadTextureAtlas(TextureAtlasSet.NYORO_NYORO_ISLAND);
		this.rootStage.assetManager.finishLoading();
	}

	/**
	 * Each entry of the set is a format pattern expanded with args. For example, TRAVEL_BG1 holds
	 * "image/travel_illust_back1.txt" with no specifiers, so it is queued unchanged. The atlases
	 * are only queued, not waited for.
	 */
	public void loadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("load Textures:set=" + set.name());
		for(String fmt : set.assetNames) {
			final String fullPath = String.format(fmt, args);
			rootStage.assetManager.load(fullPath, TextureAtlas.class);
		}
	}

	/**
	 * アセットを直指定でテクスチャをロードする
	 */
	public void loadTextureAtlasDirect(AssetDownloadManager.AssetType assetType, String path, Object... args) {
		// The path is formatted first, and its ending then picks the loader: a plain atlas, an
		// encrypted atlas, or a single texture.
		path = String.format(path, args);
		Logger.debug("load Texture:"+path);

		// Order matters for names like "bg.txt.dat2": it does not end with ".txt", so it skips the
		// first branch and reaches the encrypted-atlas branch.
		if(path.endsWith(".txt")) {
			// 通常のテクスチャアトラス
			assetManager.load(path, TextureAtlas.class);
		}else if(path.endsWith(".txt.dat2")) {
			// 新暗号化テクスチャアトラス
			for(AssetInfo assetInfo : rootStage.gameData.sessionData.assetInfoList) {
				// AssetType.valueOf throws IllegalArgumentException if an entry's type string
				// names no constant. Only the first matching entry is used because of the break;
				// if none matches, nothing is queued for this path.
				if(AssetDownloadManager.AssetType.valueOf(assetInfo.assetType).equals(assetType)) {
					CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 param = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
					// Key and IV bytes for the loader come from the matching asset info's strings,
					// encoded with the platform default charset.
					param.key = assetInfo.secretKey.getBytes(Charset.defaultCharset());
					param.iv = assetInfo.iv.getBytes(Charset.defaultCharset());
					rootStage.assetManager.load(path, TextureAtlas.class, param);
					break;
				}
			}
		}else {
			// 通常の画像
			TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
			// JPEG images carry no alpha, so they use 16-bit RGB565; every other image uses 16-bit
			// RGBA4444, keeping 4 bits of alpha. Both use half the memory of 32-bit formats. For
			// example, "a.jpeg" gets RGB565 and "a.png" gets RGBA4444.
			if(path.endsWith(".jpg") || path.endsWith(".jpeg")) {
				param.format = Pixmap.Format.RGB565;
			}else {
				param.format = Pixmap.Format.RGBA4444;
			}
			// Linear filtering is set for both magnification and minification.
			param.magFilter = Texture.TextureFilter.Linear;
			param.minFilter = Texture.TextureFilter.Linear;
			rootStage.assetManager.load(path, Texture.class, param);
		}
	}

	/**
	 * Must be called with the same args as the matching loadTextureAtlas, so that each formatted
	 * name matches one that was loaded.
	 */
	public void unloadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("unload Textures:set=" + set.name());
		for(String fmt : set.assetNames) {
			final String fullPath = String.format(fmt, args);
			rootStage.assetManager.unload(fullPath);
		}
	}
	
	public void unloadTextureAtlasDirect(String path, Object...args) {
		path = String.format(path, args);
		Logger.debug("unload Texture:"+path);
		// Goes through the field rather than rootStage, so it works after either init overload.
		assetManager.unload(path);
	}

	/**
	 * Loads synchronously: finishLoading blocks until this texture and anything else queued is
	 * ready, then the loaded texture is returned. Pair each call with unloadHomeBgTexture using
	 * the same name.
	 */
	public Texture loadHomeBgTexture(String name) {
		String fullPath = name;
		Logger.debug("load home bg texture:" + fullPath);
		AssetManager am = getAssetManager();
		am.load(fullPath, Texture.class);
		am.finishLoading();

		return am.get(fullPath, Texture.class);
	}

	private AssetManager getAssetManager() {
		// Prefers the field set by init and falls back to the stage's manager only when the field
		// is null.
		return assetManager == null ? rootStage.assetManager : assetManager;
	}

	public void unloadHomeBgTexture(String name) {
		String fullPath = name;
		Logger.debug("unload home bg texture:" + fullPath);
		AssetManager am = getAssetManager();
		am.unload(fullPath);
	}

	public void loadAllBgTextures() {
		String[] bgAltases = new String[]{TextureAtlasConstants.BG, TextureAtlasConstants.BG2, TextureAtlasConstants.BG3, TextureAtlasConstants.BGDECO, TextureAtlasConstants.BGDECO2, TextureAtlasConstants.BGDECO3};

		// The loop bound of 6 matches the six atlas names above. Each one is routed as the bg
		// asset type, so any ".txt.dat2" name takes its key and IV from the bg entry in the asset
		// info list.
		for (int i=0;i<6;i++){
			String altas = bgAltases[i];
			loadTextureAtlasDirect(AssetDownloadManager.AssetType.bg, altas);
		}
	}

	public void unloadAllBgTextures() {
		// Releases the same six names that loadAllBgTextures loads, with no format arguments, so
		// the formatted paths match.
		String[] bgAltases = new String[]{TextureAtlasConstants.BG, TextureAtlasConstants.BG2, TextureAtlasConstants.BG3, TextureAtlasConstants.BGDECO, TextureAtlasConstants.BGDECO2, TextureAtlasConstants.BGDECO3};
		for (int i=0;i<6;i++){
			String altas = bgAltases[i];
			unloadTextureAtlasDirect(altas);
		}
	}
	
	public void initDebug() {
	}

	/**
	 * State毎に必要なテクスチャアトラスをセットで定義。
	 * 表示要素のテクスチャを参照する前にそれを含むセットが読み込まれている必要がある。
	 */
	public enum TextureAtlasSet {

		@Deprecated
		DECO(TextureAtlasConstants.DECO),

		HOME_DECO(TextureAtlasConstants.HOME_BG, TextureAtlasConstants.HOME_WINDOW,
				"image/home_wallpaper_roll.txt"),
		/**
		 * With no arguments the varargs constructor receives an empty array, so loading or
		 * unloading this set touches no assets.
		 */
		HOME,
		TRAVEL("image/travel_illust_back0.txt", TextureAtlasConstants.TRAVEL , "image/explore.txt"),
		TRAVEL_BG1("image/travel_illust_back1.txt"),
		TRAVEL_BG2("image/travel_illust_back2.txt"),
		TRAVEL_BG3("image/travel_illust_back3.txt"),
		TRAVEL_BG4("image/travel_illust_back4.txt"),
		TRAVEL_BG5("image/travel_illust_back5.txt"),
		TRAVEL_BG6("image/travel_illust_back6.txt"),
		TITLE("image/title.txt"),
		LANG_ALERT("image/lang_alert.txt"),
		LIMITED(TextureAtlasConstants.LIMIT, TextureAtlasConstants.ROULETTE, TextureAtlasConstants.ROULETTE_MY),
		/**
		 * Names shared with other sets, such as the shop and collection atlases, are
		 * reference-counted by AssetManager, so unloading this set does not release them while
		 * another loaded set still holds them.
		 */
		COLLECTION("image/collection.txt", TextureAtlasConstants.ROULETTE,"image/shop.txt", TextureAtlasConstants.HOME_BG),
		LEVELUP("image/lvup.txt", "image/shop.txt", "image/collection_window_detail2.txt"),
		WAREHOUSE("image/keep.txt"),
		SHOP_ANDROID("image/shop.txt","image/collection.txt", "image/event.txt","image/reward_android.txt"),
		SHOP_IOS("image/shop.txt","image/collection.txt", "image/event.txt","image/reward_ios.txt"),
		DECO_PREVIEW("image/collection_window_detail2.txt", "image/collection_window_detail3.txt"),
		WEBVIEW("image/info.txt"),
		TUTORIAL_HELP("image/info.txt"),
		VIEW_FARM(TextureAtlasConstants.ROULETTE),
		PURCHASE_IOS("image/shop.txt","image/money.txt", "image/collection.txt", "image/recycle.txt", "image/reward_ios.txt"),
		PURCHASE_ANDROID("image/shop.txt","image/money.txt", "image/collection.txt", "image/recycle.txt","image/reward_android.txt"),
		PARTY("image/dinner.txt", "image/dinner_illust_back.txt", "image/home_create/home_create.txt"),
		PARTY_BASE("image/dinner.txt"),
		PARTY_RESULT("image/dinner_illust_back2.txt"),
		PARTY_CAMPAIGN(TextureAtlasConstants.PARTY_CAMPAIGN, "image/sale_window.txt"),
		EVENT("image/event.txt", "image/event_window.txt", "image/lvup.txt"),
		RANKING_EVENT("image/sale_window.txt", "image/event.txt", "image/event_window.txt", "image/lvup.txt", "image/explore.txt","image/firstcamp.txt", "image/limiteve_incentive_base.txt"),
		RANKING_REWARD("image/sale_window.txt", "image/event.txt"),
		ANNOUNCEMENT("image/firstcamp.txt", "image/sale_window.txt"),
		FIRST_PURCHASE_CAMPAIGN("image/firstcamp.txt", "image/sale_banner_firstcamp_bg.txt"),
		REWARD_BANNER(TextureAtlasConstants.ROULETTE,"image/reward_android.txt"),
		EXPANSION_ITEM_SHOP("image/shop.txt"),
		SALE("image/firstcamp.txt","image/money.txt", "image/sale_banner_ruby_bg.txt"),
		ADVENTURE("image/adventure.txt", "image/adventure_map.txt"),
		ADVENTURE_RESULT("image/travel_illust_back1.txt", TextureAtlasConstants.ROULETTE, "image/firstcamp.txt"),
		PURCHASE_BONUS("image/firstcamp.txt", "image/itemback_banner_default.txt", TextureAtlasConstants.ROULETTE, "image/sale_banner_itemback_bg.txt"),
		WELCOME_PACKAGE_PURCHASE("image/firstcamp.txt", "image/sale_pop_welcomepack_bg.txt"),
		WELCOME_PACKAGE2_PURCHASE("image/firstcamp.txt", "image/sale_pop_welcomepack2_bg.txt"),
		WELCOME_PACKAGE_ANNOUNCE("image/sale_banner_welcomepack_bg.txt"),
		WELCOME_PACKAGE2_ANNOUNCE("image/sale_banner_welcomepack2_bg.txt"),
		WELCOME_PACKAGE_RECEIVE("image/firstcamp.txt", TextureAtlasConstants.ROULETTE),
		HOME_COORDINATEPACK_ANNOUNCE("image/firstcamp.txt", "image/sale_banner_coordinatepack_bg.txt"),
		DOWNLOAD("image/info.txt"),
		HOME_WALLPAPER_SELECT,
		HOME_STORAGE("image/store_illust_background.txt", "image/shop.txt"),
		/**おうち模様替え：TOP画面用*/
		HOME_CREATE("image/store_illust_background.txt", "image/home_create/home_create.txt", TextureAtlasConstants.ROULETTE),
		/**おうち模様替え：スキルアップ画面用*/
		HOME_CREATE_SKILL_UP("image/collection_window_detail4.txt", "image/home_create/home_create.txt", "image/loading.txt"),
		/**おうち模様替え：レベルアップ画面用*/
		HOME_CREATE_LEVEL_UP("image/store_illust_background.txt", "image/lvup.txt", "image/collection_window_detail4.txt", "image/home_create/home_create.txt"),
		INFO("image/event.txt"),
		HOME_LIMITED(TextureAtlasConstants.LIMIT,TextureAtlasConstants.ROULETTE,TextureAtlasConstants.ROULETTE_MY),
		/** クエスト広場ショップ */
		SQUARE_SHOP("image/shop.txt",TextureAtlasConstants.ROULETTE, "image/collection.txt", TextureAtlasConstants.SQUARE_SHOP),
		GROKE_EVENT("image/sale_window.txt", "image/event.txt", "image/event_window.txt", TextureAtlasConstants.GROKE_EVENT),
		GROKE_RANKING_REWARD("image/sale_window.txt", "image/event.txt", "image/limiteve_incentive_base.txt"),
		ICON_EDIT("image/event.txt", "image/event_window.txt", "image/collection.txt", TextureAtlasConstants.ICON_EDIT),
		LAND_THUMB(TextureAtlasConstants.LAND_THUMB),
		POST_SNS("image/sns.txt", TextureAtlasConstants.LAND_THUMB),
		SAVE_LAYOUT("image/shop.txt", TextureAtlasConstants.SAVE_LAYOUT),
		LOGIN_BONUS("image/login_bonus.txt", TextureAtlasConstants.LIMIT),
		START_DASH_LOGIN_BONUS("image/login_bonus.txt", "image/start_dash_login_bonus.txt", TextureAtlasConstants.LIMIT),
		LIMITED_PACKAGE_ANNOUNCE("image/sale_banner_welcomepack2_bg.txt", "image/firstcamp.txt", TextureAtlasConstants.LIMITED_PACKAGE),
		LIMITED_PACKAGE_PURCHASE("image/sale_pop_welcomepack2_bg.txt", "image/firstcamp.txt", TextureAtlasConstants.LIMITED_PACKAGE),
		NYORO_NYORO_ISLAND(TextureAtlasConstants.ISLAND_BG, TextureAtlasConstants.ISLAND_TREASURE),
		POSSESSION_TREASURES("image/event_window.txt", "image/collection.txt", TextureAtlasConstants.ICON_EDIT, TextureAtlasConstants.POSSESSION_TREASURES),
		NYORO_BOX_REWARD_RECEIVE(TextureAtlasConstants.ROULETTE),
		NYORO_SHIP_UPGRADE(TextureAtlasConstants.NYORO_SHIP_UPGRADE, "image/sale_window.txt"),
		NYORO_SHIP_PASSENGER("image/dinner.txt", TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlasConstants.SELECT_NYORO_SHIP_CHARA, TextureAtlasConstants.SELECT_NYORO_SHIP_CHARA_BG),
		FUNCTION_DASHBOARD(TextureAtlasConstants.FUNCTION_DASHBOARD, "image/info.txt", "image/adventure.txt"),
		REWARD_VIDEO_ANDROID("image/reward_android.txt"),
		REWARD_VIDEO_IOS("image/reward_ios.txt"),
		BINGO("image/sale_window.txt", TextureAtlasConstants.BINGO, TextureAtlasConstants.BINGO_EFFECT, TextureAtlasConstants.EVENT_WINDOW2),
		BINGO_REWARD_RECEIVE(TextureAtlasConstants.ROULETTE);

		/**
		 * Format patterns consumed by both loadTextureAtlas and unloadTextureAtlas; the same args
		 * must be passed to both calls.
		 */
		public final String[] assetNames; 
		private TextureAtlasSet(String... assetNames) {
			this.assetNames = assetNames;
		}
	}
	
	/**
	 * Non-static inner class, so each waiter polls the enclosing ResourceManager's waitAssets;
	 * subclasses supply onLoad and may override onError.
	 */
	public abstract class LoadingWaiter {
		RepeatAction waitLoading;
		
		/**
		 * Attaches a forever-repeating run action to the actor, so each time the actor acts, one
		 * waitAssets step runs, which means one update step per frame while the actor is on a
		 * stage. The action is kept in waitLoading so the inner callbacks can remove it.
		 */
		public void waitWith(final Actor actor) {
			actor.addAction(waitLoading = Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					try {
						waitAssets(new Runnable() {
							@Override
							public void run() {
								// The action is removed before onLoad runs; otherwise update would
								// keep returning true on later frames while the queue stays empty,
								// and onLoad would run again every frame.
								actor.removeAction(waitLoading);
								onLoad();
							}
						});
					}catch(Throwable e) {
						// Any load failure thrown by update also stops the polling first, so
						// onError runs once instead of repeating each frame.
						actor.removeAction(waitLoading);
						onError(e);
					}
				}
			})));
		}
		
		/**
		 * By default errors are ignored and the waiter simply stops polling; override this to
		 * report the failure.
		 */
		public void onError(Throwable e) {
			
		}
		
		public abstract void onLoad();
	}
}
