/*
 * Runs a full-screen scene, over the farm scene, where the player assigns characters to ship seats
 * by dragging. init hides the farm status bar and loads the passenger atlas. It then lays out the
 * background, a wave strip, the candidate list, the seat panel and a close button, and wires two
 * DragAndDrop2 instances. One moves candidates onto seats; the other swaps characters between
 * seats and empties a seat that is dropped outside any target. Seats hold the working assignment,
 * which saveCurrentPassenger writes to game data. Closing cancels both drags and restores farm
 * music, and dispose shows the status bar again and unloads the atlas.
 */
package com.quatera.moo.scene.nyoroship.passengers;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Payload;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShipUpgrade;
import com.quatera.moo.entity.staticdata.ShipUpgradeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.nyoroship.upgrade.NyoroShipUpgradeScene;

public class NyoroShipPassengersScene extends SceneObject {

	private WavyBorderObject wavy;
	private CloseButton closeButton;
	PassengerCandidateList passengerCandidates;
	/**
	 * Drag set for characters taken from the candidate list; each seat is one of its targets.
	 */
	private final DragAndDrop2 candidateCharaDrag = new DragAndDrop2();
	/**
	 * Drag set for characters already seated; each seat is both a source and a target here, so
	 * seats can swap or release occupants.
	 */
	private final DragAndDrop2 selectedCharaDrag = new DragAndDrop2();
	NyoroShipPassengersComponent nyoroShipPassengers;
	/**
	 * The farm scene underneath, whose status bar, music and farm layer this scene changes.
	 */
	public final FarmScene farmScene;

