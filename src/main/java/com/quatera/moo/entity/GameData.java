package com.quatera.moo.entity;

/**
 * All the data of one player's game: the player's own (RootStage.gameData), or a friend's garden
 * being viewed. The parts are replaced as they load from the server; homeData stays null until
 * the interior is loaded or first made, nyoroIslandTiles until the island is opened.
 */
public class GameData {
	public SessionData sessionData;
	public UserData userData;
	public CoreData coreData;
	public LocalSaveData localSaveData;
	public HomeData homeData;
	/** Valley tiles, [y][x]. */
	public TileData[][] tiles;
	/** Island tiles, [y][x]. */
	public TileData[][] nyoroIslandTiles;

	public GameData(CoreData coreData, UserData userData, TileData[][] tiles, SessionData sessionData,
			LocalSaveData localSaveData) {
		this.coreData = coreData;
		this.userData = userData;
		this.tiles = tiles;
		this.sessionData = sessionData;
		this.localSaveData = localSaveData;
	}
}
