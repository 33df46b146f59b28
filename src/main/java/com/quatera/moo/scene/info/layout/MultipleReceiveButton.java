/*
 * Drives the info scene's bulk-receive button. When no row is checked it acts as "receive all"
 * behind a confirmation dialog. Otherwise it receives the checked rows, and
 * `updateCurrentCheckState` keeps the label in step. `receive` drops not-receivable types, works
 * out expired tickets and exchange results, shows the loading layer, and saves data first. Only
 * after the save succeeds does it call `InfoManager.receiveAll`, then it shows the result dialog.
 * Every callback moves to the game thread, and each failure closes the scene after hiding the
 * loading layer.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoModel;

public class MultipleReceiveButton extends CommonButton {
	private final InfoScene infoScene;

	private TextObject buttonLabel;
	/**
	 * Starts false, so the first update with zero checks counts as a change and sets the
	 * receive-all label.
	 */
	private boolean receiveAllMode;
	private boolean remainInfoData = false;

	public MultipleReceiveButton(RootStage rootStage, InfoScene infoScene) {
		super(rootStage);
		this.infoScene = infoScene;
	}

	@Override
	public void init() {
		super.init();
		setScale(1.0f);
		// Shrinks the button to 92% of its width and 80% of its height. It applies the same
		// factors to every part and then re-centers them, with the shadow kept offset (5, -5).
		setSize(getWidth() * 0.92f, getHeight() * 0.8f);
		imageGroup.setSize(imageGroup.getWidth()*0.92f, imageGroup.getHeight()*0.8f);
		this.image.setScale(this.image.getScaleX()*0.92f, this.image.getScaleY()*0.8f);
		shadow.setScale(shadow.getScaleX()*0.92f, shadow.getScaleY()*0.8f);
		touchArea.setScale(touchArea.getScaleX()*0.92f, touchArea.getScaleY()*0.8f);
		PositionUtil.setCenter(imageGroup, 0, 0);
		PositionUtil.setCenter(this.image, 0, 0);
		PositionUtil.setCenter(shadow, 5, -5);
		PositionUtil.setCenter(touchArea, 0, 0);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage base = new AtlasImage(common.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2, -1);
				super.draw(batch, parentAlpha);
			}
		};
		imageGroup.addActor(base);
		// The vertical scale is derived from the X scale, so the base is 1.1 by 0.65 of its
		// original X scale.
		base.setScale(base.getScaleX() * 1.1f, base.getScaleX() * 0.65f);
		PositionUtil.setCenter(base, 0, 3);

		buttonLabel = new TextObject(rootStage, 256, 64);
		imageGroup.addActor(buttonLabel);
		buttonLabel.setFont(1);
		buttonLabel.setColor(Color.BLACK);
		PositionUtil.setCenter(buttonLabel, 0, 2);
	}

	public void updateCurrentCheckState(int currentCheckedIndexCount, int displayInfoDataSize) {
		boolean lastReceiveMode = receiveAllMode;
		this.receiveAllMode = currentCheckedIndexCount == 0;
		if(this.receiveAllMode) {
			if(lastReceiveMode != receiveAllMode) {
				// The receive-all label is written only on entering that mode. The selected-count
				// label, such as "3/10", is rewritten on every call.
				buttonLabel.setText(LocalizeHolder.INSTANCE.getText("in_text3"), 21, 0, -1);
			}
		}else {
			final String buttonLabelStr = LocalizeHolder.INSTANCE.getText("in_text24", currentCheckedIndexCount + "/" + displayInfoDataSize);
			buttonLabel.setText(buttonLabelStr, 18, 0, -1);
		}
	}

	@Override
	public void onClick() {
		if(receiveAllMode) {
			new ReceiveAllConfirmDialog(rootStage) {
				@Override
				public void onReceiveButtonClick() {
					// Closes the confirmation without animation before receiving starts.
					this.useAnimation = false;
					this.closeScene();
					MultipleReceiveButton.this.receiveAll();
				}
			}.showScene(infoScene);
		} else {
			final Array<InfoData> receiveInfoDataList = new Array<>();
			for (InfoModelAdapter infoComponent : infoScene.infoDataComponents) {
				// Rows without a checkbox count as checked only if their default state was set.
				if(infoComponent.isChecked() && infoComponent.infoData != null) {
					receiveInfoDataList.add(infoComponent.infoData);
				}
			}
			// With nothing collected, the click does nothing, and no loading layer or save is
			// started.
			if(receiveInfoDataList.size == 0) {
				return;
			}
			receive(receiveInfoDataList);
		}
	}

	@Override
	public void dispose() {
		buttonLabel.dispose();
	}

	private void receiveAll() {
		receive(infoScene.getShownInfoDatas());
	}

	private void receive(final Array<InfoData> _infoDatas) {
		Logger.debug("すべて受け取るボタン - タップ");

		final Array<InfoModel> list = Array.of(InfoModel.class);
		final Array<InfoData> dataArray = new Array<>();
		final IntSet notReceivableTypes = infoScene.getNotReceivableTypes();
		this.remainInfoData = false;
		for (InfoData data : _infoDatas) {
			if(notReceivableTypes.contains(data.rewardType)) {
				// Non-receivable data is skipped and recorded in the flag for the result dialog.
				// The flag is cleared at the start of each call.
				this.remainInfoData = true;
				continue;
			}
			list.add(new InfoModel(data, rootStage));
			dataArray.add(data);
		}

		//期限切れチケットを識別し、記録対象から除外
		final Array<InfoData> expiredSPTickets = InfoManager.getExpiredSPTicketInfoDatas(rootStage.gameData.sessionData, dataArray);
		final ObjectMap exchangedInfoData = InfoManager.getExchangeResultInfoDatas(rootStage.gameData, dataArray);
		final Array<InfoData> recordExcludedItems = new Array<>(expiredSPTickets);

		// The loading layer shown here is hidden with `hideWaitTime` on every success and failure
		// path below.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// The remaining-data flag is read when the dialog is built, after
								// this call has finished setting it.
								MultipleReceiveDialog dialog = new MultipleReceiveDialog(rootStage, dataArray, exchangedInfoData, expiredSPTickets, infoScene, remainInfoData);
								dialog.showScene(infoScene);
							}
						});
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								infoScene.closeScene();
							}
						});
					}
				});
			}
		};

		// If the save fails, nothing is received and the scene closes.
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						InfoManager.receiveAll(rootStage, infoScene.farmScene, dataArray, true, recordExcludedItems, infoCallback);
					}
				});
			}

			@Override
			public void onFailure(int result) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								infoScene.closeScene();
							}
						});
					}
				});
			}
		});
	}
}
