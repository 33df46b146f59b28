/*
 * Shows a dimmed full-screen overlay while a DownloadModel fetches the given assets. It has a
 * progress ribbon, a framed web view, and a tap-to-continue prompt once the download is done. init
 * builds the layers, starts the download 0.1 s later, and checks model.isComplete() once a second;
 * the inner Ribbon checks the same model on its own timer and reads model.progress every frame.
 * When the download completes, touchArea is enabled and the prompt appears. A tap, or closing the
 * network-error dialog raised by the download callback, ends in closeScene, which also removes the
 * web view.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.title.model.DownloadModel;

class DownloadScene extends SceneObject {

	private final Actor touchArea = new Actor();
	private final DownloadModel model;
	/**
	 * Built in the constructor rather than in init because init reads webViewWindow.height to
	 * place the ribbon; it is created after super(rootStage) because its own constructor reads
	 * rootStage.
	 */
	private final WebViewWindow webViewWindow;

	public DownloadScene(RootStage rootStage, Array<AssetInfo> assetInfos) {
		super(rootStage);
		this.model = new DownloadModel(assetInfos);
		webViewWindow = new WebViewWindow();
	}

	@Override
	protected void init(Group group) {
		// 暗幕
		FillRectObject fill = new FillRectObject(0, 0, 0, 0.8156863f);
		group.addActor(fill);
		fill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		PositionUtil.setCenter(fill, 0, 0);

		// ダウンロード中のテキスト
		Ribbon ribbon = new Ribbon();
		group.addActor(ribbon);
		// Uses the same vertical offset as the tap prompt in onComplete, so the prompt takes the
		// ribbon's place once the ribbon removes itself.
		PositionUtil.setAnchor(ribbon, Align.center, 0, -webViewWindow.height / 2 - 10);

		// タッチエリア
		group.addActor(touchArea);
		// Stays disabled until onComplete enables it, so taps during the download do nothing.
		touchArea.setTouchable(Touchable.disabled);
		touchArea.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Removed before closing so that a second tap cannot call onTapAfterDownload
				// again.
				touchArea.remove();
				onTapAfterDownload();
			}
		});

		group.addActor(webViewWindow);
		PositionUtil.setCenter(webViewWindow, 0, 60);

		// The download starts 0.1 s after init, not inside it.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				model.download(rootStage, new Runnable() {
					@Override
					public void run() {
						// The failure callback is handed to the game thread before it touches
						// actors or opens a dialog.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// The web view is hidden before the error dialog is shown.
								webViewWindow.webView.setVisible(false);
								// 失敗時のダイアログ表示
								final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
									@Override
									public void closeScene() {
										super.closeScene();
										// Once the error dialog is dismissed, this scene closes
										// too, the same way as after a successful tap.
										onFailure();
									}
								};
								dialog.showScene(DownloadScene.this);
							}
						});
					}
				});
			}
		})));

		// Checks once a second, so completion is noticed up to one second late. The action is
		// stored in a field so the Runnable can remove itself after firing onComplete once.
		addAction(waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (!model.isComplete()) {
					return;
				}
				onComplete();
				removeAction(waitCompleteAction);
			}
		}))));
	}

	/**
	 * Assigned only by the expression at the start of the polling setup in init; read by the same
	 * Runnable to stop polling.
	 */
	private RepeatAction waitCompleteAction;

	private void onComplete() {
		touchArea.setTouchable(Touchable.enabled);
		// ダウンロード完了後、タップを促す画像を表示する
		final String key = "add_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
		TextureAtlas textureAtlas = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);
		final AtlasImage tapToContinue = new AtlasImage(textureAtlas.findRegion(key));
		contentLayer.addActor(tapToContinue);
		final float downloadCompleteTapAreaY = -webViewWindow.height / 2 - 10;
		PositionUtil.setAnchor(tapToContinue, Align.center, 0, downloadCompleteTapAreaY);
		// A second copy of the prompt is drawn in a flat colour on top of the first. Its alpha
		// pulses from 0.1 to 0.85 and back, 0.8 s each way, so one cycle takes 1.6 s.
		final AtlasImage addWorldColor = new AtlasImage(textureAtlas.findRegion(key)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				// The batch shader is reset so actors drawn afterwards use the default shader
				// again.
				batch.setShader(null);
			}
		};
		contentLayer.addActor(addWorldColor);
		addWorldColor.getColor().a = 0.1f;
		final float nextAlpha = 0.85f;
		final float nextAlphaDur = 0.8f;
		final float prevAlpha = 0.1f;
		final float prevAlphaDur = 0.8f;
		addWorldColor.addAction(Actions
				.forever(Actions.sequence(
						Actions.alpha(nextAlpha, nextAlphaDur, Interpolation.fade),
						Actions.alpha(prevAlpha, prevAlphaDur, Interpolation.fade))));
		PositionUtil.setAnchor(addWorldColor, Align.center, 0, downloadCompleteTapAreaY);
	}

	@Override
	protected void dispose() {
		// Releases the DOWNLOAD atlas set through the shared ResourceManager when the scene is
		// disposed.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);
	}

	@Override
	protected void onBack() {
		// 処理なし
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The web view is never added to the actor tree, so closing the scene does not take it
		// away; it is removed explicitly here.
		webViewWindow.webView.remove();
	}

	public void onTapAfterDownload() {
		closeScene();
	}

	public void onFailure() {
		closeScene();
	}

	/** ダウンロード進捗テキスト表示クラス */
	private class Ribbon extends AbstractComponent {
		/**
		 * "%%" prints a literal percent sign, e.g. progress 0.42 gives "(42/100%)".
		 */
		private static final String PROGRESS_TEXT_FORMAT = "(%d/100%%)";
		/**
		 * Separate from the outer scene's field of the same name, so the ribbon and the scene can
		 * each stop their own polling.
		 */
		private RepeatAction waitCompleteAction;

		@Override
		public void init() {
			final String imageKey = "common_window_ribon";
			final float shadowAlpha = 0.55f;
			final float shadowX = 5;
			final float shadowY = -5;
			final TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final TextureAtlas.AtlasRegion region = textureAtlas.findRegion(imageKey);
			final AtlasImage image = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowX, shadowY);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(image);
			image.setScale(0.63f);
			// The ribbon's size is the scaled image size, so centring children on the ribbon
			// centres them on the visible image.
			setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			PositionUtil.setCenter(image, 0, 0);

			Color edgingColor = new Color(0.1882353f, 0.21176471f, 0.42352942f, 1);

			EdgingTextObject dlCaption = new EdgingTextObject(rootStage, 512, 32);
			autoDisposables.add(dlCaption);
			dlCaption.setFont(1);
			dlCaption.setEdgeColor(edgingColor);
			dlCaption.setColor(Color.WHITE);
			// The first element of the returned array is used as the caption's width, which places
			// the dots right after the caption.
			float caption_width = dlCaption.setText(LocalizeHolder.INSTANCE.getText("system_15", ""), 20, 0, -1)[0];
			addActor(dlCaption);
			PositionUtil.setCenter(dlCaption, -20, 25);

			Array<EdgingTextObject> textObjects = new Array<EdgingTextObject>(false, 3, EdgingTextObject.class);
			for (int i = 0; i < 3; i++) {
				EdgingTextObject textObject = new EdgingTextObject(rootStage, 32, 32);
				autoDisposables.add(textObject);
				textObjects.add(textObject);
				textObject.setFont(1);
				textObject.setEdgeColor(edgingColor);
				textObject.setColor(Color.WHITE);
				textObject.setText(LocalizeHolder.INSTANCE.getText("system_16", ""), 20, 0, -1);
				addActor(textObject);
			}

			EdgingTextObject dot1 = textObjects.first();
			// Dot i is centred at dot_start + w·(i+1)/2 for a dot of width w, so the three dots
			// sit w/2 apart: w/2, w and 1.5w past dot_start.
			float dot_start = -28 + caption_width / 2;
			PositionUtil.setCenter(dot1, dot_start + dot1.getWidth() / 2, 25);
			for (int i = 1; i < 3; i++) {
				EdgingTextObject dot = textObjects.get(i);
				PositionUtil.setCenter(dot, dot_start + dot.getWidth() * (i + 1) / 2, 25);
				// Every cycle lasts 2.4 s. Dot 1 is hidden 0.8 s then shown 1.6 s, dot 2 is hidden
				// 1.6 s then shown 0.8 s, and dot 0 is always shown, so the dots appear one after
				// another.
				dot.addAction(Actions.forever(Actions.sequence(Actions.hide(), Actions.delay(i * 0.8f),
						Actions.show(), Actions.delay((3 - i) * 0.8f))));
			}

			final ProgressBar progressBar = new ProgressBar(rootStage);
			addActor(progressBar);
			progressBar.setScale(progressBar.getScaleX() * 0.63f);
			progressBar.setBarColor(new Color(0x3e88c6ff));
			PositionUtil.setCenter(progressBar, 0, -5);

			final BitmapTextObject percentage = new BitmapTextObject(rootStage, 128, 32);
			addActor(percentage);
			percentage.setColor(Color.WHITE);
			percentage.setText(String.format(PROGRESS_TEXT_FORMAT, 0), 18, 0, -1);
			PositionUtil.setCenter(percentage, 0, -5);

			percentage.addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					// Runs every frame. The cast truncates, so progress 0.999 shows 99 until the
					// model reaches 1.
					String text = String.format(PROGRESS_TEXT_FORMAT, (int) (model.progress * 100));
					percentage.setText(text, 18, 0, -1);
					progressBar.update(model.progress);
				}
			})));

			addAction(waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (!model.isComplete()) {
						return;
					}
					// The ribbon removes itself on its own one-second check, independently of the
					// scene's check that shows the tap prompt.
					Ribbon.this.remove();
					// The action stays attached after remove(), so it is removed explicitly to
					// stop further checks.
					removeAction(waitCompleteAction);
				}
			}))));
		}
	}

	private class WebViewWindow extends AbstractComponent {
		private final float width = 700;
		private final float height;
		/**
		 * Passed as the web view's y position; it matches the 60 used to centre this window in
		 * init, and the two must change together.
		 */
		private final float offsetY = 60;
		/**
		 * Used both to inset the web view and as the nine-patch border, so the web view fills the
		 * inside of the drawn frame.
		 */
		private final int frameSize = 23;
		private final Environment.WebView webView;

		public WebViewWindow() {
			height = RootStage.GAME_HEIGHT * 0.7f;
			final String url = Url.getDownloadingInfoUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
			// The web view is inset by frameSize on every side: 700 − 46 = 654 wide.
			webView = rootStage.environment.getWebView(url, 0, offsetY, width - frameSize * 2, height - frameSize * 2);
			// Kept hidden until init has built the frame around it.
			webView.setVisible(false);
		}

		@Override
		public void init() {
			setSize(width + 2, height);
			final TextureAtlas infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);

			// 背景色を追加
			FillRectObject fillRectObject = new FillRectObject(0.3372549f, 0.5176471f, 0.10980392f, 1);
			addActor(fillRectObject);
			// The solid backdrop is 5 units smaller than the window in each dimension, so it stays
			// inside the frame.
			fillRectObject.setSize(getWidth() - 5, getHeight() - 5);
			PositionUtil.setCenter(fillRectObject, 0, 0);

			// パターン背景を追加
			final AbstractComponent patternLayer = new AbstractComponent() {
				private final Rectangle localRect = new Rectangle();
				private final Rectangle scissor = new Rectangle();

				@Override
				protected void sizeChanged() {
					super.sizeChanged();
					// localRect and scissor track this layer's bounds in its parent's coordinates;
					// rootStage.calculateScissors turns localRect into the clip area used by draw.
					localRect.setSize(getWidth(), getHeight());
					scissor.setSize(getWidth(), getHeight());
				}

				@Override
				protected void positionChanged() {
					super.positionChanged();
					localRect.setPosition(getX(), getY());
					scissor.setPosition(getX(), getY());
				}

				@Override
				public void init() {
					setSize(WebViewWindow.this.getWidth(), WebViewWindow.this.getHeight());

					// パターン背景を敷き詰める
					final TextureAtlas.AtlasRegion region = infoAtlas.findRegion("info_illust_pattern");
					// Lays out 9 rows of 2 tiles at scale 0.61. Each column step is the scaled
					// width plus 12, and each row step is the scaled height minus 9, so rows
					// overlap slightly.
					for (int y = 0; y < 9; y++) {
						for (int x = 0; x < 2; x++) {
							AtlasImage pattern = new AtlasImage(region);
							addActor(pattern);
							pattern.setScale(0.61f);
							PositionUtil.setAnchor(pattern, Align.bottomLeft,
									(12 + pattern.getWidth() * pattern.getScaleX()) * x,
									(-9 + pattern.getHeight() * pattern.getScaleY()) * y);
						}
					}
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Flushing first keeps sprites already batched from being clipped. The second
					// flush draws the tiles while the scissor is still set. If pushScissors
					// returns false the area is empty and nothing is drawn.
					batch.flush();
					rootStage.calculateScissors(localRect, scissor);
					if (ScissorStack.pushScissors(scissor)) {
						super.draw(batch, parentAlpha);
						batch.flush();
						ScissorStack.popScissors();
					}
				}
			};
			addActor(patternLayer);
			PositionUtil.setCenter(patternLayer, 0, 0);

			// 裏で webViewが描画される位置に、四角の枠を描画
			final NinePatch ninePatch = new NinePatch(infoAtlas.findRegion("info_window_frame"), frameSize, frameSize, frameSize, frameSize);
			final Image frame = new Image(ninePatch) {
				public void draw(Batch batch, float parentAlpha) {
					final float shadowAlpha = 0.55f;
					final float dx = 2;
					final float dy = -2;
					ShadowUtils.drawShadow(this, batch, parentAlpha, shadowAlpha, dx, dy);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(frame);
			frame.setSize(getWidth(), getHeight());
			PositionUtil.setCenter(frame, 0, 0);

			// Both history buttons share one region; the forward button is mirrored with flip().
			final TextureAtlas.AtlasRegion historyButtonRegion = getHistoryButtonRegion();
			// 戻るボタン
			final HistoryButton back = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					// Called on the UI thread by HistoryButton's per-frame check.
					return webView.canGoBack();
				}

				@Override
				public void onClick() {
					// Web view navigation is run on the UI thread, like every other call into
					// webView here.
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goBack();
						}
					});
				}
			};
			addActor(back);
			back.setScale(0.27f);
			// 左上基準で配置
			PositionUtil.setAnchor(back, Align.topLeft, 10, 25);

			// 進むボタン
			final HistoryButton forward = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					return webView.canGoForward();
				}

				@Override
				public void onClick() {
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goForward();
						}
					});
				}
			};
			addActor(forward);
			forward.setScale(0.27f);
			forward.flip();
			// Placed 120 units to the right of the back button, in the same row.
			PositionUtil.setAnchor(forward, Align.topLeft, 130, 25);

			// The web view appears only after the frame and buttons are in place.
			webView.setVisible(true);
		}

		private TextureAtlas.AtlasRegion getHistoryButtonRegion() {
			TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			return textureAtlas.findRegion("common_button_next");
		}

		private abstract class HistoryButton extends AbstractButton {
			/**
			 * A darkened copy of the button image, drawn at half alpha through the single-colour
			 * shader and shown only while the button is disabled.
			 */
			private final AtlasImage black;

			public HistoryButton(RootStage rootStage, TextureAtlas.AtlasRegion flipRegion) {
				super(rootStage, flipRegion);
				// 無効時に表示する黒くするイメージ
				black = new AtlasImage(flipRegion) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						batch.setShader(ShaderProgramHolder.getSingleColorShader());
						super.draw(batch, parentAlpha);
						batch.setShader(null);
					}
				};
			}

			@Override
			public void init() {
				super.init();
				touchArea.setScale(touchArea.getScaleX() * 1.5f);
				PositionUtil.setCenter(touchArea, 0, 0);

				black.setColor(0, 0, 0, 0.5f);
				imageGroup.addActor(black);

				// Starts disabled until the first history check reports back.
				setEnabled(false);

				// Every frame it queues a check on the UI thread. That check reads hasHistory(),
				// then posts a new GameUpdater to the game thread, which enables the button and
				// shows or hides the dark overlay. The web view is queried only on the UI thread,
				// and actors are changed only on the game thread.
				addAction(Actions.forever(Actions.run(new Runnable() {
					@Override
					public void run() {
						class GameUpdater implements Runnable {
							boolean enabled;

							@Override
							public void run() {
								setEnabled(enabled);
								black.setVisible(!enabled);
							}
						}
						final GameUpdater gameUpdater = new GameUpdater();
						final Runnable checkTask = new Runnable() {
							@Override
							public void run() {
								gameUpdater.enabled = hasHistory();
								rootStage.environment.runGameThread(gameUpdater);
							}
						};
						rootStage.environment.runUiThread(checkTask);
					}
				})));
			}

			/**
			 * Toggles all three images together so they stay mirrored alike; calling it twice
			 * restores the original facing.
			 */
			public void flip() {
				image.setFlip(!image.isFlip());
				shadow.setFlip(!shadow.isFlip());
				black.setFlip(!black.isFlip());
			}

			abstract boolean hasHistory();

			@Override
			public abstract void onClick();
		}
	}
}
