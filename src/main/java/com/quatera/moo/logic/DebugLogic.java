/*
 * Holds the static debug entry points for the game's other code to call: shop debug tabs, local
 * asset loading, tutorial skips, resource grants, time skips and island or bingo shortcuts. Every
 * method body here is empty, so each call returns without touching the passed stage, scene or game
 * data. The only return value comes from isLocalAsset, which is a constant. No state is kept
 * between calls, so callers need no particular call order.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.squareshop.SquareShopScene;

/**
 * Keeps the compiler from flagging the many parameters that the empty bodies never read.
 */
@SuppressWarnings("unused")
public class DebugLogic {
	/**
	 * The private constructor blocks instantiation, so callers use only the static methods.
	 */
	private DebugLogic() {
	}

	public static void setupShopDebugTab(final GameData gameData, final ShopTabModel model) {
	}

	public static void setLocalAsset(boolean local) {
	}

	/**
	 * Returns false whatever was last passed to setLocalAsset, because setLocalAsset stores
	 * nothing.
	 */
	public static boolean isLocalAsset() {
		return false;
	}

	public static void loadLocalAsset(AssetManager assetManager) {
	}

	public static void loadLocalJsonAsset() {
	}

	/**
	 * Ignores both the stage and deltaCount, so no debug mode state changes here.
	 */
	public static void toggleDebugMode(RootStage rootStage, int deltaCount) {
	}

	public static void skipHomeTutorial(RootStage rootStage) {
	}

	public static void resetDataOfNyorosLostThingsAndIslandTutorial(GameData gameData) {
	}

	public static void skipTutorial(RootStage rootStage) {
	}

	public static void addXp(RootStage rootStage, FarmScene farmScene, int addValue) {
	}

	public static void addShell(RootStage rootStage, FarmScene farmScene, int addValue) {
	}

	public static void addRuby(RootStage rootStage, FarmScene farmScene, int addValue) {
	}

	public static void addInvalidReceipt(RootStage rootStage) {
	}

	public static void addTickets(RootStage rootStage, FarmScene farmScene, int addValue) {
	}

	public static void addCharas(RootStage rootStage, FarmScene farmScene) {
	}

	public static void clearAdventure(RootStage rootStage) {
	}

	public static void clearHome(RootStage rootStage) {
	}

	/**
	 * The millis argument is not applied to any clock or save data.
	 */
	public static void timeSkip(RootStage rootStage, long millis) {
	}

	public static void finishPreparationPhaseForNyoroIsland(GameData gameData, FarmScene farmScene) {
	}

	public static void resetNyoroIslandAreaExpansion(RootStage rootStage) {
	}

	public static void deploySquareDeco(SquareShopScene squareShopScene, int decoId) {
	}

	public static void proceedNyoroIslandAirPressureCount(GameData gameData, int countNum, FarmScene farmScene) {
	}

	public static void breakFunctionDecoTile(GameData gameData) {
	}

	public static void addAllLandItem(GameData gameData) {
	}

	public static void completeBingo(BingoGameData bingoGameData) {
	}

	public static void clearPreparationPhaseForNyoroIsland(GameData gameData, FarmScene farmScene) {
	}
}
