/*
 * Checks the local save file that SaveDataManager writes and reads once the game has started. Each
 * test saves known values, so the main file and its .bk backup exist with identical bytes
 * encrypted by AES-CFB without padding under LOCAL_SAVE_KEY. A fresh manager must read the values
 * back. If the main file is unreadable, the backup is used and copied over the main file. If both
 * are unusable, default data is returned and written to both files.
 */
package com.quatera.moo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.CryptoUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local save file as the started game writes and reads it through SaveDataManager. */
@RunWith(RobolectricTestRunner.class)
public class LocalSaveDataTest {
    /**
     * Started game whose gameData is saved; main and backup are the two files under local storage.
     */
    private RootStage stage;
    private FileHandle main;
    private FileHandle backup;

    @Before
    public void startGame() throws Exception {
        GameStart.Host host = new GameStart.Host();
        host.frame();
        stage = host.stage();
        main = Gdx.files.local("save/savedata.dat");
        backup = Gdx.files.local("save/savedata.dat.bk");
    }

    /** Saves the game's data with a known uuid/code/language and returns it. */
    private LocalSaveData saveKnownData() {
        GameData gameData = stage.gameData;
        gameData.localSaveData.uuid = "uuid-123";
        gameData.localSaveData.code = "code-456";
        gameData.localSaveData.language = Lang.TH;
        gameData.localSaveData.deco_size_search_value = 3;
        // saveLocalData reports success as a boolean, which must be true here.
        assertTrue(stage.saveDataManager.saveLocalData(gameData));
        return gameData.localSaveData;
    }

    @Test
    public void savedDataIsEncryptedWithItsBackupAndANewManagerReadsItBack() throws Exception {
        saveKnownData();

        byte[] stored = main.readBytes();
        assertArrayEquals(stored, backup.readBytes());
        // The plain uuid must not appear in the stored bytes.
        assertFalse(new String(stored, StandardCharsets.UTF_8).contains("uuid-123"));
        String json = new String(CryptoUtil.decryptByAesCfbNoPadding(stored, Constants.LOCAL_SAVE_KEY),
                StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"uuid\":\"uuid-123\""));

        // A new manager shares no state with the stage's, so the values can only come from the
        // file.
        LocalSaveData read = new SaveDataManager().getLocalSaveData();
        assertEquals("uuid-123", read.uuid);
        assertEquals("code-456", read.code);
        assertEquals(Lang.TH, read.language);
        assertEquals(3, read.deco_size_search_value);
    }

    @Test
    public void corruptMainFileFallsBackToTheBackupAndIsRewritten() throws Exception {
        saveKnownData();
        byte[] good = backup.readBytes();
        // Six plain bytes replace the main file's content, which can no longer be decoded.
        main.writeBytes("broken".getBytes(StandardCharsets.UTF_8), false);

        LocalSaveData read = new SaveDataManager().getLocalSaveData();
        assertEquals("uuid-123", read.uuid);
        assertEquals("code-456", read.code);
        // The main file is rewritten with exactly the backup's bytes.
        assertArrayEquals(good, main.readBytes());
    }

    @Test
    public void unreadableMainAndBackupGiveFreshDataThatIsSaved() throws Exception {
        saveKnownData();
        main.writeBytes("broken".getBytes(StandardCharsets.UTF_8), false);
        // With the backup gone too, no source of the saved values is left.
        backup.delete();

        LocalSaveData fresh = new SaveDataManager().getLocalSaveData();
        assertNull(fresh.uuid);
        assertNull(fresh.code);
        assertEquals(Lang.NONE, fresh.language);

        // The fresh data replaced both files, so the next start reads it without falling back.
        assertArrayEquals(main.readBytes(), backup.readBytes());
        assertNull(new SaveDataManager().getLocalSaveData().uuid);
    }
}
