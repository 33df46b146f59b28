/*
 * Builds and runs the game's single scene2d stage: it stacks fixed layers, owns the asset manager,
 * save data, managers and the game data, and switches scenes. The constructor sets up texture
 * loading and shared state, then shows the logo scene, so the viewport size must be set before
 * construction. Scenes go through setRootScene, which resets the back stack, while pushStack,
 * popStack and removeFromStack track overlays, and back() asks the top entry to handle a back
 * request. Each frame, act drives connection and music updates and draw serves any pending
 * screenshot request. In debug packages, the asset manager logs an estimate of texture memory
 * after each load or unload.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.TextureProvider;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.moo.framework.loaders.CryptoTextureLoader2;
import com.quatera.moo.framework.loaders.KTXDatTextureData;
import com.quatera.moo.logic.BgmManager;
import com.quatera.moo.logic.SeManager;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.logo.LogoScene;
import com.quatera.moo.scene.purchase.callback.IapDefaultCallbackImpl;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;
import com.quatera.moo.scene.title.TitleScene;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RootStage extends Stage {
	public static volatile int DEBUG_TILE_MODE;
	/**
	 * Read by the constructor's FitViewport, so these must hold the game size before a RootStage
	 * is created.
	 */
	public static int GAME_WIDTH;
	public static int GAME_HEIGHT;
	public static float GAME_SCALE;
	public static boolean isIPhoneX;

	public static int textureFormat;
	public static int textureSize = 1;
	public static final int COMPRESSED_RGBA_ASTC_6x6_KHR = 0x93B4;
	public static boolean usePreload;

	public static ShapeRenderer SHAPE_RENDERER;
	public SeManager seManager;
	public BgmManager bgmManager;

	public final GameData gameData;
	public Array<SceneObject> backStack = new Array<>();

	public Group rootLayer = new Group();
	public PopupLayer popupLayer = new PopupLayer(this);
	public HelpLayer helpLayer = new HelpLayer(this);
	public Group mainStatusLayer = new Group();
	public Group blockLayer = new Group();
	public EffectLayer effectLayer;
	public DebugLayer debugLayer;
	public FadeLayer fadeLayer;
	public LoadingLayer loadingLayer;

	public AssetManager assetManager;
	public SaveDataManager saveDataManager;
	public final ConnectionManager connectionManager;
	public final BitmapFontManager bitmapFontManager;

	public final Environment environment;
	private float actTime;

	public interface CaptureCallback {
		void onSuccess(Pixmap screenshot);

		void onFailure();
	}

	/**
	 * Pending capture callbacks; addScreenshotRequirement keeps this to at most one entry, and
	 * draw serves and removes it after the next rendered frame.
	 */
	private final Array<CaptureCallback> screenshotRequirements = new Array<>();

	public RootStage(Environment environment) {
		super(new FitViewport(GAME_WIDTH, GAME_HEIGHT));

		// Subclassed only to log texture memory; loading and unloading behave as in the base class
		// once the debug log has run.
		assetManager = new AssetManager() {
			private final Array<Texture> result = new Array<>(Texture.class);

			@Override
			public void finishLoading() {
				super.finishLoading();
				debugVram();
			}

			@Override
			public synchronized void unload(String fileName) {
				super.unload(fileName);
				debugVram();
			}

			// Sums width × height × bytes-per-pixel over every loaded Texture, skipping those in
			// the provider's unloaded set. Example: a 1024×1024 ASTC 6x6 texture gives 1048576 ×
			// 0.445 ≈ 466616 bytes; each float product is truncated to int by the compound
			// assignment, and the total is printed in whole megabytes, rounded down.
			private void debugVram() {
				if (PackageType.isDebugModePackage()) {
					result.clear();
					getAll(Texture.class, result);
					int byteCount = 0;
					ObjectSet<Texture> set = TextureProvider.getUnloadedTextures();
					for (Texture t : result.toArray()) {
						if (set.contains(t)) {
							Logger.debug("強制的にunloadされている" + t.toString() + "分はtexture memory計算にカウントしない");
						} else {
							final float bytes;
							TextureData textureData = t.getTextureData();
							// Uncompressed pixmap data is costed from its pixel format, and the
							// default covers any format not listed, as 4 bytes.
							if (textureData.getType() == TextureData.TextureDataType.Pixmap) {
								switch (t.getTextureData().getFormat()) {
									case RGBA4444:
									case RGB565:
										bytes = 2;
										break;
									case Alpha:
										bytes = 1;
										break;
									case RGBA8888:
									default:
										bytes = 4;
								}

							} else {
								// Non-pixmap data is costed from the KTX internal format; -1 means
								// the data is neither KTX type, and any unrecognised case falls
								// back to 4 bytes per pixel.
								int format = getKtxGlInternalFormat(t);
								if (format == -1) {
									Logger.debug("予期せぬテクスチャデータ検知、(べたでもKTXでもない) bytes=4として計算されます。" + textureData.getType());
									bytes = 4;
								} else if (format == COMPRESSED_RGBA_ASTC_6x6_KHR) {
									Logger.debug("ASTC");
									bytes = 0.445f;
								} else if (format == 0x9278) {
									Logger.debug("ETC2");
									bytes = 1;
								} else {
									Logger.debug("ETC2とASTC6x6以外が入ったktxを検知(" + format + ") bytes=4として計算されます。");
									bytes = 4;
								}
							}
							byteCount += (t.getWidth() * t.getHeight() * bytes);
						}
					}
					Logger.debug("★texture memory:" + byteCount / 1024 / 1024 + "MB");
				}
			}

			// Returns the GL internal format for either KTX data class, or -1 for anything else.
			private int getKtxGlInternalFormat(Texture texture) {
				TextureData textureData = texture.getTextureData();
				if (textureData instanceof KTXTextureData) {
					KTXTextureData ktxTextureData = (KTXTextureData) textureData;
					return ktxTextureData.getGlInternalFormat();
				} else if (textureData instanceof KTXDatTextureData) {
					KTXDatTextureData ktxDatTextureData = (KTXDatTextureData) textureData;
					return ktxDatTextureData.getGlInternalFormat();
				}
				return -1;
			}
		};
		Texture.setAssetManager(assetManager);
		// Every asset name is resolved as an absolute path, so callers must pass full file paths
		// to the dat2 loaders below.
		final FileHandleResolver fileHandleResolver = new FileHandleResolver() {
			@Override
			public FileHandle resolve(String fileName) {
				return Gdx.files.getFileHandle(fileName, Files.FileType.Absolute);
			}
		};

		//テクスチャアトラス用のユーティリティ(dat対応)
		assetManager.setLoader(TextureAtlas.class, ".txt.dat2", new CryptoTextureAtlasLoader2(fileHandleResolver));
		// Plain textures ending in ".dat2" go through the crypto loader; the atlas loader above is
		// bound to the longer ".txt.dat2" suffix.
		assetManager.setLoader(Texture.class, ".dat2", new CryptoTextureLoader2(fileHandleResolver));

		this.environment = environment;
		saveDataManager = new SaveDataManager();

		CoreData coreData = new CoreData();
		UserData userData = new UserData();
		SessionData sessionData = new SessionData();
		LocalSaveData localData = saveDataManager.getLocalSaveData();

		// The saved language wins unless it is Lang.NONE, in which case the language reported by
		// the environment is used.
		if (localData.language == Lang.NONE) {
			sessionData.lang = environment.getLang();
		} else {
			sessionData.lang = localData.language;
		}

		// Indexed [row][column] with FarmLogic sizes; every cell starts null.
		TileData[][] tileData = new TileData[FarmLogic.TILE_H][FarmLogic.TILE_W];
		gameData = new GameData(coreData, userData, tileData, sessionData, localData);
		FillRectObject.initTexture();
		SHAPE_RENDERER = new ShapeRenderer();

		// Actors added later draw on top and are hit-tested first, so this order sets the
		// layering: scenes, popups, main status, help, effects, debug, block, and fade topmost.
		rootLayer.setSize(getWidth(), getHeight());
		addActor(rootLayer);
		addActor(popupLayer);
		popupLayer.setSize(getWidth(), getHeight());

		addActor(mainStatusLayer);
		mainStatusLayer.setSize(getWidth(), getHeight());
		// childrenOnly lets touches on empty parts of this layer fall through to the layers below.
		mainStatusLayer.setTouchable(Touchable.childrenOnly);

		addActor(helpLayer);
		helpLayer.setSize(getWidth(), getHeight());
		helpLayer.setTouchable(Touchable.childrenOnly);

		effectLayer = new EffectLayer(this);
		addActor(effectLayer);

		effectLayer.setSize(getWidth(), getHeight());
		debugLayer = new DebugLayer(this);
		addActor(debugLayer);

		blockLayer.setSize(getWidth(), getHeight());
		// When visible, this full-size group is itself a hit target, so touches stop here and
		// don't reach the scene and popup layers underneath.
		blockLayer.addListener(new InputListener());
		addActor(blockLayer);
		blockLayer.setVisible(false);

		fadeLayer = new FadeLayer(this);
		addActor(fadeLayer);
		fadeLayer.setVisible(false);

		// Resources are initialised before the first scene is created, because the logo scene is
		// built and initialised right after.
		ResourceManager.INSTANCE.init(this);
		ResourceManager.INSTANCE.beforeLogo();
		setRootScene(new LogoScene(this));
		addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (event.getKeyCode() == Input.Keys.DEL) {
					back();
					return true;
				}
				zoom(event, event.getCharacter());
				return true;
			}
		});

		connectionManager = new ConnectionManager(this);
		bitmapFontManager = new BitmapFontManager();
	}

	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public void dispose() {
		// The static renderer is nulled after disposal so no later code can reach a disposed
		// instance through it; bgmManager may never have been set, hence the check.
		super.dispose();
		debugLayer.dispose();
		SHAPE_RENDERER.dispose();
		SHAPE_RENDERER = null;
		ShaderProgramHolder.dispose();
		if (bgmManager != null) {
			bgmManager.dispose();
		}
		bitmapFontManager.dispose();
	}

	/**
	 * Disposes every SceneObject under the root layer, then replaces them with the new scene,
	 * which becomes the only back-stack entry; initInternal runs last, once the scene is attached
	 * and on the stack.
	 */
	public void setRootScene(SceneObject scene) {
		effectLayer.clearEffectLayer();
		for (Actor actor : rootLayer.getChildren()) {
			if (actor instanceof SceneObject) {
				((SceneObject) actor).disposeInternal();
			}
		}
		rootLayer.clear();
		rootLayer.addActor(scene);
		backStack.clear();
		pushStack(scene);
		scene.initInternal();
	}

	public void postQueue(SceneObject scene) {
		popupLayer.post(scene);
	}

	public void pushStack(SceneObject scene) {
		Logger.debug("pushed scene: " + scene.getClass());
		backStack.add(scene);
	}

	/**
	 * Expects a non-empty stack, since the log line reads the top entry before popping.
	 */
	public SceneObject popStack() {
		Logger.debug("popped scene: " + backStack.get(backStack.size - 1).getClass());
		return backStack.pop();
	}

	/**
	 * Uses equals rather than identity, and removes only the first matching entry; a scene not on
	 * the stack is ignored.
	 */
	public void removeFromStack(SceneObject scene) {
		boolean ret = backStack.removeValue(scene, false);
		if (ret) {
			Logger.debug(scene.getClass() + " had been popped");
		}
	}

	/**
	 * Handling is posted to the next frame; at that point it is skipped while a loading layer is
	 * shown, otherwise the top scene's backInternal decides what back means.
	 */
	public void back() {
		if (backStack.size > 0) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (loadingLayer == null || !loadingLayer.isVisible()) {
						backStack.peek().backInternal();
					}
				}
			});
		}
	}

	private void zoom(InputEvent event, char character) {
		zoomChildren(getRoot(), event, character);
	}

	/**
	 * Checks the scene names in a fixed order and acts on the first match only. Each arrow press
	 * calls the scene's zoom method twice, first with (-1, -1) and then with 1 and a factor of 0.9
	 * for left or 1.1 for right; other keys do nothing.
	 */
	private void zoomChildren(Group group, InputEvent event, char character) {
		Actor actor = group.findActor("ViewNyoroIslandScene");
		if (actor instanceof ViewNyoroIslandScene && actor.isVisible()) {
			ViewNyoroIslandScene scene = (ViewNyoroIslandScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.nyoroIslandZoom(-1, -1);
					scene.nyoroIslandZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.nyoroIslandZoom(-1, -1);
					scene.nyoroIslandZoom(1, 1.1f);
					break;
			}
			return;
		}

		actor = group.findActor("ViewHomeScene");
		if (actor instanceof ViewHomeScene && actor.isVisible()) {
			ViewHomeScene scene = (ViewHomeScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.homeZoom(-1, -1);
					scene.homeZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.homeZoom(-1, -1);
					scene.homeZoom(1, 1.1f);
					break;
			}
			return;
		}

		actor = group.findActor("ViewFarmScene");
		if (actor instanceof ViewFarmScene) {
			ViewFarmScene scene = (ViewFarmScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.farmZoom(-1, -1);
					scene.farmZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.farmZoom(-1, -1);
					scene.farmZoom(1, 1.1f);
					break;
			}
			return;
		}

		actor = group.findActor("NyoroIslandScene");
		if (actor != null && actor instanceof NyoroIslandScene) {
			NyoroIslandScene scene = (NyoroIslandScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.nyoroIslandZoom(-1, -1);
					scene.nyoroIslandZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.nyoroIslandZoom(-1, -1);
					scene.nyoroIslandZoom(1, 1.1f);
					break;
			}
			return;
		}

		actor = group.findActor("HomeScene");
		if (actor != null && actor instanceof HomeScene) {
			HomeScene scene = (HomeScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.homeZoom(-1, -1);
					scene.homeZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.homeZoom(-1, -1);
					scene.homeZoom(1, 1.1f);
					break;
			}
			return;
		}

		actor = group.findActor("FarmScene");
		if (actor instanceof FarmScene) {
			FarmScene scene = (FarmScene) actor;
			switch (event.getKeyCode()) {
				case Input.Keys.DPAD_LEFT:
					scene.farmZoom(-1, -1);
					scene.farmZoom(1, 0.9f);
					break;
				case Input.Keys.DPAD_RIGHT:
					scene.farmZoom(-1, -1);
					scene.farmZoom(1, 1.1f);
					break;
			}
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		try {
			return super.touchDown(screenX, screenY, pointer, button);
		} catch (Exception e) {
			Logger.debug("touch down ", e);
			Gdx.app.exit();
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		try {
			return super.touchDragged(screenX, screenY, pointer);
		} catch (Exception e) {
			Logger.debug("touch dragged ", e);
			Gdx.app.exit();
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		try {
			return super.touchUp(screenX, screenY, pointer, button);
		} catch (Exception e) {
			Logger.debug("touch up ", e);
			Gdx.app.exit();
		}
		return false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		connectionManager.act(delta);
		// Music is updated only once the accumulated time passes 0.1 s, and then with the current
		// frame's delta, not the total. With delta 0.03 the sum reaches 0.12 on the fourth frame,
		// so bgmManager acts there and the counter restarts from 0.
		actTime += delta;
		if (actTime > 0.1f) {
			actTime = 0f;
			if (bgmManager != null) {
				bgmManager.act(delta);
			}
		}
	}

	/**
	 * Save data is sent and scroll focus cleared before setRootScene disposes the current scenes.
	 */
	public void goToTitle() {
		saveDataManager.sendSaveData(this);
		setScrollFocus(null);
		setRootScene(new TitleScene(this));
	}

	@Override
	public void draw() {
		super.draw();
		// The capture is read right after super.draw, while the back buffer holds this frame; the
		// callback is handed to environment.runGameThread and then removed from the pending list.
		if (screenshotRequirements.size != 0) {
			final Pixmap screenshot = takeScreenshot(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
			final CaptureCallback callback = screenshotRequirements.get(0);
			environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(screenshot);
				}
			});
			screenshotRequirements.removeValue(callback, true);
		}
	}

	/**
	 * Reads the frame buffer as 4 bytes per pixel; with mirror set, rows are reversed to turn the
	 * GL bottom-up order upright. Example with h = 3: output row 0 copies source row 2, row 1
	 * copies row 1, and row 2 copies row 0.
	 */
	private static Pixmap takeScreenshot(int x, int y, int w, int h, boolean mirror) {
		final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);
		if (mirror) {
			final ByteBuffer pixels = pixmap.getPixels();
			final byte[] lines = new byte[w * h * 4];
			final int numBytes = w * 4;
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytes);
				pixels.get(lines, i * numBytes, numBytes);
			}
			((Buffer) pixels).clear();
			pixels.put(lines);
			((Buffer) pixels).clear();
		}
		return pixmap;
	}

	public IapDefaultCallbackImpl createIapDefaultCallback() {
		Logger.debug("RootStage createIapDefaultCallback call");
		FarmScene farmScene = null;
		try {
			// Scans the whole stack, so when several entries match, the one nearest the top wins.
			// Exact class equality is used, so subclasses of FarmScene don't match and farmScene
			// stays null if none is found.
			for (int i = 0, length = backStack.size; i < length; i++) {
				if (backStack.get(i).getClass() == getClass().getClassLoader().loadClass("com.quatera.moo.scene.farm.FarmScene")) {
					farmScene = (FarmScene) backStack.get(i);
				}
			}
		} catch (ClassNotFoundException e) {
			Logger.debug("createIapDefaultCallback ClassNotFoundException = " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		// Needs at least one scene on the stack, since the top entry is passed to the callback.
		return new IapDefaultCallbackImpl(farmScene, backStack.get(backStack.size - 1), this);
	}

	public void addScreenshotRequirement(final CaptureCallback callback) {
		// Only one capture may wait at a time; a second request made before the next draw is
		// rejected through onFailure on the game thread instead of being queued.
		if (screenshotRequirements.size > 0) {
			environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure();
				}
			});
		} else {
			screenshotRequirements.add(callback);
		}
	}

	public int debugMode = 1;
}
