/*
 * Plays a home-scene story script one step at a time. startHome loads the steps for a story id,
 * hides the regular characters and calls next(), which dispatches the current step by its action
 * code to a handler. Each handler ends by calling nextAction() once its animation, delay or dialog
 * finishes, and that queues the following next() on storyTalkLayer. When the index passes the last
 * step, end() removes the temporary story characters, restores the regular ones and closes the
 * talk layer, and then the listener's onComplete runs. storyTalkLayer, scriptArray and index are
 * shared by every handler and are only valid between startHome and end.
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
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeStoryChara;

public class HomeStoryManager {
	public static final int ACTION_CHAR_TALK = 0;
	public static final int ACTION_CHAR_NEW = 1;
	public static final int ACTION_CHAR_STATE = 2;
	public static final int ACTION_CHAR_MOVE = 3;
	public static final int ACTION_CHAR_ANIMATION = 4;
	public static final int ACTION_CHAR_MODE = 5;
	public static final int ACTION_CHAR_DELETE = 9;

	public static final int ACTION_CHAR_HELP_TEXT = 30;
	public static final int ACTION_CHAR_HELP_WINDOW = 31;

	public static final int ACTION_SCREEN_FADEIN = 100;
	public static final int ACTION_SCREEN_FADEOUT = 101;
	public static final int ACTION_SCREEN_WHITE = 102;
	public static final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
	public static final int ACTION_SCREEN_CAMERA = 501;

	public static final int ACTION_STORY_START = 1000;
	public static final int ACTION_STORY_END = 1001;

	public static final int ACTION_PROGRAM = 9999;
	public static final int ACTION_WAIT = 9000;

	public HomeScriptListener scriptListener;
	/**
	 * Temporary story characters, keyed by the character id that steps name in target_id; filled
	 * by charaNew and emptied by charaDelete and end().
	 */
	public ObjectMap<Integer, HomeStoryChara> storyCharas = new ObjectMap<>();
	public TutorialArrow currentArrow;

	private final RootStage rootStage;
	private final HomeScene homeScene;

	/**
	 * The one arrow instance reused by addArrow; currentArrow is non-null only while it is
	 * attached to a parent.
	 */
	private final TutorialArrow arrow;

	private boolean active;
	private int story_id;
	Array<StoryScript> scriptArray;
	boolean isFarmMode = true;
	/**
	 * Position of the step being dispatched; next() increments it only after the handler returns,
	 * so handlers still see their own step at index.
	 */
	int index;

	private StoryTalkLayer storyTalkLayer;

	public HomeStoryManager(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		this.arrow = new TutorialArrow(rootStage);
	}

	/**
	 * If no steps exist for story_id, the layer is closed and the method returns before the
	 * listener is stored as active, so neither init nor onComplete is called and isActive() stays
	 * false.
	 */
	public void startHome(StoryTalkLayer storyTalkLayer, int story_id, HomeScriptListener listener) {
		this.storyTalkLayer = storyTalkLayer;
		this.story_id = story_id;
		this.scriptListener = listener;
		isFarmMode = false;

		Logger.debug("story start:story_id=" + story_id);
		scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);
		if (scriptArray == null || scriptArray.size == 0) {
			Logger.debug("story not found:story_id=" + story_id);
			Logger.debug("story skip:story_id=" + story_id);
			storyTalkLayer.close();
			return;
		}

		// チャラを消す
		for (HomeCharaObject co : homeScene.homeLayer.charas) {
			co.setVisible(false);
		}

		// Marked for the duration of the story and cleared again in end().
		rootStage.gameData.sessionData.isSuspensionSaveData = true;
		active = true;
		index = 0;
		next();
	}

	public void end() {
		Logger.debug("script end");

		for (HomeStoryChara chara : storyCharas.values()) {
			chara.remove();
		}
		storyCharas.clear();

		homeScene.homeLayer.storyCharas.clear();

		// チャラ復活
		for (HomeCharaObject co : homeScene.homeLayer.charas) {
			co.setVisible(true);
		}

		homeScene.homeLayer.refresh();


		rootStage.gameData.sessionData.isSuspensionSaveData = false;

		active = false;
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				Logger.debug("script end - fade in");
				storyTalkLayer.close();
				storyTalkLayer = null;
			}
		});
	}

	/**
	 * Order matters: balloon and layer visibility are set for the step before its handler runs.
	 * ACTION_PROGRAM hides the whole talk layer, and only ACTION_CHAR_TALK shows the balloon.
	 * Unknown action codes are skipped through nextAction().
	 */
	public void next() {
		if (index >= scriptArray.size) {
			end();
			// The listener is cleared after onComplete so a later next() past the end cannot
			// report completion twice.
			if (scriptListener != null) {
				scriptListener.onComplete();
				scriptListener = null;
			}
			return;
		}
		StoryScript script = scriptArray.get(index);
		Logger.debug("script_id=" + script.id);
		if (script.action == ACTION_CHAR_TALK) {
			storyTalkLayer.setBaloonVisible(true);
		} else {
			storyTalkLayer.setBaloonVisible(false);
		}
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
		case ACTION_SCREEN_FADEIN:
			screenFadeIn(script);
			break;
		case ACTION_SCREEN_FADEOUT:
			screenFadeOut(script);
			break;
		case ACTION_SCREEN_WHITE:
			screenWhite(script);
			break;
		case ACTION_SCREEN_CAMERA:
			screenCamera(script);
			break;
		case ACTION_SCREEN_CAMERA_IMMEDIATE:
			screenCameraImmediate(script);
			break;
		case ACTION_STORY_START:
			storyStart(script);
			break;
		case ACTION_STORY_END:
			storyEnd(script);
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
		}
		index++;
	}

	/**
	 * Running next() as a stage action instead of calling it directly lets the current next()
	 * finish its index++ first; a direct call would dispatch the same step again. The step then
	 * runs on a later act of storyTalkLayer.
	 */
	public void nextAction() {
		RunnableAction action = Actions.run(new Runnable() {
			@Override
			public void run() {
				next();
			}
		});
		storyTalkLayer.addAction(action);
	}

	/**
	 * Detaches the arrow from any earlier parent first, because the same instance is moved between
	 * parents.
	 */
	public void addArrow(Group parent) {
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

	/**
	 * Consecutive talk steps by one speaker share a balloon. For steps [talk A, talk A, talk B]:
	 * the first opens a balloon and only hides its text when done, the second updates the text in
	 * that balloon and closes it when done, and the third opens a new balloon for B.
	 */
	private void charTalk(final StoryScript script) {
		Logger.debug("story chara talk");

		final HomeStoryChara chara = storyCharas.get(script.target_id);

		String name = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String message = script.getSentence(rootStage.gameData.sessionData.lang);

		final StoryScript nextScript = index + 1 < scriptArray.size ? scriptArray.get(index + 1) : null;
		Runnable callback;
		if (nextScript == null || nextScript.action != script.action || nextScript.target_id != script.target_id) {
			callback = new Runnable() {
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
			callback = new Runnable() {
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

		boolean flipX;
		// A character with any non-zero angle gets a mirrored balloon.
		if (chara.getAngle() != 0) {
			flipX = true;
		} else {
			flipX = false;
		}
		chara.setOriginX(chara.getWidth() / 2f);
		chara.setOriginY(0f);

		// 吹き出しはキャラの上端中央に出す
		Vector2 pos = new Vector2();
		pos.x = chara.getWidth() / 2f;
		pos.y = chara.getHeight();

		// Converts the character's top centre from its local space to stage space and then into
		// the talk layer's space, where the balloon is placed.
		chara.localToStageCoordinates(pos);
		storyTalkLayer.stageToLocalCoordinates(pos);
		Logger.debug("talk-position=" + pos.x + "," + pos.y);

		StoryScript prevScript = index > 0 ? scriptArray.get(index - 1) : null;
		if (prevScript == null || prevScript.action != script.action || prevScript.target_id != script.target_id) {
			storyTalkLayer.showBaloon(chara, pos.x, pos.y, flipX,
				name, message, callback);
		} else {
			storyTalkLayer.updateBaloonText(chara, pos.x, pos.y, flipX,
				name, message, callback);
		}
	}

	/**
	 * Adds the character to both this map and the home layer's list, then reuses charaState for
	 * placement; charaState issues the single nextAction for this step.
	 */
	private void charaNew(StoryScript script) {
		Logger.debug("story chara new");
		// ストーリーチャラを一時的に配置する
		Chara chara = CharaHolder.INSTANCE.findById(script.target_id);
		final HomeStoryChara storyChara = new HomeStoryChara(rootStage.assetManager, homeScene, chara);
		storyCharas.put(storyChara.chara.id, storyChara);

		homeScene.homeLayer.storyCharas.add(storyChara);

		homeScene.homeLayer.refresh();
		charaState(script);
	}

	private void charaState(StoryScript script) {
		Logger.debug("story chara state");
		final HomeStoryChara storyChara = storyCharas.get(script.target_id);

		float[] position = new float[2];
		// Converts the step's home grid position into scene coordinates; the character's bottom
		// centre is placed there.
		PositionUtil.getHomePosition(position, script.position_x, script.position_y);
		storyChara.setPosition(position[0], position[1], Align.bottom);
		storyChara.setAngle(script.position_angle);

		nextAction();
	}

	/**
	 * attribute holds the move time in milliseconds: 1500 gives 1.5 s. Zero or negative leaves
	 * -1f, which is passed as-is to moveTo.
	 */
	private void charaMove(StoryScript script) {
		final HomeStoryChara storyChara = storyCharas.get(script.target_id);
		float movetime = -1f;
		if (script.attribute > 0) {
			movetime = script.attribute / 1000f;
		}

		storyChara.chara.getName(rootStage.gameData.sessionData.lang);
		script.getSentence(rootStage.gameData.sessionData.lang);

		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// Mode 0 is set when the move finishes, before the script advances.
				storyChara.setMode(0);
				nextAction();
			}
		};

		float[] position = new float[2];
		PositionUtil.getHomePosition(position, script.position_x, script.position_y);
		// The x target is shifted left by half the width to centre the character on the grid
		// position.
		storyChara.moveTo(position[0] - storyChara.getWidth() / 2f, position[1], movetime, callback);
	}

	private void charaAnimation(StoryScript script) {
		final HomeStoryChara storyChara = storyCharas.get(script.target_id);

		Runnable callback = new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		};
		storyChara.setAnimation(script.attribute, script.adjust_position, callback);
	}

	private void charaMode(StoryScript script) {
		HomeStoryChara chara = storyCharas.get(script.target_id);
		chara.setMode(script.attribute);
		chara.setAngle(script.position_angle);
		nextAction();
	}

	/**
	 * Removes the character from the map, then searches the home layer's list by character id and
	 * drops that exact instance; the layer is refreshed even when none was found.
	 */
	private void charaDelete(StoryScript script) {
		storyCharas.remove(script.target_id);

		HomeStoryChara chara = null;
		for (HomeStoryChara c : homeScene.homeLayer.storyCharas) {
			if (c.chara.id == script.target_id) {
				chara = c;
				break;
			}
		}

		if (chara != null) {
			Logger.debug("delete story chara/id = " + chara.chara.id);
			homeScene.homeLayer.storyCharas.removeValue(chara, true);
		}
		homeScene.homeLayer.refresh();
		nextAction();
	}

	/**
	 * The callback runs immediately, without fading the talk layer out, while tutorial_progress is
	 * below 100 or for story ids 19, 20, 21 and 23; every other case fades out first and runs it
	 * afterwards.
	 */
	private void storyStart(StoryScript script) {
		Logger.debug("story start");
		final Runnable callback = new Runnable() {
			@Override
			public void run() {
				scriptListener.init();
				homeScene.defaultCamera();
				nextAction();
			}
		};
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			callback.run();
			return;
		}
		switch (story_id) {
		case 19:
		case 20:
		case 21:
		case 23:
			callback.run();
			break;
		default:
			storyTalkLayer.fadeOut(callback);
		}
	}

	private void storyEnd(StoryScript script) {
		Logger.debug("story end");
		nextAction();
	}

	private void screenCameraImmediate(StoryScript script) {
		Logger.debug("story camera immediate");
		nextAction();
	}

	/**
	 * Waits one second before updating the visual scroll and moving on.
	 */
	private void screenCamera(StoryScript script) {
		Logger.debug("story camera");
		DelayAction action = Actions.delay(1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				homeScene.scroll.updateVisualScroll();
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

	/**
	 * Does not advance the script; the step stays current until the listener's onProgram leads to
	 * a later next() or nextAction() call.
	 */
	private void program(StoryScript script) {
		Logger.debug("story program");
		if (scriptListener != null) {
			scriptListener.onProgram(script);
		}
	}

	/**
	 * 2500 in target_id gives a 2.5 s delay.
	 */
	private void wait(final StoryScript script) {
		// target_id にミリ秒単位の待ち時間が入っている
		float dt = script.target_id / 1000f;
		DelayAction delayAction = Actions.delay(dt,
			Actions.run(new Runnable() {
				@Override
				public void run() {
					nextAction();
				}
			}));
		storyTalkLayer.addAction(delayAction);
	}

	private void helpText(StoryScript script) {
		Logger.debug("story help text");
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);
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
		String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);

		rootStage.helpLayer.showHelpWindow(script.target_id, images, title, sentence, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		}, false);
	}

	public boolean isActive() {
		return active;
	}

	public interface HomeScriptListener {
		void onProgram(StoryScript script);

		void init();

		void onComplete();
	}
}
