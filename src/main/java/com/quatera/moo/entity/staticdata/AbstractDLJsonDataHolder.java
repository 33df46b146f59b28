/*
 * Loads one table of static records from a downloaded file, either encrypted gzip (.gzjson.dat2)
 * or plain .json, and turns the array under rootFieldName into T objects indexed by each object's
 * public int field id. load does the work once, and later calls return at once until clear resets
 * the flag. Both load and clear are synchronized, so concurrent loads do not interleave. findById
 * reads the IntMap inside HolderMap, while findAll copies the values and sorts them by T's natural
 * order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.loaders.CryptoFileHandle2;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 暗号化・圧縮されたダウンロード静的データ（またはjson）向けの実装
 */
public class AbstractDLJsonDataHolder<T> {
    //暗号化・圧縮されたファイルの拡張子
    public static final String DLJSON_SUFFIX = ".gzjson.dat2";
    private final Class<T> clazz;
    /**
     * JSON key under the root that holds the row array; the one-argument constructor uses the
     * lowercased simple class name, e.g. Adventure2 becomes "adventure2".
     */
    private final String rootFieldName;
    private boolean isLoaded = false;

    public AbstractDLJsonDataHolder(Class<T> clazz, String rootFieldName) {
        this.clazz = clazz;
        this.rootFieldName = rootFieldName;
    }

    public AbstractDLJsonDataHolder(Class<T> clazz) {
        this.clazz = clazz;
        this.rootFieldName = clazz.getSimpleName().toLowerCase();
    }

    protected final HolderMap map = new HolderMap(1000);

    /**
     * Passes no AssetInfo, so only a path ending in .json can be loaded this way.
     */
    @SuppressWarnings("unchecked")
    public final void load(String path) throws IOException {
        FileHandle handle = Gdx.files.internal(path);
        load(handle, null);
    }

    /**
     * @param assetInfo : 暗号化などでオリジナルファイル解凍が発生する場合は指定必須
     */
    @SuppressWarnings("unchecked")
    public synchronized void load(FileHandle handle, AssetInfo assetInfo) throws IOException {
        // If already loaded, return without re-reading; call clear first to force a reload.
        if (isLoaded) return;
        try {
            map.clear();

            if (!handle.exists()) {
                Logger.debug("file not found :" + handle.name());
                throw new RuntimeException();
            }

            String json;
            try {
                json = getJsonFormatString(handle, assetInfo);
            } catch (Throwable t) {
                Logger.debug("could not read :" + handle.name());
                throw t;
            }

            Logger.debug("dynamic static data loading ... " + handle.name());
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(json);
            // If the root has no rootFieldName key, convertValue yields null and the loop below
            // throws, which surfaces as IOException.
            List<T> list = mapper.convertValue(
                    root.get(rootFieldName)
                    , mapper.getTypeFactory().constructCollectionType(List.class, clazz));
            // T must have a public field named id that getInt can read, or the lookup fails and
            // load throws IOException.
            Field idField = clazz.getField("id");
            for (T model : list) {
                custom(model);
                Integer id = idField.getInt(model);
                // A repeated id aborts the whole load. Rows already put stay in the map, but
                // isLoaded remains false, so the next load clears them and retries.
                if (map.containsKey(id)) {
                    throw new IllegalArgumentException("json内に同IDが存在するのを検知");
                }
                map.put(id, model);
            }
            Logger.debug("  done / rows count=" + list.size());
            isLoaded = true;
        } catch (Exception e) {
            Logger.debug(e.getMessage(), e);
            throw new IOException(e);
        }
    }

    /**
     * Picks the reader by file name. A .gzjson.dat2 file is decrypted with the AssetInfo key and
     * iv bytes, gunzipped and decoded as UTF-8; a .json file is read as UTF-8; any other name
     * throws.
     */
    private static String getJsonFormatString(final FileHandle handle, final AssetInfo assetInfo) throws IOException {
        //基本はこっち
        if (handle.name().endsWith(DLJSON_SUFFIX)) {
            final byte[] secretBytes = assetInfo.secretKey.getBytes(Charset.defaultCharset());
            final byte[] ivBytes = assetInfo.iv.getBytes(Charset.defaultCharset());
            //暗号化された中身読み出して解凍してJSON文字列化
            final byte[] bytes = ZlibUtils.gzipToBytes(new CryptoFileHandle2(handle, secretBytes, ivBytes).readBytes());
            return new String(bytes, "UTF-8");
        } else  if(handle.extension().equals("json")){
            return handle.readString("UTF-8");
        } else {
            throw new UnsupportedEncodingException("unsupported extension : "+handle);
        }

    }

    /**
     * Builds a new array on each call and sorts it, so T must be Comparable or the sort fails.
     */
    public Array<T> findAll() {
        Array<T> values = new Array<T>(1000);
        values.addAll(map.values().toArray());
        values.sort();
        return values;
    }

    public T findById(int id) {
        return map.findById(id);
    }

    public synchronized void clear() {
        isLoaded = false;
        map.clear();
    }

    protected void custom(T data) {
        //Override if needed
    }

    /**
     * Keeps two views of the same rows: the OrderedMap in insertion order for values, and an
     * IntMap for lookups by primitive int. put and clear update both.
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
