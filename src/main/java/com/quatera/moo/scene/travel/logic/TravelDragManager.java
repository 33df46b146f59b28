/*
 * Sets up two libGDX DragAndDrop instances that swap characters between the travel team and the
 * resting list. fromRest lets a resting character be dropped onto a team character. fromTeam lets
 * a team character be dropped onto a resting character or onto another team character. A drop
 * swaps the two models through TravelCharacterModel.switchEntity and plays a sound. setup builds
 * targets and sources from the arrays' contents at the moment it is called, and clear removes
 * them.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelDragManager {
	/**
	 * Sources are the resting characters and targets are the team characters.
	 */
	private final DragAndDrop fromRest = new DragAndDrop();
	/**
	 * Sources are the team characters; targets are the resting characters and the team characters.
	 */
	private final DragAndDrop fromTeam = new DragAndDrop();
	private final Array<TravelCharacter> team;
	private final Array<TravelCharacter> rest;
	private final RootStage rootStage;

	/**
	 * The arrays are kept by reference, so setup must run after they are filled.
	 */
	public TravelDragManager(Array<TravelCharacter> team, Array<TravelCharacter> rest, RootStage rootStage) {
		this.team = team;
		this.rest = rest;
		this.rootStage = rootStage;
	}

	private void initFromRest() {
		// A tap square of 0 starts the drag on any movement. Turning off keep-within-stage lets
		// the dragged copy move past the stage edges.
		fromRest.setTapSquareSize(0);
		fromRest.setKeepWithinStage(false);
		for (TravelCharacter chara : team) {
			DragAndDrop.Target target = createTarget(chara);
			fromRest.addTarget(target);
		}
		for (final TravelCharacter chara : rest) {
			fromRest.addSource(new DragAndDrop.Source(chara) {
				@Override
				public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
					// The team is highlighted as drop targets. A copy is dragged while the
					// original is hidden; dragStop restores both whether or not the drop hit.
					showTargetBG();

					DragAndDrop.Payload payload = new DragAndDrop.Payload();
					TravelCharacter dragActor = chara.copy();
					payload.setDragActor(dragActor);

					// X = width - width*scaleX/2; width 100 at scale 1 gives 50. Y = height*scaleY
					// - 20 - height gives -20 at scale 1. The team drag halves the Y term instead,
					// giving -50 for height 100.
					float dragActorOffsetX = -dragActor.getWidth() * dragActor.getScaleX() / 2 + dragActor.getWidth();
					float dragActorOffsetY = dragActor.getHeight() * dragActor.getScaleY() - 20 - dragActor.getHeight();
					fromRest.setDragActorPosition(dragActorOffsetX, dragActorOffsetY);

					chara.setVisible(false);

					return payload;
				}

				@Override
				public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
					super.dragStop(event, x, y, pointer, payload, target);

					hideTargetBG();
					chara.setVisible(true);
				}
			});
		}
	}

	private void initFromTeam() {
		fromTeam.setTapSquareSize(0);
		fromTeam.setKeepWithinStage(false);
		for (TravelCharacter chara : rest) {
			DragAndDrop.Target target = createTarget(chara);
			fromTeam.addTarget(target);
		}
		for (final TravelCharacter chara : team) {
			{
				// Team characters are also targets inside fromTeam, so members can swap places
				// within the team.
				DragAndDrop.Target target = createTarget(chara);
				fromTeam.addTarget(target);
			}
			fromTeam.addSource(new DragAndDrop.Source(chara) {
				@Override
				public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
					DragAndDrop.Payload payload = new DragAndDrop.Payload();
					TravelCharacter dragActor = chara.copy();
					payload.setDragActor(dragActor);

					float dragActorOffsetX = -dragActor.getWidth() * dragActor.getScaleX() / 2 + dragActor.getWidth();
					float dragActorOffsetY = dragActor.getHeight() * dragActor.getScaleY() / 2 - dragActor.getHeight();
					fromTeam.setDragActorPosition(dragActorOffsetX, dragActorOffsetY);

					chara.setVisible(false);

					return payload;
				}

				@Override
				public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
					super.dragStop(event, x, y, pointer, payload, target);

					hideTargetBG();
					chara.setVisible(true);
				}
			});
		}
	}

	public void setup() {
		initFromRest();
		initFromTeam();
	}

	/**
	 * drag returns true, so any payload is accepted over any target. drop swaps only the models,
	 * and only when the source actor is a TravelCharacter.
	 */
	private DragAndDrop.Target createTarget(final TravelCharacter chara) {
		return new DragAndDrop.Target(chara) {
			@Override
			public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				Logger.debug(String.format("CharaDrop x:%f y:%f pointer:%d", x, y, pointer));
				hideTargetBG();

				Actor actor = source.getActor();
				if (actor instanceof TravelCharacter) {
					TravelCharacter sourceChara = (TravelCharacter) actor;
					TravelCharacterModel.switchEntity(chara.model, sourceChara.model);
					rootStage.seManager.play("se/production_start.wav");
				}
			}

			@Override
			public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				return true;
			}
		};
	}

	public void clear() {
		fromRest.clear();
		fromTeam.clear();
	}

	/**
	 * Only team characters get the highlight, because only they are targets of fromRest.
	 */
	private void showTargetBG() {
		for (int i = 0, size = team.size; i < size; i++) {
			TravelCharacter chara = team.get(i);
			chara.showBackground();
		}
	}

	private void hideTargetBG() {
		for (int i = 0, size = team.size; i < size; i++) {
			TravelCharacter chara = team.get(i);
			chara.hideBackground();
		}
	}
}
