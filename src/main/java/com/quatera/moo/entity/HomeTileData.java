/*
 * Saved placement of one home decoration tile, with its grid position, flip flags, nine small
 * child slots and one big child slot, plus a runtime HomeDecoObject that is not saved to JSON.
 * refresh creates that object on first use for either the home scene or the view-home scene, then
 * places it on screen from the tile's grid position. sortValue and compareTo give the drawing
 * order from position and size.
 */
package com.quatera.moo.entity;

import com.badlogic.gdx.utils.Align;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeTileData implements Comparable<HomeTileData> {
	public int id;

	/**
	 * Nine small child slots, with -1 in each slot that is empty.
	 */
	public int[] child_small_id = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
	public boolean[] child_small_flip = new boolean[]{false, false, false, false, false, false, false, false, false};
	public int child_big_id = -1;
	public boolean child_big_flip = false;
	public int blocker;
	public boolean is_flip;
	public int x;
	public int y;
	public long set_time;

	@JsonIgnore
	public HomeDecoObject deco;

	public HomeTileData() {
	}

    /**
     * The arrays are copied into this object's own nine-slot arrays, so a source array longer than
     * nine would throw; the runtime deco object is not copied.
     */
    public HomeTileData(HomeTileData source) {
    	this.id = source.id;
        System.arraycopy(source.child_small_id, 0, this.child_small_id, 0, source.child_small_id.length);
        System.arraycopy(source.child_small_flip, 0, this.child_small_flip, 0, source.child_small_flip.length);
        this.child_big_id = source.child_big_id;
        this.child_big_flip = source.child_big_flip;
        this.blocker = source.blocker;
        this.x = source.x;
        this.y = source.y;
        this.set_time = source.set_time;
        this.is_flip = source.is_flip;
    }

    @JsonIgnore
	public int getTileSize() {
		if (deco == null || deco.home == null || deco.home.size < 1) {
			return 1;
		}
		return deco.home.size;
	}

	@Override
    @JsonIgnore
	public int compareTo(HomeTileData object) {
		return this.sortValue() - object.sortValue();
	}

	@JsonIgnore
	public int sortValue() {
		// Tiles further along x plus y sort later; x=3, y=4 with size 2 gives 5.
		return x + y - getTileSize();
	}

	/**
	 * Works on the tile passed in, not on this object, and builds the decoration only when it is
	 * missing.
	 */
	public void refresh(RootStage rootStage, HomeScene homeScene, HomeTileData tile) {
		if (tile.deco == null) {
			tile.deco = HomeDecoObject.createHomeDecoObject(rootStage, homeScene, tile);
		}
		setupTileDecoPosition(tile);
	}

	/**
	 * Maps the grid to isometric screen coordinates: x = 660 + 30*(tileX - tileY) and y = 990 -
	 * 15*(tileX + tileY), then drops the object 30 more. For tileX=2 and tileY=1 that gives x 690
	 * and y 945, placed at 915.
	 */
	private void setupTileDecoPosition(HomeTileData tile) {
		tile.deco.setFlip(tile.is_flip);
		tile.deco.refresh();
		tile.deco.setOrigin(Align.bottom);
		int tileX = tile.x;
		int tileY = tile.y;
		int x = 660 + tileX * 30 - tileY * 30;
		int y = 990 - tileX * 15 - tileY * 15;
		tile.deco.setPosition(x, y - 30, Align.bottom);
	}

	public void refresh(RootStage rootStage, ViewHomeScene homeScene, HomeTileData tile) {
        if (tile.deco == null) {
            tile.deco = HomeDecoObject.createViewHomeDecoObject(rootStage, homeScene, tile);
        }
		setupTileDecoPosition(tile);
	}
}
