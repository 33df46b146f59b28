/*
 * Shows a paged strip of passenger candidates, five per page, with left and right arrow buttons to
 * step between pages. init builds every page up front from the character array. update then swaps
 * the current page into one display group and shows each arrow only when a further page lies that
 * way. Each candidate is handed to the parent's registerCharaAsDDSource. On refresh it checks the
 * parent's seats and shows a cloud and turns untouchable when its character is already seated.
 * refreshCandidate re-runs that check for all candidates.
 */
package com.quatera.moo.scene.nyoroship.passengers;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class PassengerCandidateList extends AbstractComponent {
	/**
	 * Page size used by initCharaPages; 12 characters give pages of 5, 5 and 2.
	 */
	private static final int MAX_CHARA_COUNT_ON_A_PAGE = 5;
	private final Group charaPageDisplay = new Group();
	/**
	 * Rebuilt by initCharaPages with one page per step of index, ceil(charas.size / 5) in all.
	 */
	private Array<HorizontalGroup2> charaPages = new Array<>();
	private AbstractButton previousButton;
	private AbstractButton nextButton;
	/**
	 * Zero-based page on show; next and previous keep it within 0..charaPages.size - 1.
	 */
	private int index = 0;

	/**
	 * Every candidate from every page, so refreshCandidate and dispose also reach those on hidden
	 * pages.
	 */
	private final Array<PassengerCandidateChara> passengerCandidateCharas = new Array<>();

	private final Array<Chara> charas;
	final RootStage rootStage;
	final NyoroShipPassengersScene parent;

	public PassengerCandidateList(RootStage rootStage, NyoroShipPassengersScene parent, Array<Chara> charas) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.charas = charas;
	}

	@Override
	public void init() {
		// With no characters nothing is built and update is never reached, so the arrow buttons
		// stay null; dispose checks for that.
		if(charas.size == 0) return;

		this.setSize(RootStage.GAME_WIDTH, 130);

		charaPageDisplay.setSize(getWidth(), getHeight());
		this.addActor(charaPageDisplay);
		PositionUtil.setAnchor(charaPageDisplay, Align.bottom, 0, 0);

		initCharaPages();

		// Both arrows use this one region; the next arrow is mirrored below.
		final TextureAtlas.AtlasRegion nextRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
				.findRegion("common_button_next");

		previousButton = new AbstractButton(rootStage, nextRegion) {
			@Override
			public void onClick() {
				previous();
			}
		};
		previousButton.setDefaultScale(0.7f);
		this.addActor(previousButton);
		PositionUtil.setAnchor(previousButton, Align.left, 0, 0);

		nextButton = new AbstractButton(rootStage, nextRegion) {
			@Override
			public void onClick() {
				next();
			}
		};
		nextButton.setDefaultScale(0.7f);
		// Flipping both the image and its shadow makes the next arrow point the other way from the
		// previous one.
		nextButton.image.setFlip(true);
		nextButton.shadow.setFlip(true);
		this.addActor(nextButton);
		PositionUtil.setAnchor(nextButton, Align.right, 0, 0);

		// Must run after both buttons exist, since update sets their visibility.
		update();
	}

	private void update() {
		// Takes the old page off the display without disposing it, because pages are reused.
		charaPageDisplay.clearChildren();
		// next and previous already clamp index, so with 3 pages the lookup gets 0, 1 or 2.
		final HorizontalGroup2 group = charaPages.get(index % charaPages.size);
		charaPageDisplay.addActor(group);
		PositionUtil.setAnchor(group, Align.bottom, 0, 5);

		// With only one page, both arrows are hidden.
		previousButton.setVisible(index > 0);
		nextButton.setVisible(index < charaPages.size - 1);
	}

	void next() {
		// The pre-increment moves index on, and Math.min holds it at the last page; with 3 pages
		// an index of 2 stays 2.
		index = Math.min(++index, charaPages.size - 1);
		update();
	}

	void previous() {
		// Steps back one page, floored at 0.
		index = Math.max(0, --index);
		update();
	}

	private void initCharaPages() {
		charaPages = new Array<>();
		// Advances five at a time; the last page may be partial.
		for (int i = 0; i < charas.size; ) {
			final int start = i;
			final int end = i + MAX_CHARA_COUNT_ON_A_PAGE;
			// end - 1 is the inclusive last index; start 5 asks for 5..9.
			final HorizontalGroup2 group = createCharaPage(start, end - 1);
			charaPages.add(group);
			i = end;
		}

	}

	/**
	 * end is inclusive; an index past the array ends the loop through the caught exception, so
	 * with 12 characters the page for 10..14 holds only 10 and 11.
	 */
	private HorizontalGroup2 createCharaPage(int start, int end) {
		final HorizontalGroup2 page = new HorizontalGroup2();
		page.setScale(0.55f);
		page.padLeft(35);
		page.padRight(35);
		page.space(50);

		for (int i = start; i <= end; i++) {
			final Chara chara;
			try {
				chara = charas.get(i);
			} catch (IndexOutOfBoundsException e) {
				break;
			}
			addCandidateToPage(page, chara);
		}

		// Gives the page its size from its children before update anchors it.
		page.pack();
		return page;
	}

	private void addCandidateToPage(HorizontalGroup2 page, Chara chara) {
		// The anonymous subclass captures chara and parent, so refresh can match against the
		// current seat occupants by reference.
		final PassengerCandidateChara candidate = new PassengerCandidateChara(rootStage, chara) {
			@Override
			public void refresh() {
				// Resets the image and touchability first, so a character taken off a seat becomes
				// selectable again.
				showCharaImage();
				this.setTouchable(Touchable.enabled);

				//搭乗している
				for (NyoroShipSeat seat : parent.getSeats()) {
					// Reference comparison; the first matching seat shows the cloud and disables
					// touch, then the loop stops.
					if (chara == seat.getCurrentChara()) {
						showCloud();
						this.setTouchable(Touchable.disabled);
						break;
					}
				}
			}
		};
		page.addActor(candidate);
		passengerCandidateCharas.add(candidate);
		parent.registerCharaAsDDSource(candidate);
	}

	public void refreshCandidate() {
		for (PassengerCandidateChara candidate : passengerCandidateCharas) {
			candidate.refresh();
		}
	}

	@Override
	public void dispose() {
		// The buttons are null when init returned early for an empty list.
		if (previousButton != null) previousButton.dispose();
		if (nextButton != null) nextButton.dispose();
		for (PassengerCandidateChara chara : passengerCandidateCharas) {
			chara.dispose();
		}
	}
}
