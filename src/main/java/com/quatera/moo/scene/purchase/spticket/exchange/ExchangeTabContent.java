/*
 * Builds a stage-sized panel with a selection area anchored at the left and an item list filling
 * the remaining width to its right, both fed from the model's trade items. A clicked item gets the
 * check mark and becomes the area's current selection. Item images load one per step through
 * chained delayed actions instead of all at once in init. init must run before onClicked, update
 * or getSelectingDecoImage, because those use the area and list that init creates.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

public class ExchangeTabContent extends AbstractComponent {
	private final RootStage rootStage;
	private final SPTicketModel spTicketModel;

	private final SPTicketExchangeScene.SPTicketExchanger exchanger;

	private final boolean canExchange;
	private final Array<ExchangeDecoComponent> decoComponents;
	/**
	 * Holds the item components, then the area, then the list, in creation order, so dispose
	 * releases them in that order.
	 */
	private final Array<Disposable> disposables;
	private Group selectingStorageDecoAreaWrapper;
	private SelectingExchangeDecoArea selectingStorageDecoArea;
	private ExchangeDecoList decoList;

	public ExchangeTabContent(final RootStage rootStage,
							  final SPTicketModel spTicketModel,
							  final SPTicketExchangeScene.SPTicketExchanger exchanger,
							  final boolean canExchange) {
		this.rootStage = rootStage;
		this.spTicketModel = spTicketModel;
		this.exchanger = exchanger;
		this.canExchange = canExchange;

		decoComponents = new Array<>();
		disposables = new Array<>();
	}

	@Override
	public void init() {
		// Order matters: the size must be set first because the list width is derived from
		// getWidth, and the area must exist before the list because the list takes the width the
		// area's wrapper leaves over.
		setSize(rootStage.getWidth(), rootStage.getHeight());
		initDecoComponents();
		initSelectingStorageDecoArea();
		initDecoList();
		setupDecoList();
		startToInitDecoImages();
	}

	private void initDecoComponents() {
		for (SPTicketTradeItemModel model : spTicketModel.tradeItems) {
			final ExchangeDecoComponent component = new ExchangeDecoComponent(rootStage, model) {
				@Override
				void onClicked() {
					ExchangeTabContent.this.onClicked(this);
				}
			};
			decoComponents.add(component);
			disposables.add(component);
		}
	}

	private void initSelectingStorageDecoArea() {
		selectingStorageDecoArea = new SelectingExchangeDecoArea(rootStage, spTicketModel, exchanger, canExchange);
		disposables.add(selectingStorageDecoArea);

		selectingStorageDecoAreaWrapper = new Group();
		selectingStorageDecoAreaWrapper.addActor(selectingStorageDecoArea);
		// On iPhoneX the wrapper is 40 wider than the scaled area, and the area is anchored right
		// with an offset of -5. For example, an area 400 wide at scale 1 gives a wrapper 440 wide.
		if(RootStage.isIPhoneX){
			selectingStorageDecoAreaWrapper.setSize(
					selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX() + 35 + 5,
					selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
			PositionUtil.setAnchor(selectingStorageDecoArea, Align.right, -5, 0);
		}else{
			selectingStorageDecoAreaWrapper.setSize(
					selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX(),
					selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
			PositionUtil.setCenter(selectingStorageDecoArea, 0, 0);
		}
		addActor(selectingStorageDecoAreaWrapper);
		PositionUtil.setAnchor(selectingStorageDecoAreaWrapper, Align.left, 0, 0);
	}

	private void initDecoList() {
		// For example, a stage 1136 wide with a 440-wide wrapper leaves a list 696 wide.
		final float decoListWidth = getWidth() - selectingStorageDecoAreaWrapper.getWidth();
		decoList = new ExchangeDecoList(rootStage, decoListWidth);
		// Inserting the list before the wrapper places it lower in draw order, so the area draws
		// over it where they meet.
		addActorBefore(selectingStorageDecoAreaWrapper, decoList);
		disposables.add(decoList);
		PositionUtil.setAnchor(decoList, Align.right, 0, 0);
	}

	void setupDecoList() {
		decoList.setupDecoListWith(decoComponents);
	}

	void onClicked(ExchangeDecoComponent clickedComponent) {
		final ExchangeDecoComponent selectingComponent = selectingStorageDecoArea.getSelectingStorageDecoComponent();
		// Clicking the item that is already selected returns early, so it keeps its check and
		// nothing is logged again.
		if (selectingComponent == clickedComponent) return;

		// The selection is null until the first click, so there is nothing to uncheck then.
		if (selectingComponent != null) selectingComponent.uncheck();
		clickedComponent.check();

		selectingStorageDecoArea.setSelectingStorageDecoComponent(clickedComponent);

		Logger.debug(clickedComponent.getDecoName() + "(shopId=" + clickedComponent.getTradeItemModel().decoId + ") が選択されました。");
	}

	private void startToInitDecoImages() {
		initDecoComponentImageAndPrepareNext();
	}

	// Initializes the images of one component, then schedules the next one after a short delay.
	void initDecoComponentImageAndPrepareNext() {
		// Each call scans the list from the start and initializes only the first item whose images
		// are not loaded yet. The break limits each step to one item. Once every item is loaded,
		// no new action is queued and the chain ends.
		for (ExchangeDecoComponent comp : decoList.getDecoComponents()) {
			if (!comp.isAlreadyInitedImages()) {
				comp.initImages();
				addAction(Actions.delay(0.075f, Actions.run(new Runnable() {
					@Override
					public void run() {
						initDecoComponentImageAndPrepareNext();
					}
				})));
				break;
			}
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	public void update() {
		// The list is updated before the area.
		decoList.update();
		selectingStorageDecoArea.update();
	}

	public Actor getSelectingDecoImage() {
		return selectingStorageDecoArea.getSelectingDecoImage();
	}
}
