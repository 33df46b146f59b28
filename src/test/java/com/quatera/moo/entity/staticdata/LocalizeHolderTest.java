/*
 * Checks that LocalizeHolder loads the file for the chosen language and fills message
 * placeholders. setUp serves a temporary folder as the internal files and gives each language file
 * only its own name under one key. The English file also holds a message with apostrophes. The
 * holder is a shared singleton, so each load replaces what the previous one read. tearDown clears
 * Gdx.files so later tests do not see this folder.
 */
package com.quatera.moo.entity.staticdata;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.InternalFiles;
import com.quatera.moo.constant.Lang;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LocalizeHolder reads localize/<lang>.json and formats its texts with MessageFormat. */
public class LocalizeHolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        File root = folder.getRoot();
        InternalFiles.install(root);
        for (String name : new String[]{"ja", "zh_tw", "th"}) {
            InternalFiles.write(root, "localize/" + name + ".json", "{\"lz_test_lang\":\"" + name + "\"}");
        }
        InternalFiles.write(root, "localize/en.json", "{\"lz_test_lang\":\"en\","
                + "\"lz_test_msg\":\"Don't forget {0}'s {1} shells\"}");
    }

    @After
    public void tearDown() {
        Gdx.files = null;
    }

    private static String langAfterLoading(Lang lang) throws IOException {
        LocalizeHolder.INSTANCE.load(lang);
        return LocalizeHolder.INSTANCE.getText("lz_test_lang");
    }

    @Test
    public void eachLanguageLoadsItsFileAndOthersLoadEnglish() throws IOException {
        assertEquals("ja", langAfterLoading(Lang.JA));
        assertEquals("zh_tw", langAfterLoading(Lang.ZH_TW));
        assertEquals("th", langAfterLoading(Lang.TH));
        assertEquals("en", langAfterLoading(Lang.EN));
        // Loading ja again after en shows that a later load fully replaces the earlier texts.
        assertEquals("ja", langAfterLoading(Lang.JA));
        // NONE has no file of its own and reads the English one.
        assertEquals("en", langAfterLoading(Lang.NONE));
    }

    @Test
    public void placeholdersAreFilledQuotesKeptAndAMissingKeyIsEmpty() throws IOException {
        LocalizeHolder.INSTANCE.load(Lang.EN);
        // The apostrophes in Don't and {0}'s survive, although plain MessageFormat treats a single
        // quote as quoting; {0} becomes Moo and {1} becomes 3.
        assertEquals("Don't forget Moo's 3 shells", LocalizeHolder.INSTANCE.getText("lz_test_msg", "Moo", 3));
        // An unknown key yields an empty string, not null or an exception.
        assertEquals("", LocalizeHolder.INSTANCE.getText("lz_test_no_such_key"));
    }
}
