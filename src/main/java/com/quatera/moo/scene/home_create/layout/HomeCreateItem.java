/*
 * Shows one required item of a creation recipe: the item icon, the owned count against the
 * required count, and an OK icon once stock covers the requirement. The constructor works out the
 * shortfall from warehouse stock, and init builds the child actors. refresh re-reads stock,
 * recolours the owned count and adds the OK icon, so it needs init to have run first because it
 * writes to toOwn. dispose frees only the two text objects collected in autoDisposables.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;

public class HomeCreateItem extends AbstractComponent {
	private final HomeCreateItemModel model;
	/**
	 * Holds the owned and required text objects so dispose can free them together; the images are
	 * not added here.
	 */
	private Array<Disposable> autoDisposables = new Array<>();
	public AtlasImage itemImage;
	private EdgingTextObject toOwn;
	private RootStage rootStage;
	private int shortItemCnt;
	/**
	 * Stays null until the OK icon is added; refresh checks it so the icon is never added twice.
	 */
	private AtlasImage okImage;

	HomeCreateItem(RootStage rootStage, HomeCreateItemModel itemModel) {
		super();
		this.rootStage = rootStage;
		this.model = itemModel;
		// Shortfall is required minus stock, e.g. required 5 and stock 3 gives 2; zero or a
		// negative value means there is enough.
		this.shortItemCnt = model.toRequired - WarehouseManager.getWarehouse(rootStage.gameData, itemModel.itemId);
		this.setSize(100, 220);
	}

	@Override
	public void init() {
		{
			TextureAtlas texture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			    TextureAtlas itemTexture = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
	            itemImage = new AtlasImage(itemTexture.findRegion("item" + model.itemId)) {
	                @Override
	                public void draw(Batch batch, float parentAlpha) {
	                    // The shadow is drawn before super.draw so the icon sits on top of it.
	                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3);
	                    super.draw(batch, parentAlpha);
	                }
	            };
	            // The item region is scaled to fit this 100x220 component through HomeCreateLogic
	            // rather than drawn at its atlas size.
	            itemImage.setScale(HomeCreateLogic.getItemFitScale(this, itemImage.getWidth(), itemImage.getHeight()));
                this.addActor(itemImage);
                PositionUtil.setAnchor(itemImage, Align.center, 0, 70);

					// The OK icon is placed only when stock already meets or exceeds the
					// requirement.
					if (this.shortItemCnt <= 0) {
					    AtlasImage oki = new AtlasImage(texture.findRegion("common_icon_ok")){
					        @Override
					        public void draw(Batch batch, float parentAlpha) {
					            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3);
					            super.draw(batch, parentAlpha);
					        }
					    };
						oki.setScale(0.33f);
						this.addActor(oki);
						okImage = oki;
						PositionUtil.setAnchor(oki, Align.center, -20, 30);

					}

			// 所持

			toOwn = new EdgingTextObject(rootStage, 128, 32);
			toOwn.setFont(2);
			toOwn.setEdgeColor(Color.WHITE);
			this.addActor(toOwn);
			// The owned count sits half the width plus 20 left of centre, and the required count
			// half the width plus 10 right of it, so together they read as "owned/required".
			PositionUtil.setAnchor(toOwn, Align.center, -(this.getWidth() / 2 + 20), 0);
			autoDisposables.add(toOwn);

			Color col = Color.BLACK;
			// Red only while stock is below the requirement; an exact match stays black.
			if (WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) < model.toRequired) {
				col = Color.RED;
			}
			toOwn.setText(String.valueOf(WarehouseManager.getWarehouse(rootStage.gameData, model.itemId)), 28, 8, col, -1);
			// 必要数
			EdgingTextObject toRequired = new EdgingTextObject(rootStage, 128, 32);
			toRequired.setFont(2);
			toRequired.setEdgeColor(Color.WHITE);
			this.addActor(toRequired);
			PositionUtil.setAnchor(toRequired, Align.center, this.getWidth() / 2 + 10, 0);
			autoDisposables.add(toRequired);

			toRequired.setText("/" + String.valueOf(model.toRequired),
					28, 4, Color.BLACK, -1);
		}

	}

	/**
	 * Called after init, since toOwn is created there. Once added, the OK icon is never removed
	 * here, even if stock later drops below the requirement.
	 */
	public void refresh() {
		// 所持
		toOwn.setText(String.valueOf(WarehouseManager.getWarehouse(rootStage.gameData, model.itemId)), 28, 8,
				WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) < model.toRequired ? Color.RED : Color.BLACK, -1);

		this.shortItemCnt = model.toRequired - WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
		TextureAtlas texture = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// The okImage null check keeps repeated refreshes from stacking duplicate icons.
		if (this.shortItemCnt <= 0 && okImage == null) {
            AtlasImage oki = new AtlasImage(texture.findRegion("common_icon_ok")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            oki.setScale(0.33f);
            this.addActor(oki);
            okImage = oki;
            PositionUtil.setAnchor(oki, Align.center, -20, 30);
		}
	}

	/**
	 * Only the text objects in autoDisposables are freed here.
	 */
	@Override
	public void dispose() {
		// 自動管理
		for(Disposable d : autoDisposables) {
			d.dispose();
		}
	}
}
