/*
 * Checks SaveDataManager.isValidSaveDataVersion against pairs of save and client version strings.
 * Each pair gets a fresh GameData, so only the save's stamp differs between cases.
 */
package com.quatera.moo.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;

import org.junit.Test;

/** The game refuses (force update) save data written by a newer app version. */
public class SaveDataVersionTest {
    private final SaveDataManager manager = new SaveDataManager();

    /**
     * When saveVersion is null, save_version keeps whatever a new UserData starts with, so that
     * case tests an unstamped save.
     */
    private boolean valid(String saveVersion, String clientVersion) {
        GameData gameData = new GameData(new CoreData(), new UserData(), new TileData[1][1], new SessionData(),
                new LocalSaveData());
        if (saveVersion != null) {
            gameData.userData.save_version = saveVersion;
        }
        return manager.isValidSaveDataVersion(gameData, clientVersion);
    }

    @Test
    public void saveNotNewerThanTheClientIsValid() {
        assertTrue(valid("1.5.0", "1.5.0"));
        assertTrue(valid("1.4.9", "1.5.0"));
        assertTrue(valid("1.10.0", "2.0.0"));
        // Data with no version stamp reads as 0.0.0.
        assertTrue(valid(null, "1.0.0"));
        assertTrue(valid("1.5.0-beta", "1.5.0"));

        assertFalse(valid("1.5.1", "1.5.0"));
        // Compared as text, 1.10.0 would sort before 1.9.0. This rejection shows the parts are
        // compared as numbers, 10 against 9.
        assertFalse(valid("1.10.0", "1.9.0"));
        // A beta save passes a release client, but a release save is refused by the beta client of
        // the same number. So a suffix ranks a version below its release.
        assertFalse(valid("1.5.0", "1.5.0-beta"));
        // An empty stamp, unlike a missing one, is refused.
        assertFalse(valid("", "1.5.0"));
    }
}
