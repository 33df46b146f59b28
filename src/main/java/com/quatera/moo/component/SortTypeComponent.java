/*
 * Shows the current sort type's name between left and right arrow buttons and cycles through the
 * given order array with wraparound. An arrow click finds the neighbour of showingType, updates
 * the label and state, and then calls the abstract onChangeSortType. init creates the background,
 * label and arrows, so the name cannot be shown before it runs, and hideBackground does nothing
 * until then. The label and both arrows are collected in disposables and released by dispose.
 */
package com.quatera.moo.component;

import static com.quatera.moo.framework.PositionUtil.setAnchor;
import static com.quatera.moo.framework.PositionUtil.setCenter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.framework.RootStage;

public abstract class SortTypeComponent<T extends SortTypeComponent.SortType> extends AbstractComponent {

	private final RootStage rootStage;
	private T showingType;

	private final Array<Disposable> disposables;

	/**
	 * Lookups compare with ==, so showingType must be one of these exact instances; otherwise an
	 * arrow click throws IllegalArgumentException.
	 */
	private final T[] order;
	private final int textSize;

	private AtlasImage background;
	private TextObject sortName;

	public SortTypeComponent(RootStage rootStage, T showingType, T[] order) {
		this(rootStage, showingType, order, 20);
	}

	public SortTypeComponent(RootStage rootStage, T showingType, T[] order, int textSize) {
		this.rootStage = rootStage;
		this.showingType = showingType;
		this.disposables = new Array<>();
		this.order = order;
		this.textSize = textSize;
	}

	@Override
	public void init() {
		final TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		{
			background = new AtlasImage(eventAtlas.findRegion("limiteve_sort_base"));
			background.setColor(1, 1, 1, 0.7f);
			background.setScale(0.9f);
			// The component is sized to 90% of the background, matching the background's scale, so
			// that anchoring and centring line up with the visible plate.
			setSize(background.getWidth()*0.9f, background.getHeight()*0.9f);
			addActor(background);
			setCenter(background, 0, 0);
		}
		{
			final AtlasImage nameBase = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
			final AtlasImage shadow = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
			// The shadow is added first so it is drawn behind the name base, offset by (3, -3).
			addActor(shadow);
			addActor(nameBase);
			setCenter(shadow, 3, -3);
			setCenter(nameBase, 0, 0);
			shadow.setColor(0f, 0f, 0f, 0.5f);
			shadow.setScale(0.9f, 0.4f);
			nameBase.setScale(0.9f, 0.4f);
		}
		{
			sortName = new TextObject(rootStage, 128, 32);
			disposables.add(sortName);
			sortName.setColor(Color.BLACK);
			// Shows the initial type's name; later changes go through showSortType.
			setSortName(showingType.getSortName());
			addActor(sortName);
			setCenter(sortName, 0, 0);
		}
		{
			//left
			final ArrowButton arrowButton = new ArrowButton(rootStage) {
				@Override
				public void onClick() {
					showPreviousSortType();
				}
			};
			disposables.add(arrowButton);
			arrowButton.setScale(0.2f);
			addActor(arrowButton);
			setAnchor(arrowButton, Align.left, 5, 0);
		}
		{
			//right
			final ArrowButton arrowButton = new ArrowButton(rootStage) {
				@Override
				public void onClick() {
					showNextSortType();
				}
			};
			disposables.add(arrowButton);
			arrowButton.setScale(0.2f);
			addActor(arrowButton);
			arrowButton.setFlip(true);
			setAnchor(arrowButton, Align.right, -5, 0);
		}
	}

	private void setSortName(String str) {
		sortName.setText(str, textSize, 0, -1);
	}

	public T getNextSortType(T sortType) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == sortType) {
				// The modulo wraps past the end: with three types, i = 2 gives (2 + 1) % 3 = 0,
				// the first type.
				return order[(i+1) % order.length];
			}
		}
		throw new IllegalArgumentException("invalid sort type was detected");
	}

	public T getPreviousSortType(T sortType) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == sortType) {
				// Adding the length keeps the index non-negative before the modulo, since Java's %
				// can return negative values: i = 0 with three types gives (-1 + 3) % 3 = 2.
				return order[((i-1) + order.length) % order.length];
			}
		}
		throw new IllegalArgumentException("invalid sort type was detected");
	}

	void showPreviousSortType() {
		final T previousType = getPreviousSortType(showingType);
		showSortType(previousType);
	}

	void showNextSortType() {
		final T nextType = getNextSortType(showingType);
		showSortType(nextType);
	}

	public void hideBackground() {
		if (background == null) return;
		background.setVisible(false);
	}

	private void showSortType(T type) {
		// An order of one element returns the same type for both arrows, so clicks then change
		// nothing and fire no callback.
		if (showingType == type) return;

		// The label and showingType are both updated before the callback, so onChangeSortType sees
		// the new state.
		setSortName(type.getSortName());
		showingType = type;
		onChangeSortType(type);
	}

	public abstract void onChangeSortType(T sortType);

	@Override
	public void dispose() {
		// Only the label and the two arrows are in this list; the background and name-base images
		// are not disposed here.
		for (Disposable disposable: disposables) {
			disposable.dispose();
		}
	}

	/**
	 * Sort types supply their own display text, which the label shows.
	 */
	public interface SortType {
		String getSortName();
	}
}
