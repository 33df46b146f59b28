/*
 * Loads one bundled static-data table from staticdata/<fileName>.json, or from
 * staticdata/<fileName>.gzjson when no .json exists. fileName also serves as the JSON key of the
 * row array. Rows become T objects indexed by their public int id, and this happens once per
 * holder instance. findById reads an IntMap, and findAll returns a fresh copy sorted by T's
 * natural order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public abstract class AbstractHolder<T> {
    private final String fileName;
    private final Class<T> clazz;
    private boolean isLoaded = false;

    public AbstractHolder(String fileName, Class<T> clazz) {
        this.fileName = fileName;
        this.clazz = clazz;
    }

    protected final HolderMap map = new HolderMap(1000);

    @SuppressWarnings("unchecked")
    public void load() throws IOException {
        // Returns at once after a successful load; no method resets isLoaded, so the data is read
        // only once per instance.
        if (isLoaded) return;
        try {
            map.clear();

            FileHandle handle = Gdx.files.internal("staticdata/" + fileName + ".json");
            String json;
            if (handle.exists()) {
                json = handle.readString("UTF-8");
            } else {
                // Fallback: the gzip file is unpacked to bytes and decoded as UTF-8.
                handle = Gdx.files.internal("staticdata/" + fileName + ".gzjson");
                if (!handle.exists()) {
                    Logger.debug("file not found :" + handle.name());
                    throw new RuntimeException();
                }
                byte[] bytes = ZlibUtils.gzipToBytes(handle.readBytes());
                json = new String(bytes, "UTF-8");
            }

            Logger.debug("static data loading ... " + handle.name());
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(json);
            List<T> list = mapper.convertValue(
                    root.get(fileName)
                    , mapper.getTypeFactory().constructCollectionType(List.class, clazz));
            Field idField = clazz.getField("id");
            for (T model : list) {
                custom(model);
                // No duplicate check is made: a repeated id replaces the earlier row in both maps,
                // though the logged row count still counts both.
                int id = idField.getInt(model);
                map.put(id, model);
            }
            Logger.debug("  done / rows count=" + list.size());
            isLoaded = true;
        } catch (Exception e) {
            Logger.debug(e.getMessage(), e);
            // Every failure, including a missing file or a missing id field, is rethrown as
            // IOException with its cause kept; isLoaded stays false, so load can retry.
            throw new IOException(e);
        }
    }

    public Array<T> findAll() {
        Array<T> values = new Array<T>(1000);
        values.addAll(map.values().toArray());
        values.sort();
        return values;
    }

    public T findById(int id) {
        return map.findById(id);
    }

    protected void custom(T data) {
        //Override if needed
    }

    /**
     * Pairs an insertion-ordered map with an IntMap so findById can look up a primitive int
     * without boxing; put and clear keep the two in step.
     */
    protected class HolderMap extends OrderedMap<Integer, T> {

        protected final IntMap<T> idMap = new IntMap<T>(1000);

        public HolderMap(int capacity) {
            super(capacity);
        }

        @Override
        public T put(Integer key, T value) {
            idMap.put(key, value);
            return super.put(key, value);
        }

        @Override
        public void clear() {
            idMap.clear();
            super.clear();
        }

        public T findById(int id) {
            return idMap.get(id);
        }
    }

}
