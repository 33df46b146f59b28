/*
 * Builds the detail card for one character: a ribbon with the name, the walking image, intimacy
 * for non-residents, a row of function icons, a row of status stars and, for visitors and
 * residents, a description. init puts everything into one group whose background fixes the
 * component size, and it places the lower rows relative to LEFT_CHARA_Y. The status icons are kept
 * in fields so the status on/off methods can light or dim them later. Those methods look up the
 * character's live status rather than the model's. Text objects go into disposeItems and are
 * released in dispose.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;

public class LeftChara extends AbstractComponent {
    private static final int WALKING = 1;
    /**
     * Vertical reference for the character image and for the rows stacked below it.
     */
    private static final float LEFT_CHARA_Y = 280f;

    private final RootStage rootStage;
    private final CharaItemModel model;
    private final Array<Disposable> disposeItems = new Array<>();
    /**
     * Status icons created by init; each stays null when the character's status range leaves it
     * out.
     */
    private CharaStatusIcon residentIcon;
    private CharaStatusIcon friendIcon;
    private CharaStatusIcon visitorIcon;

    public LeftChara(final RootStage rootStage, final CharaItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void dispose() {
        for (final Disposable disposable : disposeItems) {
            disposable.dispose();
        }
    }

    @Override
    public void init() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas collection = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        final Group group = new Group();

        // 背景
        final TextureAtlas.AtlasRegion bgRegion = collection.findRegion("collection_window_detail1");
        final AtlasImage bg = new AtlasImage(bgRegion);
        // The background size becomes the group size and, at the end of init, the component size.
        group.setSize(bg.getWidth(), bg.getHeight());
        group.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        // 名前
        final Group nameGroup = new Group();
        final TextureAtlas.AtlasRegion ribbonRegion = common.findRegion("common_window_ribon");
        final AtlasImage ribbon = new AtlasImage(ribbonRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the ribbon so it sits underneath.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        ribbon.setScale(0.55f);
        final float ribbonWidth = ribbon.getWidth() * ribbon.getScaleX();
        // nameGroup takes the scaled ribbon size, so centering uses what is actually drawn.
        nameGroup.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
        nameGroup.addActor(ribbon);
        PositionUtil.setCenter(ribbon, 0, 0);

        final TextObject nameText = new TextObject(rootStage, 512, 64);
        disposeItems.add(nameText);
        nameText.setFont(1);
        nameGroup.addActor(nameText);
        PositionUtil.setCenter(nameText, 0, 5);
        // Element 0 of setText's result is read as the text width. Names wider than 70% of the
        // ribbon are shrunk: a 400-wide ribbon and a 350-wide name give a scale of 280/350 = 0.8.
        final int textWidth = nameText.setText(model.getCharaName(rootStage), 38, 0, Color.BLACK, -1)[0];
        if (ribbonWidth * 0.7f < textWidth) {
            nameText.setScale((ribbonWidth * 0.7f) / textWidth);
        }
        group.addActor(nameGroup);
        PositionUtil.setAnchor(nameGroup, Align.top, 0, -5);

        // 画像
        final float offsetY = getOffsetY();
        final CharaImage charaImage = new CharaImage(rootStage.assetManager, model.chara, WALKING);
        group.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottom, 0, LEFT_CHARA_Y - offsetY);
        // Same coloring as the grid tile: unknown black at half alpha, friend gray.
        if (model.status == null) {
            charaImage.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a * 0.5f);
        } else if (model.status == CollectionManager.CharaStatus.FRIEND) {
            charaImage.setColor(Color.GRAY);
        }

        // 親密度
        if( model.status != CollectionManager.CharaStatus.RESIDENT ) {
	        final Group intimacyGroup = new Group();
	        final BitmapTextObject intimacyText = new BitmapTextObject(rootStage, 128, 64);
	        disposeItems.add(intimacyText);
	        intimacyText.setFont(2);
	        intimacyText.setText(model.getIntimacy(), 40, 4, Color.WHITE, -1);
	        intimacyGroup.addActor(intimacyText);
	        // The 50 extra units leave room for the heart, which is anchored left while the text
	        // is anchored right.
	        intimacyGroup.setSize(intimacyText.getWidth()+50, intimacyText.getHeight());
	        PositionUtil.setAnchor(intimacyText, Align.right, 0, 5);

	        final TextureAtlas.AtlasRegion heartRegion = common.findRegion("common_icon_smallheart");
	        final Image heart = new Image(heartRegion) {
	            @Override
	            public void draw(final Batch batch, final float parentAlpha) {
	                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.6f, 2, -2);
	                super.draw(batch, parentAlpha);
	            }
	        };
	        intimacyGroup.addActor(heart);
	        PositionUtil.setAnchor(heart, Align.left, 0, 5);

	        group.addActor(intimacyGroup);
	        PositionUtil.setAnchor(intimacyGroup, Align.topLeft, 50, -100);
        }

        // 機能アイコン
        final HorizontalGroup2 functionGroup = new HorizontalGroup2();
        {
            // One icon per facility id; id 3 uses the region collection_icon_function03.
            for (final int functionId : model.chara.facility_to_operate) {
                final Group iconGroup = new Group();
                final String regionName = String.format("collection_icon_function%02d", functionId);
                final AtlasImage icon = new AtlasImage(collection.findRegion(regionName));
                iconGroup.setSize(icon.getWidth(), icon.getHeight());
                iconGroup.addActor(icon);

                // 未開放の機能はぬる！
                final int level = UserDataManager.getFunctionLevel(rootStage.gameData, functionId);
                // A function at level 0 is blacked out with a dash mark, except function 1, which
                // is always shown normally.
                if (functionId != 1 && level == 0) {
                    icon.setColor(Color.BLACK);
                    final AtlasImage unknown = new AtlasImage(collection.findRegion("collection_font_-"));
                    iconGroup.addActor(unknown);
                    PositionUtil.setCenter(unknown, 0, 0);
                }
                functionGroup.addActor(iconGroup);
            }
        }
        // Sized to its preferred size so the anchor below uses its real width and height.
        functionGroup.setSize(functionGroup.getPrefWidth(), functionGroup.getPrefHeight());
        group.addActor(functionGroup);
        // startY is LEFT_CHARA_Y minus the icon row's height; the status row and description are
        // placed further down from it.
        final float startY = LEFT_CHARA_Y - functionGroup.getHeight();
        PositionUtil.setAnchor(functionGroup, Align.bottom, 0, startY);

        // ステータス(スター状態)
        final Group statusGroup = new Group();
        // Only the first and last entries of start_end_status are used, as an inclusive index
        // range. FRIEND's index adds FRIEND, VISITOR's adds VISITOR, and any other index adds
        // RESIDENT. An empty array throws here.
        final int length = model.chara.start_end_status.length;
        int start = model.chara.start_end_status[0];
        final int end = model.chara.start_end_status[length - 1];
        final Array<CollectionManager.CharaStatus> statuses = new Array<>();
        for (; start <= end; start = start + 1) {
            if (start == CollectionManager.CharaStatus.FRIEND.index) {
                statuses.add(CollectionManager.CharaStatus.FRIEND);
            } else if (start == CollectionManager.CharaStatus.VISITOR.index) {
                statuses.add(CollectionManager.CharaStatus.VISITOR);
            } else {
                statuses.add(CollectionManager.CharaStatus.RESIDENT);
            }
        }

        // Icons follow the enum's declaration order, one per status present, whatever the range
        // order or repeats.
        for (final CollectionManager.CharaStatus status : CollectionManager.CharaStatus.values()) {
            if (statuses.contains(status, true)) {
                // Only the icon of the model's own status is in color; with a null status every
                // icon is gray.
                final boolean isGray = model.status != null && model.status.index == status.index
                        ? false : true;
                final CharaStatusIcon icon;
                if (status == CollectionManager.CharaStatus.FRIEND) {
                    icon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.FRIEND, isGray);
                    friendIcon = icon;
                } else if (status == CollectionManager.CharaStatus.VISITOR) {
                    icon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.VISITOR, isGray);
                    visitorIcon = icon;
                } else {
                    icon = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.RESIDENT, isGray);
                    residentIcon = icon;
                }

                statusGroup.addActor(icon);
                // Each icon widens the group by its width and is placed at the new right end, so
                // icons run left to right; the group height is that of the last icon.
                statusGroup.sizeBy(icon.getWidth(), 0);
                icon.setX(statusGroup.getWidth() - icon.getWidth());
                statusGroup.setHeight(icon.getHeight());
            }
        }
        group.addActor(statusGroup);
        // The status row sits 10 units below the function row.
        PositionUtil.setAnchor(statusGroup, Align.bottom, 0, startY - statusGroup.getHeight() - 10);

        // 詳細
        if (model.isVisible()) {
            // Description appears only for VISITOR or RESIDENT.
            final float scale = 0.9f;
            final TextObject charaDescription = new TextObject(rootStage, 512, 128);
            disposeItems.add(charaDescription);
            charaDescription.setFont(1);
            charaDescription.setScale(scale);
            group.addActor(charaDescription);
            PositionUtil.setAnchor(charaDescription, Align.bottom, 20,
                    startY - statusGroup.getHeight() - 10 - (charaDescription.getHeight() * scale));
            final String description = model.chara.getDescription(rootStage.gameData.sessionData.lang);
            // 収まるまでフォントサイズを下げる
            for (int fontSize = 29; true; fontSize = fontSize - 1) {
                final int[] results = charaDescription.setText(description, fontSize, 4, Color.WHITE, 510);
                final float height = results[1];
                final int line = results[0];
                if (height < charaDescription.getHeight() * charaDescription.getScaleY()) {
                    break;
                }
            }
        }

        // The component takes the group's size, which is the background's size.
        setSize(group.getWidth(), group.getHeight());
        addActor(group);
        PositionUtil.setCenter(group, 0, 0);
    }

    /**
     * Unscaled offsetY of the same id-6-1 region that the grid tile uses.
     */
    private float getOffsetY() {
        final TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = charaAtlas.findRegion(String.format("%d-%d-%d", model.chara.id, 6, 1));
        return region.offsetY;
    }

    public CharaStatusIcon getResidentIcon() {
        return residentIcon;
    }

    /**
     * キャラの現在の状態のアイコンを返します。
     */
    public CharaStatusIcon getCurrentStatusIcon() {
        // The status comes live from game data, not from the model, so after a status change this
        // returns the new status's icon. Any status other than FRIEND or VISITOR maps to the
        // resident icon, which is null if init did not create it.
        final CollectionManager.CharaStatus currentStatus = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
        if (currentStatus == CollectionManager.CharaStatus.FRIEND) {
            return friendIcon;
        } else if (currentStatus == CollectionManager.CharaStatus.VISITOR) {
            return visitorIcon;
        } else {
            // RESIDENT
            return residentIcon;
        }
    }

    private CharaStatusIcon getPrevStatusIcon() {
        // Icon of the status before the current one: VISITOR gives the friend icon, RESIDENT the
        // visitor icon, any other status the friend icon.
        final CollectionManager.CharaStatus currentStatus = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
        if (currentStatus == CollectionManager.CharaStatus.VISITOR) {
            return friendIcon;
        } else if (currentStatus == CollectionManager.CharaStatus.RESIDENT) {
            return visitorIcon;
        } else {
            // FRIEND
            return friendIcon;
        }
    }

    /**
     * 現状のステータスアイコン（スター）をColorをONにします。
     */
    public void setCurrentStatusOn() {
        // Alpha 1 shows the star at full opacity; only alpha changes.
        getCurrentStatusIcon().getColor().a = 1.0f;
    }

    /**
     * 現状のステータスアイコン（スター）をColorをOFFにします。
     */
    public void setCurrentStatusOff() {
        // An alpha of about 0.39 dims the star without changing its color.
        getCurrentStatusIcon().getColor().a = 0.3921568627450980f;
    }

    /**
     * 状態遷移する直前でのステータスアイコン（スター）をColorをONにします。
     */
    public void setPrevStatusOn() {
        // Same as setCurrentStatusOn, applied to the previous status's icon.
        getPrevStatusIcon().getColor().a = 1.0f;
    }

    /**
     * 状態遷移する直前でのステータスアイコン（スター）をColorをOFFにします。
     */
    public void setPrevStatusOff() {
        // Same dimming as setCurrentStatusOff, applied to the previous status's icon.
        getPrevStatusIcon().getColor().a = 0.3921568627450980f;
    }
}