	public NyoroShipPassengersScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group group) {
		rootStage.bgmManager.play("event");

		farmScene.mainStatus.setVisible(false);
		initDragAndDrop();

		// finishLoading blocks until everything queued is loaded, so the assetManager.get calls
		// below return the atlases instead of failing on unloaded assets.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.NYORO_SHIP_PASSENGER);
		rootStage.assetManager.finishLoading();

		setSize(getParent().getWidth(), getParent().getHeight());

		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SELECT_NYORO_SHIP_CHARA_BG);
		final AtlasImage bgImage = new AtlasImage(atlas.findRegion("sic_bg"));
		// The scale fills the width first; if the image is then still shorter than the stage, it
		// is rescaled to fill the height instead. For example, a 1000x500 image on a 2000x1200
		// scene gets scale 2, which makes it 1000 high; that is under 1200, so the scale becomes
		// 2.4.
		bgImage.setScale(getWidth() / bgImage.getWidth());
		if (bgImage.getHeight() * bgImage.getScaleY() < rootStage.getHeight()) {
			bgImage.setScale(getHeight() / bgImage.getHeight());
		}
		contentLayer.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		wavy = new WavyBorderObject(rootStage, getWidth(), 130);
		wavy.setColor(1, 1, 1, 0.5f);
		group.addActor(wavy);
		PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);

		// Candidates are every character except ids 1 to 3 and those whose collection status is
		// FRIEND.
		final Array<Chara> candidateCharas = getCandidateCharas();
		group.addActor(passengerCandidates = new PassengerCandidateList(rootStage, this, candidateCharas));
		autoDisposables.add(passengerCandidates);
		PositionUtil.setAnchor(passengerCandidates, Align.bottom, 0, 0);
		autoDisposables.add(passengerCandidates);

		nyoroShipPassengers = new NyoroShipPassengersComponent(rootStage) {

			@Override
			protected void onGoNyoroIslandButtonClicked() {
				// Passengers are stored before the farm characters are rebuilt. useAnimation is
				// cleared so this scene closes at once, before the farm layer moves to the island.
				saveCurrentPassenger();
				redeployFarmChara();
				NyoroShipPassengersScene.this.useAnimation = false;
				NyoroShipPassengersScene.this.closeScene();
				farmScene.farmLayer.goToNyoroIsland();
			}

			@Override
			protected void onShipUpgradeButtonClicked(boolean isUpgrading) {
				// While an upgrade is in progress, the upgrade scene opens on top of this one;
				// otherwise a dialog states what the next level needs.
				if (isUpgrading) {
					new NyoroShipUpgradeScene(rootStage, farmScene) {
						@Override
						public void onShowAnimationComplete() {
							super.onShowAnimationComplete();
							// The status bar is shown only while the upgrade scene is up, and
							// hidden again when it closes, because this scene keeps it hidden.
							farmScene.mainStatus.setVisible(true);
						}

						@Override
						public void closeScene() {
							farmScene.mainStatus.setVisible(false);

							// If the upgrade is no longer in progress, only the upgrade scene
							// closes and the player returns here; otherwise this passenger scene
							// closes as well, without animation.
							if (!NyoroShipUpgradeManager.isUpgrading(rootStage.gameData)) {
								super.closeScene();
								return;
							}

							useAnimation = false;
							super.closeScene();
							NyoroShipPassengersScene.this.closeScene();
						}
					}.showScene(NyoroShipPassengersScene.this);
				} else {
					final int nextLevel = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData) + 1;
					final ShipUpgrade data = ShipUpgradeHolder.INSTANCE.findByLevel(nextLevel);
					// No data for the next level means no dialog at all.
					if (data == null) {
						return;
					}

					final String text = LocalizeHolder.INSTANCE.getText("sic_text6", data.treasure_number, nextLevel);
					new ConfirmationDialog(rootStage, "", 1, text, 25)
							.showScene(NyoroShipPassengersScene.this);
				}
			}
		};
		contentLayer.addActor(nyoroShipPassengers);
		autoDisposables.add(nyoroShipPassengers);
		// Ships with four or fewer seats shift the panel 100 units left of center.
		float offsetX = NyoroShipPassengersManager.getSeatCountOfCurrentShip(rootStage.gameData) <= 4 ? -100 : 0;
		PositionUtil.setAnchor(nyoroShipPassengers, Align.center, offsetX, wavy.getHeight() / 2);
		// 画面の高さに合わせて座席パネルを拡縮する
		float defaultScale = MathUtils.clamp(
				(rootStage.getHeight() - wavy.getHeight()) * 0.7f / nyoroShipPassengers.getHeight(), 0.8f,
				1.2f);
		// For example, a stage 800 high, a 130-high wave and a 500-high panel give 670 × 0.7 / 500
		// = 0.938; the clamp keeps the result between 0.8 and 1.2.
		nyoroShipPassengers.setScale(defaultScale);

		// Each seat takes three roles: a drop target for candidates, a drag source for its
		// occupant, and a drop target for other seats.
		for (NyoroShipSeat seat : nyoroShipPassengers.getSeats()) {
			registerSeatAsDDTargetOfChara(seat);
			registerSeatAsDDSource(seat);
			registerSeatAsDDTargetOfSeat(seat);
		}

		group.addActor(closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				NyoroShipPassengersScene.this.closeScene();
			}
		});
		autoDisposables.add(closeButton);
		closeButton.setScale(0.375f);
		// The IPhoneX corner offsets keep the button clear of the screen corner.
		PositionUtil.setAnchor(closeButton, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());

		// Runs after the seats and the drag wiring exist, so the candidate list reflects the
		// seated characters.
		passengerCandidates.refreshCandidate();

		final int progress = UserDataManager.getStoryProgress(rootStage.gameData, 103);
		// Story 103 plays as a tutorial until its progress is set to 100 in onComplete.
		if (progress < 100) {
			startTutorial();
		}
	}

	private void initDragAndDrop() {
		// A candidate drag starts only after the pointer moves more than 50 pixels. A seat drag
		// (tap square 0) starts at once. Neither drag actor is held inside the stage bounds.
		candidateCharaDrag.setTapSquareSize(50);
		candidateCharaDrag.setKeepWithinStage(false);
		candidateCharaDrag.setTouchOffset(0, 0);

		selectedCharaDrag.setTapSquareSize(0);
		selectedCharaDrag.setKeepWithinStage(false);
		selectedCharaDrag.setTouchOffset(0, 0);
	}

	private Array<Chara> getCandidateCharas() {
		final Array<Chara> result = new Array<>();
		for (Chara chara : CharaHolder.INSTANCE.findAll()) {
			// 基本キャラは表示しない
			if (isBaseChara(chara)) {
				continue;
			}

			// 友達キャラは除外
			if (CollectionManager.getCharaStatus(rootStage.gameData,
					chara.id) == CollectionManager.CharaStatus.FRIEND) {
				continue;
			}

			result.add(chara);
		}
		return result;
	}

	private static boolean isBaseChara(Chara chara) {
		return chara.id == 1 || chara.id == 2 || chara.id == 3;
	}

	/**
	 * The story runs in a StoryTalkLayer on this scene's content layer. onProgram advances
	 * straight to the next action. Completion records progress 100, so the tutorial does not run
	 * again.
	 */
	private void startTutorial() {
		final StoryTalkLayer stl = new StoryTalkLayer(rootStage, farmScene);
		contentLayer.addActor(stl);
		farmScene.storyManager.start(stl, 103,
				new StoryManager.ScriptListener() {

					@Override
					public void init() {
						Logger.debug("storyId=103 story init");
					}

					@Override
					public void onProgram(StoryScript script) {
						farmScene.storyManager.nextAction();
					}

					@Override
					public void onComplete() {
						Logger.debug("storyId=103 story init");
						UserDataManager.setStoryProgress(rootStage.gameData, 103, 100);
					}
				});
	}

	@Override
	protected void dispose() {
		// Undoes the hiding done in init.
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.NYORO_SHIP_PASSENGER);
	}

	@Override
	public void closeScene() {
		// Cancelling both drags first keeps a dragged character image from staying on stage after
		// the scene is gone.
		candidateCharaDrag.cancelDrag();
		selectedCharaDrag.cancelDrag();
		farmScene.playFarmBgm(rootStage.gameData);
		super.closeScene();
	}

	/**
	 * Removes and clears every farm character and stops decoration animations, then has the farm
	 * layer build and refresh its characters again.
	 */
	void redeployFarmChara() {
		for (FarmChara i : farmScene.farmLayer.farmCharas) {
			i.remove();
			i.clear();
		}
		farmScene.farmLayer.cancelAllDecoCharaAnimation();
		farmScene.farmLayer.setupFarmChara();
		farmScene.farmLayer.refresh();
	}

	//////////////////////////////////
	// DnD
	//////////////////////////////////
	public void registerCharaAsDDSource(final PassengerCandidateChara chara) {
		// On drag start, the candidate drops back from its touch scale of 1.2 to 1 and shows the
		// cloud in its slot while the character image follows the pointer. dragStop calls refresh
		// whether or not the drop landed on a seat.
		candidateCharaDrag.addSource(new Source(chara) {
			public Payload dragStart(InputEvent event, float x, float y, int pointer) {
				chara.setScale(1);
				chara.showCloud();
				return createPayload(chara.chara, true);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer, Payload payload, Target target) {
				chara.refresh();
			}
		});
		candidateCharaDrag.setDragActorPosition(chara.getWidth(), -chara.getHeight());
	}

	public void registerSeatAsDDTargetOfChara(final NyoroShipSeat target) {
		candidateCharaDrag.addTarget(new Target(target) {
			// Every seat accepts a candidate, and hovering brightens the seat until reset.
			public boolean drag(Source source, Payload payload, float x, float y, int pointer) {
				target.brightBackground();
				return true;
			}

			public void reset(Source source, Payload payload) {
				target.normalBackground();
			}

			public void drop(Source source, Payload payload, float x, float y, int pointer) {
				if (!(getActor() instanceof NyoroShipSeat)) {
					return;
				}

				if (!(source.getActor() instanceof PassengerCandidateChara)) {
					return;
				}

				((NyoroShipSeat) getActor()).deployChara(((PassengerCandidateChara) source.getActor()).chara, null);
				passengerCandidates.refreshCandidate();
				nyoroShipPassengers.refreshPassengerCount();
				rootStage.seManager.play("se/hold.wav");
			}
		});
	}

	public void registerSeatAsDDSource(final NyoroShipSeat seat) {
		// Holds the seat's own image while its copy is dragged, so it can be shown again when the
		// drag stops.
		selectedCharaDrag.addSource(new Source(seat) {
			private CharaImage draggingCharaImage;

			@Override
			public Payload dragStart(InputEvent event, float x, float y, int pointer) {
				if (!(getActor() instanceof NyoroShipSeat)) {
					return null;
				}

				NyoroShipSeat target = (NyoroShipSeat) getActor();
				// Returning null for a vacant seat means no drag starts, so dragStop is reached
				// only after an occupied seat's drag.
				if (target.isVacant()) {
					return null;
				}

				rootStage.seManager.play("se/hold.wav");
				draggingCharaImage = target.getCharaImage();
				draggingCharaImage.setVisible(false);

				return createPayload(target.getCurrentChara(), false);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer, Payload payload, Target target) {
				final NyoroShipSeat seat = (NyoroShipSeat) getActor();

				draggingCharaImage.setVisible(true);
				draggingCharaImage = null;

				// Seat-to-seat drops are handled by the target. Here, release outside any target
				// empties the seat and plays a different sound.
				if (!(getActor() instanceof NyoroShipSeat)) {
					return;
				}

				// ターゲットがいない場合はリリース扱い
				if (target == null && !seat.isVacant()) {
					rootStage.seManager.play("se/dialog2.wav");
					seat.deployChara(null, null);
					passengerCandidates.refreshCandidate();
					nyoroShipPassengers.refreshPassengerCount();
				}
			}

		});
	}

	/**
	 * A drop from a vacant seat or onto the same seat is ignored. A drop onto an empty seat moves
	 * the character, since swapChara also swaps with nothing.
	 */
	public void registerSeatAsDDTargetOfSeat(final NyoroShipSeat seat) {
		selectedCharaDrag.addTarget(new Target(seat) {
			public boolean drag(Source source, Payload payload, float x, float y, int pointer) {
				seat.brightBackground();
				return true;
			}

			public void reset(Source source, Payload payload) {
				seat.normalBackground();
			}

			public void drop(Source source, Payload payload, float x, float y, int pointer) {
				if (!(getActor() instanceof NyoroShipSeat)) {
					return;
				}

				if (!(source.getActor() instanceof NyoroShipSeat)) {
					return;
				}

				final NyoroShipSeat otherSeat = (NyoroShipSeat) source.getActor();
				if (otherSeat.isVacant()) {
					return;
				}

				final NyoroShipSeat targetSeat = (NyoroShipSeat) getActor();
				if (targetSeat == otherSeat) {
					return;
				}

				rootStage.seManager.play("se/hold.wav");
				targetSeat.swapChara(otherSeat);
			}
		});
	}

	/**
	 * Builds the floating image at scale 0.65 with a top origin. It sets the drag offset on
	 * whichever drag set started the drag, so the image sits relative to the pointer according to
	 * the character's standing region.
	 */
	Payload createPayload(Chara chara, boolean fromCandidate) {
		final Payload payload = new Payload();
		final TextureAtlas.AtlasRegion charaRegion = getRegionStandingChara(rootStage, chara);

		final CharaImage ci = new CharaImage(rootStage.assetManager, chara, 8);
		ci.setOrigin(Align.top);
		ci.setScale(0.65f);
		payload.setDragActor(ci);

		DragAndDrop2 target = fromCandidate ? candidateCharaDrag : selectedCharaDrag;
		// For example, with ci height 200, scale 0.65, region offsetY 20 and region height 160:
		// dragY = 130 − 13 − 52 − 200 = −135, and dragX is half the image width.
		float scaleX = ci.getScaleX();
		final float dragY = ci.getHeight()
				* scaleX
				- (charaRegion.offsetY * scaleX)
				- (charaRegion.getRegionHeight() * scaleX) / 2 - ci.getHeight();
		final float dragX = ci.getWidth() / 2;
		target.setDragActorPosition(dragX, dragY);
		return payload;
	}

	/**
	 * Looks up the region named "id-6-1" in the CHARA atlas; id 12, for example, gives "12-6-1".
	 */
	public static TextureAtlas.AtlasRegion getRegionStandingChara(RootStage rootStage, Chara chara) {
		final TextureAtlas storyTextureAtlas = (TextureAtlas) rootStage.assetManager
				.get(TextureAtlasConstants.CHARA);
		return storyTextureAtlas.findRegion(String.format("%d-%d-%d", chara.id,
				6, 1));
	}

	public Array<NyoroShipSeat> getSeats() {
		return nyoroShipPassengers.getSeats();
	}

	/**
	 * Writes one entry per seat in seat order, including null for vacant seats, so entry n belongs
	 * to seatId n when NyoroShipSeat restores passengers. Quest progress is then advanced through
	 * QuestManager.
	 */
	public void saveCurrentPassenger() {
		NyoroShipPassengersManager.clearNyoroShipPassenger(rootStage.gameData);
		for (NyoroShipSeat seat : nyoroShipPassengers.getSeats()) {
			NyoroShipPassengersManager.addNyoroShipPassenger(rootStage.gameData,
					seat.getCurrentChara());
		}

		QuestManager.progressQuestType203(rootStage.gameData);
	}
}
