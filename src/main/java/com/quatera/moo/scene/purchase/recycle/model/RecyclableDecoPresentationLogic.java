/*
 * Maps each recyclable category to how the recycle screen presents it: the tab icon, the image for
 * one decoration, the text shown when nothing is recyclable, and the category to switch to next.
 * The public static methods resolve a category to FARM_DECO or HOME_DECO through getLogicOf, then
 * delegate to the abstract methods each constant overrides. Each constant's next() names the other
 * category, so repeated switching alternates between FARM and HOME.
 */
package com.quatera.moo.scene.purchase.recycle.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType.RecyclableDecoTypeCategory;

public enum RecyclableDecoPresentationLogic {
    FARM_DECO {
        @Override
        RecyclableDecoTypeCategory next() {
            return RecyclableDecoTypeCategory.HOME;
        }

        // Builds a two-layer icon from the home_ui atlas, which must already be loaded because
        // AssetManager.get fails for unloaded assets. Both images are scaled by 1.45. The group is
        // sized to the scaled base, so layout reserves the base's full area. The icon is placed
        // with PositionUtil.setCenter at offset (0, 3).
        @Override
        Actor createIconImage(AssetManager assetManager) {
            Group group = new Group();

            TextureAtlas atlas = assetManager.get("image/home_ui.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(atlas.findRegion("home_common_icon_base1"));
            AtlasImage iconImage =
                    new AtlasImage(atlas.findRegion("home_button_in"));
            baseImage.setScale(1.45f);
            iconImage.setScale(1.45f);
            group.addActor(baseImage);
            group.addActor(iconImage);
            group.setSize(baseImage.getWidth() * baseImage.getScaleX(),
                    baseImage.getHeight() * baseImage.getScaleY());
            PositionUtil.setCenter(baseImage, 0, 0);
            PositionUtil.setCenter(iconImage, 0, 3);

            return group;
        }

        // Wraps the deco in a group whose setColor also recolours the child, because a Group's own
        // setColor leaves its children's colours unchanged. This lets callers tint or fade the
        // whole tile through the group. The group takes the deco's unscaled size, and the deco is
        // anchored at its bottom.
        @Override
        Actor createDecoImage(RecyclableDecoModel decoModel, AssetManager assetManager) {
            final DecoImage deco = DecoImage.create(assetManager, decoModel.id);
            Group group = new Group() {
                @Override
                public void setColor(Color color) {
                    super.setColor(color);
                    deco.setColor(color);
                }
            };
            group.setSize(deco.getWidth(), deco.getHeight());
            group.addActor(deco);
            PositionUtil.setAnchor(deco,
                    Align.bottom,
                    0, 0);

            return group;
        }

        @Override
        String getNoRecyclableText() {
            return LocalizeHolder.INSTANCE.getText("recycle_text6");
        }
    },
    HOME_DECO {
        @Override
        RecyclableDecoTypeCategory next() {
            return RecyclableDecoTypeCategory.FARM;
        }

        // Follows the farm icon's layout but reads from the common atlas. The icon uses a 1.4
        // scale and sits at offset (0, 6).
        @Override
        Actor createIconImage(AssetManager assetManager) {
            Group group = new Group();

            TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(atlas.findRegion("home_common_icon_base2"));
            AtlasImage iconImage =
                    new AtlasImage(atlas.findRegion("home_button_out"));
            baseImage.setScale(1.45f);
            iconImage.setScale(1.4f);

            group.addActor(baseImage);
            group.addActor(iconImage);
            group.setSize(baseImage.getWidth() * baseImage.getScaleX(),
                    baseImage.getHeight() * baseImage.getScaleY());
            PositionUtil.setCenter(baseImage, 0, 0);
            PositionUtil.setCenter(iconImage, 0, 6);

            return group;
        }

        // The group is sized from the deco's scaled dimensions, not its raw size. Colour
        // forwarding and bottom anchoring work as in the farm version.
        @Override
        Actor createDecoImage(RecyclableDecoModel decoModel, AssetManager assetManager) {
            final Actor deco = createSimpleDecoImage(decoModel, assetManager);
            Group group = new Group() {
                @Override
                public void setColor(Color color) {
                    super.setColor(color);
                    deco.setColor(color);
                }
            };
            group.setSize(deco.getWidth() * deco.getScaleX(), deco.getHeight() * deco.getScaleY());
            group.addActor(deco);
            PositionUtil.setAnchor(deco,
                    Align.bottom,
                    0, 0);

            return group;
        }

        // Chooses the image class from the model's concrete type. Any type other than HOME_DECO or
        // HOME_BG, such as LIMIT, throws IllegalArgumentException, so only home-category models
        // may reach this method.
        private Actor createSimpleDecoImage(RecyclableDecoModel decoModel,
                AssetManager assetManager) {
            final Actor deco;
            if (decoModel.type == RecyclableDecoType.HOME_DECO) {
                deco = HomeDecoImage.createHomeDecoImage(assetManager, decoModel.id);
            } else if (decoModel.type == RecyclableDecoType.HOME_BG) {
                deco = HomeBgDecoImage.createHomeDecoImage(assetManager, decoModel.id);
            } else {
                throw new IllegalArgumentException("unknown type");
            }
            return deco;
        }

        @Override
        String getNoRecyclableText() {
            return LocalizeHolder.INSTANCE.getText("recycle_text7");
        }
    };

    /**
     * Both category constants map to a logic here, so only a null category gets null. The static
     * helpers below therefore need a non-null category.
     */
    private static RecyclableDecoPresentationLogic getLogicOf(RecyclableDecoTypeCategory category) {
        if (RecyclableDecoTypeCategory.FARM == category) {
            return FARM_DECO;
        } else if (RecyclableDecoTypeCategory.HOME == category) {
            return HOME_DECO;
        }
        return null;
    }

    /**
     * Dispatches by the model's category. LIMIT models go to FARM_DECO, while HOME_DECO and
     * HOME_BG models go to HOME_DECO.
     */
    public static Actor createDecoImageOf(RecyclableDecoModel deco, AssetManager assetManager) {
        return getLogicOf(deco.type.category).createDecoImage(deco, assetManager);
    }

    public static Actor getIconImageOf(RecyclableDecoTypeCategory category, AssetManager assetManager) {
        return getLogicOf(category).createIconImage(assetManager);
    }

    public static RecyclableDecoTypeCategory getNextType(RecyclableDecoTypeCategory category) {
        return getLogicOf(category).next();
    }

    public static String getNoRecyclaleText(RecyclableDecoTypeCategory category) {
        return getLogicOf(category).getNoRecyclableText();
    }

    abstract Actor createDecoImage(RecyclableDecoModel decoModel, AssetManager assetManager);

    abstract Actor createIconImage(AssetManager assetManager);

    abstract RecyclableDecoTypeCategory next();

    abstract String getNoRecyclableText();
}
