/*
 * Turns a recommendation payload into a GameData (valley) or a HomeRoomData (house), depending on
 * its numeric type. The payloads are Base64 strings of zlib-compressed JSON, and some of that JSON
 * holds further JSON as string values that is parsed a second time. A RecommendGardenData is first
 * converted into a RecommendData marked as the valley type, and then takes the same path as a
 * RecommendData. The RecommendDataType constants hold the per-type extraction and code lookup. The
 * typed getters return null when the model's type does not match.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Base64Coder;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.social.model.RecommendGardenData;
import com.quatera.moo.api.social2.model.RecommendData;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.util.Set;
import java.util.zip.DataFormatException;

public class RecommendDataModel {

    /**
     * The type decides which field the constructor fills: the valley fills gameData and the house
     * fills homeRoomData, while the other field gets the default null extraction.
     */
    private final RecommendDataType type;

    final GameData gameData;
    final HomeRoomData homeRoomData;

    /**
     * The garden form is always treated as valley data.
     */
    public RecommendDataModel(final RecommendGardenData data) throws IOException, DataFormatException {
        this(convertToRecommendData(data));
    }

    private static RecommendData convertToRecommendData(final RecommendGardenData data) throws IOException, DataFormatException {
        // The user field is decoded from Base64, inflated, then read as a JSON tree; ClientID is
        // required, while BGColor is copied only when it is an int.
        JsonNode userNode = new ObjectMapper().readTree(ZlibUtils.inflate(Base64Coder.decode(data.user)));

        RecommendData rd = new RecommendData();
        rd.type = RecommendDataType.MOOMIN_VALLEY.typeId;

        final JsonNode bgcolor = userNode.get("BGColor");
        if (bgcolor != null && bgcolor.isInt()) {
            rd.bgcolor = bgcolor.asInt();
        }

        rd.clientId = userNode.get("ClientID").asText();
        rd.userData = data.userData;
        // homeData is left null because the valley type never reads it.
        rd.homeData = null;

        return rd;
    }

    public RecommendDataModel(RecommendData data) throws IOException, DataFormatException {
        // A type id with no matching constant throws IllegalArgumentException before any
        // extraction happens.
        this.type = RecommendDataType.valueOf(data.type);
        // Both extractors run for every type. Constants that don't override one get null from the
        // base method, while NYORO_ISLAND throws UnsupportedOperationException from both.
        this.gameData = type.extractGameData(data);
        this.homeRoomData = type.extractRoomData(data);
    }

    private enum RecommendDataType {

        MOOMIN_VALLEY(1) {
            @Override
            String getCode(RecommendDataModel model) {
                // For valley data the code is the clientId, which extractGameData copied into
                // coreData.code.
                return model.gameData.coreData.code;
            }

            @Override
            GameData extractGameData(RecommendData data) throws IOException, DataFormatException {
                ObjectMapper om = new ObjectMapper();
                // userData is decoded the same way as the user field: Base64, then zlib inflate,
                // then a JSON tree.
                final JsonNode saveData = om.readTree(ZlibUtils.inflate(Base64Coder.decode(data.userData)));

                final CoreData coreData = new CoreData();
                coreData.code = data.clientId;
                coreData.bgcolor = data.bgcolor;

                // An empty RawExpansion text selects the old layout, which reads Expansion,
                // SaveData and Tiles; otherwise RawExpansion, RawSaveData and RawTiles are read.
                final boolean parseOldFormat = isOldRecommendValleyApiDataFormat(saveData, om);

                setupExpansions(saveData, om, coreData, parseOldFormat);

                UserData userData = extractUserData(saveData, om, parseOldFormat);

                TileData[][] tiles = extractTiles(saveData, om, parseOldFormat);

                final GameData gameData = new GameData(coreData, userData, tiles, new SessionData(), new LocalSaveData());
                return gameData;
            }

            private boolean isOldRecommendValleyApiDataFormat(JsonNode saveData, ObjectMapper om) {
                String rawExpansion = saveData.get("RawExpansion").asText();
                return rawExpansion == null || rawExpansion.length() == 0;
            }

            private void setupExpansions(JsonNode saveData,
                                         ObjectMapper om, CoreData coreData, boolean parseOldFormat) throws JsonParseException, JsonMappingException, IOException {
                if(parseOldFormat) {
                    // Old layout: the Expansion string is a JSON array, and each element is added
                    // as an int, so "[3,3,5]" adds 3, 3 and 5. The new layout reads into a Set
                    // first, so the same text adds only 3 and 5.
                    for (JsonNode expansionNode : om.readTree(saveData.get("Expansion").asText())) {
                        coreData.expansion.add(expansionNode.asInt());
                    }
                } else {
                    for (Integer integer : om.<Set<Integer>>readValue(saveData.get("RawExpansion").asText(), new TypeReference<Set<Integer>>() {})) {
                        coreData.expansion.add(integer);
                    }
                }
            }

            private UserData extractUserData(
                    JsonNode saveData, ObjectMapper om, boolean parseOldFormat)
                            throws JsonParseException, JsonMappingException, IOException {
                if(parseOldFormat) {
                    // SaveData and RawSaveData hold JSON as a string, so the text is mapped to
                    // UserData in a second parse.
                    return om.readValue(saveData.get("SaveData").asText(), UserData.class);
                } else {
                    return om.readValue(saveData.get("RawSaveData").asText(), UserData.class);
                }
            }

            private TileData[][] extractTiles(JsonNode saveData,
                    ObjectMapper om, boolean parseOldFormat)
                            throws JsonParseException, JsonMappingException, IOException {
                if(parseOldFormat) {
                    // The tile grid is stored as JSON text and is read into a two-dimensional
                    // TileData array.
                    return om.readValue(saveData.get("Tiles").asText(), new TypeReference<TileData[][]>() {});
                } else {
                    return om.readValue(saveData.get("RawTiles").asText(), new TypeReference<TileData[][]>() {});
                }
            }

        },

        MOOMIN_HOUSE(2) {
            @Override
            HomeRoomData extractRoomData(RecommendData data) throws IOException, DataFormatException {
                ObjectMapper om = new ObjectMapper();

                // homeData is decoded like the other payloads; its RawHomeData string is then
                // parsed into HomeData.
                final JsonNode saveData = om.readTree(ZlibUtils.inflate(Base64Coder.decode(data.homeData)));
                final HomeData homeData = om.readValue(saveData.get("RawHomeData").asText(), HomeData.class);
                // Only the room that homeData.rooms.get(1) returns is kept.
                final HomeRoomData result = homeData.rooms.get(1);
                return result;
            }

            @Override
            String getCode(RecommendDataModel model) {
                // House data has no gameData, so this constant returns a fixed string instead of
                // reading coreData.
                return "DUMMY";
            }

        },

        NYORO_ISLAND(3) {
            @Override
            String getCode(RecommendDataModel model) {
                return model.gameData.coreData.code;
            }

            @Override
            GameData extractGameData(RecommendData data) {
                throw new UnsupportedOperationException();
            }

            @Override
            HomeRoomData extractRoomData(RecommendData data) {
                throw new UnsupportedOperationException();
            }
        };


        /**
         * The id is matched against RecommendData.type by valueOf.
         */
        final int typeId;

        RecommendDataType(int value) {
            this.typeId = value;
        }

        /**
         * This is a linear scan over all constants; the first constant whose typeId equals value
         * is returned.
         */
        static RecommendDataType valueOf(int value) {
            for (RecommendDataType type : values()) {
                if(type.typeId == value) return type;
            }
            throw new IllegalArgumentException("Unknown typeId of RecommendData");
        }

        /**
         * Both base extractors return null, so a constant that does not override one leaves that
         * field empty.
         */
        GameData extractGameData(RecommendData data) throws IOException, DataFormatException {
            return null;
        }

        HomeRoomData extractRoomData(RecommendData data) throws IOException, DataFormatException {
            return null;
        }

        abstract String getCode(RecommendDataModel model);
    }

    public boolean isMoominValleyData() {
        return type == RecommendDataType.MOOMIN_VALLEY;
    }

    public boolean isMoominHouseData() {
        return type == RecommendDataType.MOOMIN_HOUSE;
    }

    public boolean isNyoroIslandData() {
        return type == RecommendDataType.NYORO_ISLAND;
    }

    /**
     * Each getter checks the stored type first and returns null when the type differs.
     */
    public GameData getMoominValleyData() {
        if(!isMoominValleyData()) return null;
        return this.gameData;
    }

    public HomeRoomData getMoominHouseData() {
        if(!isMoominHouseData()) return null;
        return this.homeRoomData;
    }

    public GameData getNyoroIslandData() {
        if(!isNyoroIslandData()) return null;
        return this.gameData;
    }
    /**
     * The code lookup is delegated to the type constant.
     */
    public String getCode() {
        return type.getCode(this);
    }
}
