/*
 * Builds one tab button of the collection screen and defines, per tab kind, the data that tab
 * needs. CollectionTab.init stacks a shadowed base plate, a per-kind icon and a localized title
 * inside the inherited imageGroup, taking scale, offsets and text key from its Type. Clicking
 * hands the Type to CollectionScene.switchComponent. Type supplies each kind's icon, reward text,
 * star colour and maximum star count, while current star counts come from CollectionManager keyed
 * by index. The TextObject created in init is kept so that dispose can release it.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.CollectionModel;
import com.quatera.moo.scene.collection.CollectionScene;

public class CollectionTab extends CommonButton {
    /**
     * Holds the Disposable text objects created in init so that dispose can release them.
     */
    private final Array<Disposable> disposeItem = new Array<>();
    private final Type type;
    private final CollectionScene scene;

    public CollectionTab(RootStage rootStage, Type type, CollectionScene scene) {
        super(rootStage);
        this.type = type;
        this.scene = scene;
        this.se = "se/select.wav";
    }

    @Override
    public void init() {
        super.init();

        // The whole button is enlarged 1.2 times on both axes. image, shadow and the base plate
        // below divide only their X scale by 1.2, so they keep their width and grow only
        // vertically; the title divides both axes and the icon neither. Example: a child at scale
        // 1 gets scaleX 1/1.2 ≈ 0.833, which nets 1.0 wide and 1.2 tall. This must run after
        // super.init, because image and shadow have to exist by then.
        setScale(getScaleX() * 1.2f);
        image.setScaleX(image.getScaleX() / 1.2f);
        shadow.setScaleX(shadow.getScaleX() / 1.2f);

        // タブボタン
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base3")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the plate so the plate renders over it. Every
                    // atlas-based tab icon below reuses the same shadow arguments.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(baseImage);
            baseImage.setScaleX(baseImage.getScaleX() / 1.2f);
            PositionUtil.setCenter(baseImage, 0f, 0f);
        }

        // アイコン
        {
            // The icon's image, scale and bottom-left offset all come from the Type. Its scale
            // gets no 1.2 correction, so the icon also picks up the button's full enlargement on
            // both axes.
            Actor icon = type.getIconImage(rootStage);
            icon.setScale(type.getScale());
            imageGroup.addActor(icon);
            PositionUtil.setAnchor(icon, Align.bottomLeft, type.getOffsetX(), type.getOffsetY());
        }

        // TEXT文字
        {
            // TextObject is Disposable, so the title is registered in disposeItem for release in
            // dispose.
            TextObject title = new TextObject(rootStage, 256, 64);
            title.setFont(1);
            disposeItem.add(title);
            // タイトル表記
            title.setText(LocalizeHolder.INSTANCE.getText(type.getLocalizeKey()), 31, 0, Color.BLACK, 150);
            imageGroup.addActor(title);
            // This sets both axes to the title's scale divided by 1.2, which cancels the button's
            // enlargement so the text keeps its own proportions.
            title.setScale(title.getScaleX() / 1.2f);
            PositionUtil.setAnchor(title, Align.center, 25f, 0f);

            // タイ語では DECO と HOME のタイトル位置をずらす
            if (rootStage.gameData.sessionData.lang == Lang.TH && (type == CollectionTab.Type.DECO || type == CollectionTab.Type.HOME)) {
                title.moveBy(15, 0);
            }
        }
    }

    @Override
    public void dispose() {
        // Releases only what init registered. If init never ran, the array is empty and nothing
        // happens.
        for (Disposable d : disposeItem) {
            d.dispose();
        }
    }

    @Override
    public void onClick() {
        scene.switchComponent(type);
    }

    /**
     * Each constant overrides the abstract methods with its own icon, reward text key, star colour
     * and maximum. index identifies the tab to CollectionManager and CollectionDataHolder. orders
     * is a separate position value, read by getOrders and findByOrders.
     */
    public enum Type {
        CHARA(0, 1.f, -50.0f, -20.0f, "pt_character", 0) {
            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("7-6-1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public float getScale() {
                // Replaces the constructor scale of 1, so the character icon uses the shared
                // character image scale.
                return CharaImage.BASE_SCALE;
            }

            @Override
            public String getRewardText(String title) {
                return LocalizeHolder.INSTANCE.getText("in_text4", title);
            }

            @Override
            public int getMaxStar(CollectionModel collectionModel) {
                // One star per character model, so the maximum follows the size of charaModels.
                return collectionModel.charaModels.size;
            }

            @Override
            public Star getStar(RootStage rootStage) {
                return Star.largeYellow(rootStage);
            }
        },
        /**
         * The icon scale is divided by TextureAtlasConstants.SCALE, so it shrinks as that constant
         * grows. ROULETTE and HOME use the same pattern.
         */
        DECO(1, 5.25f / TextureAtlasConstants.SCALE, 8.0f, -15.0f, "pt_deco_n", 1) {
            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("10008-1-2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String title) {
                return LocalizeHolder.INSTANCE.getText("in_text5", title);
            }

            @Override
            public int getMaxStar(CollectionModel collectionModel) {
                return collectionModel.decoModels.size;
            }

            @Override
            public Star getStar(RootStage rootStage) {
                return Star.largeBlue(rootStage);
            }
        },
        ROULETTE(2, 2.1000001f / TextureAtlasConstants.SCALE, 8.0f, 0f, "pt_deco_r", 2) {
            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("2003")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String title) {
                return LocalizeHolder.INSTANCE.getText("in_text10", title);
            }

            @Override
            public int getMaxStar(CollectionModel collectionModel) {
                // Read from static collection data using ROULETTE's own index, 2, rather than from
                // the model.
                return CollectionDataHolder.INSTANCE.findMaxStarByTabId(Type.ROULETTE.index);
            }

            @Override
            public Star getStar(RootStage rootStage) {
                return Star.largeRed(rootStage);
            }
        },
        AWARD(3, 1f, 28f, 15f, "pt_award", 4) {
            @Override
            Actor getIconImage(RootStage rootStage) {
                // The AWARD icon is a large green Star, the same kind that getStar returns,
                // instead of an atlas image.
                return Star.largeGreen(rootStage);
            }

            @Override
            public String getRewardText(String title) {
                return LocalizeHolder.INSTANCE.getText("in_text6", title);
            }

            @Override
            public int getMaxStar(CollectionModel collectionModel) {
                // Three stars per award: ten award models give a maximum of 30.
                return collectionModel.awardModels.size * 3;
            }

            @Override
            public Star getStar(RootStage rootStage) {
                return Star.largeGreen(rootStage);
            }

            @Override
            public int getOrders(GameData gameData) {
                // Below the room_unlock_lv setting, AWARD reports position 3; otherwise it reports
                // its stored 4. HOME's stored value is 3. Example: with room_unlock_lv 10, a level
                // 9 player gets 3 and a level 10 player gets 4.
                return gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().room_unlock_lv ? 3 : 4;
            }
        },
        HOME(4, 4.9f / TextureAtlasConstants.SCALE, 0f, 3f, "pt_deco_h", 3) {
            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("h300103")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String title) {
                return LocalizeHolder.INSTANCE.getText("in_text11", title);
            }

            @Override
            public int getMaxStar(CollectionModel collectionModel) {
                // Counted through HomeDataManager from the model's game data instead of from a
                // model list.
                return HomeDataManager.getMaxHomeCount(collectionModel.gameData);
            }

            @Override
            public Star getStar(RootStage rootStage) {
                return Star.largePink(rootStage);
            }
        };

        public final int index;
        private final float scale;
        private final float offsetX;
        private final float offsetY;
        private final String localizeKey;
        private int orders;

        Type(int index, float scale, float offsetX, float offsetY, String localizeKey, int orders) {
            this.index = index;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.localizeKey = localizeKey;
            this.orders = orders;
        }

        /**
         * Current stars come from CollectionManager keyed by index, not from the constant itself.
         * getStarDisplayCount uses the same key for its display variant.
         */
        public int getStarCount(GameData gameData) {
            return CollectionManager.getStar(gameData, this.index);
        }

        public int getStarDisplayCount(GameData gameData) {
            return CollectionManager.getStarDisplay(gameData, this.index);
        }

        abstract Actor getIconImage(RootStage rootStage);

        public abstract int getMaxStar(CollectionModel collectionModel);

        public abstract String getRewardText(String title);

        public abstract Star getStar(RootStage rootStage);

        public float getScale() {
            return scale;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public String getLocalizeKey() {
            return localizeKey;
        }

        public int getOrders(GameData data) {
            return orders;
        }

        /**
         * Scans values() in declaration order and compares the field set in the constructor, not
         * getOrders. AWARD's level-based override therefore has no effect here, and
         * findByOrders(3) returns HOME. Returns null when no constant matches, so callers have to
         * handle that case.
         */
        public static Type findByOrders(int orders) {
            for (Type type : Type.values()) {
                if (type.orders == orders) {
                    return type;
                }
            }
            return null;
        }

    }
}
