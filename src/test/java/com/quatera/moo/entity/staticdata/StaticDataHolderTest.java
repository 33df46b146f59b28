/*
 * Checks how AbstractHolder and AbstractDLJsonDataHolder read Shell rows from files written into a
 * temporary folder that serves as the internal file root. AbstractHolder reads
 * staticdata/<name>.json, or the gzjson file when there is no json, takes the array under a key
 * equal to the name, and finds rows by id. AbstractDLJsonDataHolder reads a given path, uses the
 * lower-cased class name as its key, and refuses repeated ids. A missing file or key surfaces as
 * IOException.
 */
package com.quatera.moo.entity.staticdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.InternalFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How the static data holders read their rows from the assets folder. */
public class StaticDataHolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File root;

    @Before
    public void setUp() {
        root = folder.getRoot();
        InternalFiles.install(root);
    }

    @After
    public void tearDown() {
        Gdx.files = null;
    }

    /**
     * An empty anonymous subclass is enough to get a holder of Shell rows for the given file name.
     */
    private static AbstractHolder<Shell> shellHolder(String fileName) {
        return new AbstractHolder<Shell>(fileName, Shell.class) {
        };
    }

    /**
     * The try block closes the gzip stream before the bytes are taken, which flushes and finishes
     * the compressed data; passing false to writeBytes overwrites rather than appends.
     */
    private void writeGzip(String path, String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        new FileHandle(new File(root, path)).writeBytes(bytes.toByteArray(), false);
    }

    @Test
    public void rowsUnderTheFileNameKeyAreFoundByIdAndARepeatedIdKeepsTheLaterRow() throws IOException {
        // The extra column and the rows under the other key must not disturb loading; the id 2 row
        // appears twice.
        InternalFiles.write(root, "staticdata/shell.json", "{\"shell\":["
                + "{\"id\":2,\"price\":20},{\"id\":1,\"price\":10,\"extra_column\":1},{\"id\":2,\"price\":30}],"
                + "\"other\":[{\"id\":9,\"price\":90}]}");
        AbstractHolder<Shell> holder = shellHolder("shell");
        holder.load();

        assertEquals(10, holder.findById(1).price);
        // The later row for id 2 replaces the earlier one, so the price is 30 and not 20.
        assertEquals(30, holder.findById(2).price);
        // Only the array under the file's own key is read, so id 9 is never loaded.
        assertNull(holder.findById(9));
        Array<Shell> all = holder.findAll();
        // findAll holds one row per id, with id 1 before id 2 here even though the file lists id 2
        // first.
        assertEquals(2, all.size);
        assertEquals(1, all.get(0).id);
        assertEquals(2, all.get(1).id);
    }

    @Test
    public void gzjsonIsReadWhenThereIsNoJsonAndJsonWinsWhenBothExist() throws IOException {
        writeGzip("staticdata/packed.gzjson", "{\"packed\":[{\"id\":5,\"price\":50}]}");
        AbstractHolder<Shell> packed = shellHolder("packed");
        packed.load();
        assertEquals(50, packed.findById(5).price);

        writeGzip("staticdata/both.gzjson", "{\"both\":[{\"id\":1,\"price\":1}]}");
        InternalFiles.write(root, "staticdata/both.json", "{\"both\":[{\"id\":1,\"price\":2}]}");
        AbstractHolder<Shell> both = shellHolder("both");
        both.load();
        // With both files present, the json price of 2 is read and the gzjson price of 1 is not.
        assertEquals(2, both.findById(1).price);
    }

    @Test
    public void missingFileOrMissingRootKeyEndsInIOException() {
        try {
            // Neither absent.json nor absent.gzjson exists.
            shellHolder("absent").load();
            fail("missing file loaded");
        } catch (IOException expected) {
        }
        // The file is named wrongkey, but its array sits under the key shell, so the expected root
        // key is missing.
        InternalFiles.write(root, "staticdata/wrongkey.json", "{\"shell\":[{\"id\":1}]}");
        try {
            shellHolder("wrongkey").load();
            fail("file without its root key loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void downloadedDataRejectsARepeatedIdAndLoadsAgainOnlyAfterClear() throws IOException {
        InternalFiles.write(root, "dl/repeated.json", "{\"shell\":[{\"id\":1,\"price\":1},{\"id\":1,\"price\":2}]}");
        InternalFiles.write(root, "dl/first.json", "{\"shell\":[{\"id\":1,\"price\":10}]}");
        InternalFiles.write(root, "dl/second.json", "{\"shell\":[{\"id\":1,\"price\":20}]}");
        InternalFiles.write(root, "dl/other.txt", "{\"shell\":[{\"id\":1,\"price\":30}]}");
        // The root key is the lower-cased class name.
        AbstractDLJsonDataHolder<Shell> holder = new AbstractDLJsonDataHolder<>(Shell.class);

        try {
            // Unlike AbstractHolder, this holder throws on a repeated id instead of keeping the
            // later row.
            holder.load("dl/repeated.json");
            fail("repeated id loaded");
        } catch (IOException expected) {
        }
        try {
            // A path that does not end in .json is refused even though its content is valid.
            holder.load("dl/other.txt");
            fail("unsupported extension loaded");
        } catch (IOException expected) {
        }

        holder.load("dl/first.json");
        // Loading a second file that holds an id already loaded raises no error and keeps the
        // first row, so the price stays 10.
        holder.load("dl/second.json");
        assertEquals(10, holder.findById(1).price);
        // clear empties the holder, so the next load of the same id takes the new price of 20.
        holder.clear();
        holder.load("dl/second.json");
        assertEquals(20, holder.findById(1).price);
    }
}
