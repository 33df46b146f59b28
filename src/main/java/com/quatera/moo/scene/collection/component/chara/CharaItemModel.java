/*
 * Holds one character's static data with its collection status, which is fixed at construction,
 * and derives the tile's star, background cell, intimacy text and display name from them.
 * compareTo sorts models by the character's order number.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class CharaItemModel implements Comparable<CharaItemModel>{
	public final Chara chara;
	public final CollectionManager.CharaStatus status;
	private final GameData gameData;

	public CharaItemModel(final Chara chara, final GameData gameData) {
		this.gameData = gameData;
		this.chara = chara;
		// Status is read once here; later changes to progress do not show in this model.
		this.status = getStatus(CollectionManager.getCharaProgress(gameData, chara.id));
	}

	private CollectionManager.CharaStatus getStatus(final int progress) {
		// Zero progress yields a null status, which the views draw as unknown.
		if (progress == 0) {
			return null;
		}
		return CollectionManager.getCharaStatus(gameData, chara.id);
	}

	public Star getStar(final RootStage rootStage) {
		if (status == CollectionManager.CharaStatus.RESIDENT) {
			return Star.smallYellow(rootStage);
		}
		return Star.smallSilhouette(rootStage);
	}

	public boolean isBgFill(final int position) {
		// Checkerboard within a page: row = (position % 12) / 4, compared by parity with position
		// % 2. Positions 1 (row 0, odd) and 4 (row 1, even) are filled; positions 0 and 5 are not.
		return ((position % CharaComponent.ITEMS_PER_PAGE / CharaComponent.COLUMN) % 2) != ((position % CharaComponent.ITEMS_PER_PAGE) % 2);
	}

    /**
     * キャラクターの説明文が表示されるかどうかです。
     * @return 説明文が表示されれば true
     */
	public boolean isVisible() {
		return (status == CollectionManager.CharaStatus.VISITOR || status == CollectionManager.CharaStatus.RESIDENT);
	}

	public String getIntimacy() {
		// Progress within the current status over a fixed 100, e.g. "35/100".
		return String.format("%d/%d", CollectionManager.getCharaProgressInStatus(gameData, chara.id), 100);
	}

	public String getCharaName(final RootStage rootStage) {
		if (status == null) {
			return LocalizeHolder.INSTANCE.getText("co_text7", "");
		}
		return chara.getName(rootStage.gameData.sessionData.lang);
	}

	@Override
	public int compareTo(final CharaItemModel model) {
		// orders でソート
		return chara.orders - model.chara.orders;
	}
}
