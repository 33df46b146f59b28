package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

/**
 * Layer over the decos where a deco being placed is shown. The player drags it from tile to tile
 * (it turns red where it cannot stand), then confirms or cancels. Only a confirmed deco is put on
 * the tiles. The last confirmed tile is kept, so the next deco starts there, until
 * resetLastDeployXy.
 */
public class MoveDecoLayer extends Group {
	private final RootStage rootStage;
	private final FarmLayer farmLayer;
	private final Vector2 tmp = new Vector2();
	private int[] lastDeployXy;

	private TileData moving;
	private Runnable onDeploy;
	private Runnable onCancel;

	public MoveDecoLayer(RootStage rootStage, FarmLayer farmLayer) {
		this.rootStage = rootStage;
		this.farmLayer = farmLayer;
		setTouchable(Touchable.childrenOnly);
	}

	/** The next deco starts at the centre of the screen again. */
	public void resetLastDeployXy() {
		lastDeployXy = null;
	}

	public boolean isDeploying() {
		return moving != null;
	}

	/**
	 * Shows the deco of the shop item on the map, at the last confirmed tile or the tile at the
	 * centre of the screen.
	 */
	public void start(int shopId, Runnable onDeploy, Runnable onCancel) {
		end();
		this.onDeploy = onDeploy;
		this.onCancel = onCancel;
		moving = new TileData();
		moving.id = shopId;
		final int[] xy = lastDeployXy != null ? lastDeployXy : getCenterTile();
		final DecoObject deco = DecoObject.createDecoObject(rootStage, farmLayer, moving);
		moving.deco = deco;
		deco.setTouchable(Touchable.enabled);
		deco.addListener(new DragListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				final boolean handled = super.touchDown(event, x, y, pointer, button);
				// The map must not scroll while the deco is dragged.
				event.stop();
				return handled;
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				tmp.set(event.getStageX(), event.getStageY());
				stageToLocalCoordinates(tmp);
				final int[] tile = PositionUtil.getTilePosition(tmp.x, tmp.y, 1f);
				moveTo(tile[0], tile[1]);
			}
		});
		addActor(deco);
		moveTo(xy[0], xy[1]);
	}

	private int[] getCenterTile() {
		final FarmScroll scroll = farmLayer.farmScene.scroll;
		final float scale = farmLayer.farmScale;
		final float x = (scroll.getVisualScrollX() + scroll.getWidth() / 2f) / scale;
		// Scroll y is measured from the top of the content.
		final float y = (farmLayer.getHeight() - scroll.getVisualScrollY() - scroll.getHeight() / 2f) / scale;
		return PositionUtil.getTilePosition(x, y, 1f);
	}

	/** Moves the anchor (largest x and y of the block) to the tile, kept inside the map. */
	void moveTo(int x, int y) {
		if (moving == null) {
			return;
		}
		final int size = moving.getTileSize();
		moving.x = Math.max(size - 1, Math.min(FarmLogic.TILE_W - 1, x));
		moving.y = Math.max(size - 1, Math.min(FarmLogic.TILE_H - 1, y));
		moving.deco.setTilePosition(moving.x, moving.y);
		if (canPut()) {
			moving.deco.decoImage.setColor(1f, 1f, 1f, 1f);
		} else {
			moving.deco.decoImage.setColor(1f, 0.4f, 0.4f, 1f);
		}
	}

	public boolean canPut() {
		final GameData gameData = rootStage.gameData;
		return moving != null && farmLayer.farmScene.farmLogic.canPut(gameData, moving.x, moving.y, moving.getTileSize(), null);
	}

	/**
	 * Puts the deco on its tile and runs the deploy callback; false (nothing changes) where it
	 * cannot stand.
	 */
	public boolean deploy() {
		if (!canPut()) {
			return false;
		}
		final TileData data = new TileData(moving);
		final Runnable callback = onDeploy;
		lastDeployXy = new int[]{moving.x, moving.y};
		end();
		final GameData gameData = rootStage.gameData;
		TileUtil.putTile(rootStage, gameData.tiles, farmLayer, data);
		farmLayer.farmScene.farmLogic.calcFunc2Position(gameData);
		farmLayer.refresh();
		gameData.sessionData.isModifySaveData = true;
		Logger.debug("deploy deco:" + data.id + "(" + data.x + "," + data.y + ")");
		if (callback != null) {
			callback.run();
		}
		return true;
	}

	public void cancel() {
		final Runnable callback = onCancel;
		end();
		if (callback != null) {
			callback.run();
		}
	}

	private void end() {
		if (moving != null && moving.deco != null) {
			moving.deco.remove();
		}
		moving = null;
		onDeploy = null;
		onCancel = null;
	}
}
