/*
 * Plays a scripted story on the farm screen. start loads the StoryScript rows for a story id,
 * halts decoration animations, swaps the layer's farm characters for story characters and suspends
 * saving. next runs the row at index through the handler for its action code and then increments
 * index. Handlers advance by calling nextAction, mostly from animation, fade, delay or help
 * callbacks; it queues next() as an action on the talk layer. After the last row, end restores the
 * saved characters, resumes saving and fades the talk layer out, and the listener's onComplete
 * fires once.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.StoryChara;
import com.quatera.moo.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

public class StoryManager {
	/**
	 * Action codes matched against StoryScript.action in next(); a row with any other code is
	 * skipped through nextAction.
	 */
	public static final int ACTION_CHAR_TALK = 0;
	public static final int ACTION_CHAR_NEW = 1;
	public static final int ACTION_CHAR_STATE = 2;
	public static final int ACTION_CHAR_MOVE = 3;
	public static final int ACTION_CHAR_ANIMATION = 4;
	public static final int ACTION_CHAR_MODE = 5;
	public static final int ACTION_CHAR_DELETE = 9;

	public static final int ACTION_CHAR_HELP_TEXT = 30;
	public static final int ACTION_CHAR_HELP_WINDOW = 31;


	public static final int ACTION_STORY_START = 1000;
	public static final int ACTION_STORY_END = 1001;

	public static final int ACTION_SCREEN_FADEIN = 100;
	public static final int ACTION_SCREEN_FADEOUT = 101;
	public static final int ACTION_SCREEN_WHITE = 102;
	public static final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
	public static final int ACTION_SCREEN_CAMERA = 501;

	public static final int ACTION_PROGRAM = 9999;
	public static final int ACTION_WAIT = 9000;

	private final RootStage rootStage;
	private final FarmScene farmScene;
	/**
	 * Set at the end of a successful start and cleared in end; read through isActive.
	 */
	private boolean active;
	private int story_id;
	Array<StoryScript> scriptArray;
	/**
	 * Holds the row being dispatched while its handler runs; next() increments it only after the
	 * handler returns.
	 */
	int index;
	public ScriptListener scriptListener;
	private StoryTalkLayer storyTalkLayer;
	/**
	 * Non-null only while the single shared arrow is attached to a parent.
	 */
	public TutorialArrow currentArrow;
	private final TutorialArrow arrow;

	/**
	 * Story characters keyed by character id and looked up by each row's target_id.
	 */
	public ObjectMap<Integer, StoryChara> storyCharas = new ObjectMap<>();

	/**
	 * Farm characters taken off the layer in start and put back in end.
	 */
	private Array<FarmChara> backupCharas;

	public interface ScriptListener {
		void init();

		void onProgram(StoryScript script);

		void onComplete();
	}

	public StoryManager(RootStage rootStage, FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		arrow = new TutorialArrow(rootStage);
	}

	public void start(StoryTalkLayer storyTalkLayer, int story_id, ScriptListener scriptListener) {
		this.storyTalkLayer = storyTalkLayer;
		this.story_id = story_id;
		this.scriptListener = scriptListener;
		Logger.debug("story start:story_id=" + story_id);
		scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);
		// A missing or empty script just closes the talk layer; no characters are swapped, saving
		// is not suspended and the listener is never called.
		if (scriptArray == null || scriptArray.size == 0) {
			Logger.debug("story not found:story_id=" + story_id);
			Logger.debug("story skip:story_id=" + story_id);
			storyTalkLayer.close();
			return;
		}

		// 装飾のアニメーションを止める
		for (TileData[] rows : rootStage.gameData.tiles) {
			// Tile rows can hold null entries, so each is checked before its decoration is
			// inspected.
			for (TileData tile : rows) {
				if (tile != null) {
					if (tile.deco instanceof EffectDecoObject) {
						((EffectDecoObject) tile.deco).cancelAnimation();
					}
				}
			}
		}
		final SquareDecoObject[] sdecos = farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects();
		for (SquareDecoObject sdeco : sdecos) {
			sdeco.cancelImmediateAnimation();
		}

		IFarmLayer farmLayer = getFarmLayer();
		// The copy keeps the original characters for end, because the live array is cleared next
		// so only story characters show.
		backupCharas = new Array<>(farmLayer.getFarmCharas());
		farmLayer.getFarmCharas().clear();
		farmLayer.refresh();

		// データ保存を一時停止
		rootStage.gameData.sessionData.isSuspensionSaveData = true;

		// index is reset before the first next(), so a manager reused for another story starts
		// from row 0.
		active = true;
		index = 0;
		next();
	}

	private IFarmLayer getFarmLayer() {
		// Story characters go onto the nyoro island layer while that scene shows, otherwise onto
		// the farm layer; getFarmScale follows the same choice.
		if (farmScene.isShowingNyoroIsland()) {
			return farmScene.nyoroIslandScene.nyoroIslandLayer;
		}
		return farmScene.farmLayer;
	}

	float getFarmScale() {
		if (farmScene.isShowingNyoroIsland()) {
			return rootStage.gameData.sessionData.nyoroIslandScale;
		}
		return rootStage.gameData.sessionData.farmScale;
	}

	public void end() {
		Logger.debug("script end");
		IFarmLayer farmLayer = getFarmLayer();
		farmLayer.getFarmCharas().clear();
		// getFarmLayer is asked again here, so characters are restored into whichever layer is
		// showing at that moment.
		farmLayer.getFarmCharas().addAll(backupCharas);
		farmLayer.updateFarmChara();
		farmLayer.refresh();

		// データ保存を再開
		rootStage.gameData.sessionData.isSuspensionSaveData = false;

		active = false;
		// The layer is closed and dropped only once the fade has finished.
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				storyTalkLayer.close();
				storyTalkLayer = null;
			}
		});
	}

	public void next() {
		// Past the last row the story ends; clearing the listener after onComplete keeps a later
		// next() from reporting completion twice.
		if (index >= scriptArray.size) {
			end();
			if (scriptListener != null) {
				scriptListener.onComplete();
				scriptListener = null;
			}
			return;
		}
		StoryScript script = scriptArray.get(index);
		Logger.debug("script_id=" + script.id);
		// Only talk rows show the balloon, and only program rows hide the whole talk layer.
		if (script.action == ACTION_CHAR_TALK) {
			storyTalkLayer.setBaloonVisible(true);
		} else {
			storyTalkLayer.setBaloonVisible(false);
		}

		// プログラムの場合はトークレイヤーを非表示
		if (script.action == ACTION_PROGRAM) {
			storyTalkLayer.setVisible(false);
		} else {
			storyTalkLayer.setVisible(true);
		}

		switch (script.action) {
		case ACTION_CHAR_TALK:
			charTalk(script);
			break;
		case ACTION_CHAR_NEW:
			charaNew(script);
			break;
		case ACTION_CHAR_STATE:
			charaState(script);
			break;
		case ACTION_CHAR_MOVE:
			charaMove(script);
			break;
		case ACTION_CHAR_ANIMATION:
			charaAnimation(script);
			break;
		case ACTION_CHAR_MODE:
			charaMode(script);
			break;
		case ACTION_CHAR_DELETE:
			charaDelete(script);
			break;
		case ACTION_STORY_START:
			storyStart(script);
			break;
		case ACTION_STORY_END:
			storyEnd(script);
			break;
		case ACTION_SCREEN_FADEIN:
			screenFadeIn(script);
			break;
		case ACTION_SCREEN_FADEOUT:
			screenFadeOut(script);
			break;
		case ACTION_SCREEN_CAMERA:
			screenCamera(script);
			break;
		case ACTION_SCREEN_CAMERA_IMMEDIATE:
			screenCameraImmediate(script);
			break;
		case ACTION_SCREEN_WHITE:
			screenWhite(script);
			break;
		case ACTION_PROGRAM:
			program(script);
			break;
		case ACTION_WAIT:
			wait(script);
			break;
		case ACTION_CHAR_HELP_TEXT:
			helpText(script);
			break;
		case ACTION_CHAR_HELP_WINDOW:
			helpWindow(script);
			break;
		default:
			nextAction();
			break;
		}
		// Because the increment comes after dispatch, handlers see their own row at index;
		// handlers that finish at once do not recurse, since nextAction only queues next().
		index++;
	}

	public void nextAction() {
		// Running next() as an action defers it to the layer's next act, after the current next()
		// has incremented index.
		RunnableAction action = Actions.run(new Runnable() {
			@Override
			public void run() {
				next();
			}
		});
		storyTalkLayer.addAction(action);
	}

	public void addArrow(Group parent) {
		// Removing first detaches the shared arrow from its old parent before it joins the new
		// one.
		removeArrow();
		currentArrow = arrow;
		parent.addActor(currentArrow);
	}

	public void removeArrow() {
		if (currentArrow == null) {
			return;
		}
		currentArrow.remove();
		currentArrow = null;
	}

	private void charTalk(StoryScript script) {
		Logger.debug("story chara talk");
		StoryChara chara = storyCharas.get(script.target_id);

		String talkerName = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String text = script.getSentence(rootStage.gameData.sessionData.lang);

		// 閉じた後の挙動を次のスクリプトのactionで変える
		StoryScript nextScript = index + 1 < scriptArray.size ? scriptArray.get(index + 1) : null;
		Runnable outCallback = null;
		// Peeks at index + 1: if that row is another talk by the same target, the callback only
		// hides the text and keeps the balloon open; otherwise it closes the balloon. For three
		// talk rows by one character, rows one and two hide text and row three closes.
		if (nextScript == null || nextScript.action != script.action || nextScript.target_id != script.target_id) {
			outCallback = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.closeBalloon(new Runnable() {
						@Override
						public void run() {
							nextAction();
						}
					});
				}
			};
		} else {
			outCallback = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.hideTalkText(new Runnable() {
						@Override
						public void run() {
							nextAction();
						}
					});
				}
			};
		}

		// Any non-zero angle is passed to the balloon as right.
		boolean right = chara.getAngle() != 0;

		chara.setOriginX(chara.getWidth() / 2);
		chara.setOriginY(0);

		// The character's top centre, converted from its local space to stage space and then into
		// the talk layer's space, anchors the balloon.
		Vector2 baloonPos = new Vector2();
		baloonPos.x = chara.getWidth() / 2;
		baloonPos.y = chara.getHeight();
		chara.localToStageCoordinates(baloonPos);
		storyTalkLayer.stageToLocalCoordinates(baloonPos);
		Logger.debug("talk-position=" + baloonPos.x + "," + baloonPos.y);

		// 前のスクリプトと同じactionならopen不要（テキスト更新のみ）

		StoryScript prevScript = index > 0 ? scriptArray.get(index - 1) : null;
		// Mirrors the peek above: a talk that follows a talk by the same target updates the open
		// balloon instead of opening a new one.
		if (prevScript == null || prevScript.action != script.action || prevScript.target_id != script.target_id) {
			storyTalkLayer.showBaloon(chara, baloonPos.x, baloonPos.y, right, talkerName, text, outCallback);
		} else {
			storyTalkLayer.updateBaloonText(chara, baloonPos.x, baloonPos.y, right, talkerName, text, outCallback);
		}
	}

	private void charaNew(StoryScript script) {
		Logger.debug("story chara new");
		StoryChara chara = new StoryChara(rootStage, script.target_id);
		// Keyed by the new character's own id, which the other handlers then look up by target_id.
		storyCharas.put(chara.chara.id, chara);
		IFarmLayer farmLayer = getFarmLayer();
		farmLayer.getFarmCharas().add(chara);
		farmLayer.refresh();
		// charaState places the character and calls nextAction, so this handler advances through
		// it.
		charaState(script);
	}

	private void charaState(StoryScript script) {
		Logger.debug("story chara state");
		StoryChara chara = storyCharas.get(script.target_id);
		IFarmLayer farmLayer = getFarmLayer();
		// The script's grid position is turned into layer coordinates, and Align.bottom puts the
		// character's bottom centre on that point.
		float[] vec = farmLayer.getPositionCalculator().getPosition(script.position_x, script.position_y);
		chara.setPosition(vec[0], vec[1], Align.bottom);
		chara.setAngle(script.position_angle);
		nextAction();
	}

	private void charaMove(StoryScript script) {
		StoryChara chara = storyCharas.get(script.target_id);

		float time;
		// attribute holds milliseconds: 1500 gives 1.5 seconds, and zero or less passes -1 to
		// moveTo.
		if (script.attribute <= 0) {
			time = -1;
		} else {
			time = script.attribute / 1000f;
		}
		String name = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String text = script.getSentence(rootStage.gameData.sessionData.lang);

		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// Mode is reset to 0 when the move finishes, before the story advances.
				chara.setMode(0);
				nextAction();
			}
		};

		IFarmLayer farmLayer = getFarmLayer();
		float[] vec = farmLayer.getPositionCalculator().getPosition(script.position_x, script.position_y);
		// Unlike charaState, which aligns by bottom centre, the target x here is shifted left by
		// half the character's width.
		chara.moveTo(vec[0] - chara.getWidth() / 2, vec[1], time, callback);
	}

	private void charaAnimation(StoryScript script) {
		StoryChara chara = storyCharas.get(script.target_id);
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		};
		chara.setAnimation(script.attribute, script.adjust_position, callback);
	}

	private void charaMode(StoryScript script) {
		StoryChara chara = storyCharas.get(script.target_id);
		chara.setMode(script.attribute);
		chara.setAngle(script.position_angle);
		nextAction();
	}

	private void charaDelete(StoryScript script) {
		storyCharas.remove(script.target_id);
		IFarmLayer farmLayer = getFarmLayer();
		Array<FarmChara> farmCharas = farmLayer.getFarmCharas();
		FarmChara chara = null;
		// chara is reset to null on each miss, so after the loop it holds the first matching
		// StoryChara or null.
		for (int i = 0; i < farmCharas.size; i++) {
			chara = farmCharas.get(i);
			if (chara instanceof StoryChara && ((StoryChara) chara).chara.id == script.target_id) {
				break;
			} else {
				chara = null;
			}
		}
		if (chara != null) {
			// Identity comparison removes exactly that instance.
			farmCharas.removeValue(chara, true);
		}
		farmLayer.refresh();
		nextAction();
	}

	private void storyStart(StoryScript script) {
		Logger.debug("story start");
		IFarmLayer farmLayer = getFarmLayer();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs after the fade or at once; with farmScale 1.5 the first scale argument is
				// 0.75 / 1.5 = 0.5.
				scriptListener.init();

				FarmScroll scroll = farmScene.scroll;
				// Visual scroll is refreshed before scroll x and y are read, and again after
				// rescaling.
				scroll.updateVisualScroll();
				float farmScale = getFarmScale();
				farmLayer.setFarmScale(0.75f / farmScale, farmScale, scroll.getScrollX(), scroll.getScrollY());
				scroll.updateVisualScroll();

				nextAction();
			}
		};
		// While tutorial_progress is below 100, and for stories 19, 20, 21 and 23, setup runs at
		// once; other stories run it after the talk layer fades out.
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			// チュートリアル中はフェードなし
			runnable.run();
			return;
		}
		switch (story_id) {
			case 19:
			case 20:
			case 21:
			case 23:
				runnable.run();
				break;
			default:
				storyTalkLayer.fadeOut(runnable);
				break;
		}
	}

	private void storyEnd(StoryScript script) {
		Logger.debug("story end");
		nextAction();
	}

	private void screenCameraImmediate(StoryScript script) {
		Logger.debug("story camera immediate");
		farmScene.scrollToImmediate(script.position_x, script.position_y, 1);
		nextAction();
	}

	private void screenCamera(StoryScript script) {
		Logger.debug("story camera");
		farmScene.scrollTo(script.position_x, script.position_y, 1);

		// Advances after a fixed 1 second delay, refreshing the visual scroll first.
		DelayAction action = Actions.delay(1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				farmScene.scroll.updateVisualScroll();
				nextAction();
			}
		}));
		storyTalkLayer.addAction(action);
	}

	private void screenFadeIn(StoryScript script) {
		Logger.debug("story fade in");
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});

	}

	private void screenFadeOut(StoryScript script) {
		Logger.debug("story fade out");
		storyTalkLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void screenWhite(StoryScript script) {
		Logger.debug("story white");
		rootStage.fadeLayer.white(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void program(StoryScript script) {
		Logger.debug("story program");
		// Nothing here calls nextAction, so the story stays on this row until the listener's
		// handling advances it; with no listener it halts.
		if (scriptListener != null) {
			scriptListener.onProgram(script);
		}
	}

	private void wait(StoryScript script) {
		// target_id holds the wait in milliseconds here: 2000 waits 2 seconds.
		storyTalkLayer.addAction(Actions.delay(script.target_id / 1000f, Actions.run(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		})));
	}

	private void helpText(StoryScript script) {
		Logger.debug("story help text");
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);

		// Advances only from the help layer's callback, once the help text is done.
		rootStage.helpLayer.showHelpText(title, sentence, script.attribute, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void helpWindow(StoryScript script) {
		Logger.debug("story help window");
		String[] images = script.image_file;
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] explain = script.getHelpSentence(rootStage.gameData.sessionData.lang);

		rootStage.helpLayer.showHelpWindow(script.target_id, images, title, explain, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		}, false);
	}

	public boolean isActive() {
		return active;
	}
}
