package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.InternalFiles;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Fills static-data holders for rule tests through the holders' own load path, from rows the test
 * gives as JSON, and empties them again afterwards (holders are singletons shared by the JVM).
 */
public final class TestStaticData {
    private TestStaticData() {
    }

    /** Loads {"fileName": rows} through AbstractHolder.load, as staticdata/fileName.json. */
    public static void load(AbstractHolder<?> holder, String rows) throws Exception {
        final String fileName = (String) field(AbstractHolder.class, "fileName").get(holder);
        final File dir = java.nio.file.Files.createTempDirectory("staticdata").toFile();
        InternalFiles.write(dir, "staticdata/" + fileName + ".json", "{\"" + fileName + "\":" + rows + "}");
        final Files previous = Gdx.files;
        InternalFiles.install(dir);
        try {
            field(AbstractHolder.class, "isLoaded").setBoolean(holder, false);
            holder.load();
        } finally {
            Gdx.files = previous;
        }
    }

    /** Loads {"rootField": rows} through AbstractDLJsonDataHolder.load from a plain .json file. */
    public static void load(AbstractDLJsonDataHolder<?> holder, String rows) throws Exception {
        final String root = (String) field(AbstractDLJsonDataHolder.class, "rootFieldName").get(holder);
        final File dir = java.nio.file.Files.createTempDirectory("staticdata").toFile();
        InternalFiles.write(dir, root + ".json", "{\"" + root + "\":" + rows + "}");
        holder.clear();
        holder.load(new FileHandle(new File(dir, root + ".json")), null);
    }

    public static void clear(Object... holders) throws Exception {
        for (Object holder : holders) {
            if (holder instanceof AbstractHolder) {
                ((AbstractHolder<?>) holder).map.clear();
                field(AbstractHolder.class, "isLoaded").setBoolean(holder, false);
            } else {
                ((AbstractDLJsonDataHolder<?>) holder).clear();
            }
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
