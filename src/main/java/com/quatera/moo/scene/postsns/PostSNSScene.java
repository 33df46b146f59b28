/*
 * Shows a window with a captured screenshot and a button that posts that image to Twitter through
 * PostSNSManager. The constructor turns the given pixmap into a texture. init loads the POST_SNS
 * atlas before building the header, the framed image, the post button and the close button.
 * Posting shows the loading layer. On success the loading layer is hidden and the scene closes; on
 * failure it is hidden and, on iOS only, a message dialog opens. The scene owns the pixmap it
 * receives: dispose frees it along with its texture and unloads the atlas.
 */
package com.quatera.moo.scene.postsns;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FramedAtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.PostSNSManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.farm.FarmScene;

public class PostSNSScene extends CommonWindow {
    private CommonButton clearButton;
    /**
     * The file handed to PostSNSManager when posting; the pixmap and texture below only serve the
     * on-screen preview.
     */
    private final FileHandle captureImageFile;
    private final Pixmap captureImagePixmap;
    private final Texture captureImageTexture;

    public PostSNSScene(RootStage rs, FarmScene farmScene, FileHandle captureImageFile, Pixmap captureImagePixmap) {
        super(rs, false);
        this.captureImageFile = captureImageFile;
        this.captureImagePixmap = captureImagePixmap;
        // The texture is built once from the pixmap here and freed together with it in dispose, so
        // neither may be used after the scene is disposed.
        this.captureImageTexture = TextureManager.createTexture(captureImagePixmap);

        openSe = null;
    }

    @Override
    protected void init(Group window) {
        // finishLoading blocks until every queued asset is loaded, so the atlas fetched in
        // initHeader is ready; super.init runs next because the helpers below add actors to
        // window.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.POST_SNS);
        rootStage.assetManager.finishLoading();
        super.init(window);
        initHeader();
        initCaptureImageDisplay();
        initPostButton();
        initCloseButton();
    }

    private void initHeader() {
        TextureAtlas atlas = rootStage.assetManager.get("image/sns.txt", TextureAtlas.class);
        AtlasImage snsWindow = new AtlasImage(atlas.findRegion("sns_window"));
        window.addActor(snsWindow);
        // The frame image is enlarged by 1.125 and hangs 20 units from the window top, with the
        // title anchored just below at 22.
        snsWindow.setScale(1.125f);
        PositionUtil.setAnchor(snsWindow, Align.top, 0, 20);

        TextObject title = new TextObject(rootStage, 256, 64);
        title.setFont(1);
        title.setColor(Color.BLACK);
        title.setText(LocalizeHolder.INSTANCE.getText("cap_text1"), 24, 0, -1);
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, 22);

        // Only the title is auto-disposed; the frame image draws a region of an atlas the asset
        // manager owns.
        autoDisposables.add(title);
    }

    /**
     * Fits the preview into 70% of the window width and 60% of its height, keeping the aspect
     * ratio by taking the smaller scale.
     */
    private void initCaptureImageDisplay() {
        final int width = captureImageTexture.getWidth();
        final int height = captureImageTexture.getHeight();

        TextureAtlas.AtlasRegion r = new TextureAtlas.AtlasRegion(captureImageTexture, 0, 0, width, height);

        float scaleX = window.getWidth() * 0.7f / width;
        float scaleY = window.getHeight() * 0.6f / height;
        // Example: a 800x600 window and a 1136x640 capture give scaleX 560/1136 ≈ 0.493 and scaleY
        // 360/640 = 0.5625, so 0.493 is used.
        float scale = Math.min(scaleX, scaleY);

        // Border width is divided by the scale so it stays constant on screen
        float borderWidth = 7.5f;
        FramedAtlasImage captureImage = new FramedAtlasImage(r, borderWidth / scale, borderWidth / scale, new Color(0xA79F99FF));
        captureImage.setScale(scale);
        window.addActor(captureImage);
        // Anchored 120 above the bottom so the preview sits clear of the post button, which is
        // anchored at 41.
        PositionUtil.setAnchor(captureImage, Align.bottom, 0, 120);
    }

    private void initPostButton() {
        CommonButton postButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                postCaptureImage();
            }
        };
        autoDisposables.add(postButton);
        window.addActor(postButton);
        // The whole button is enlarged by 1.3, then its image and shadow are widened by a further
        // 1.22 so it is stretched horizontally.
        postButton.setScale(postButton.getScaleX() * 1.3f);
        postButton.image.setScaleX(postButton.image.getScaleX() * 1.22f);
        postButton.shadow.setScaleX(postButton.shadow.getScaleX() * 1.22f);
        PositionUtil.setAnchor(postButton, Align.bottom, 0, 41);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage base = new AtlasImage(common.findRegion("common_icon_base4"));
        base.setScaleX(1.25f);
        postButton.imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0, 2);

        Actor text = createPostButtonText();
        postButton.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 2);
    }

    /**
     * Builds the post-button label from two localized strings: one text object if the second
     * string is blank, otherwise both placed side by side in a group.
     */
    private Actor createPostButtonText() {
        String priString = LocalizeHolder.INSTANCE.getText("cap_text2");
        String secString = LocalizeHolder.INSTANCE.getText("cap_text3");

        // Only space characters are stripped, so a second string made of other whitespace still
        // takes the two-part branch.
        if (secString.replaceAll(" ", "").isEmpty()) {

            // The measured size is not needed here, so a throwaway array receives it.
            TextObject text = createTextObjectForPostButton(priString, 2, 34, 0, new int[2]);
            autoDisposables.add(text);
            return text;
        } else {

            int[] priSize = new int[2];
            TextObject priText = createTextObjectForPostButton(priString, 2, 34, 4, priSize);
            autoDisposables.add(priText);

            int[] secSize = new int[2];
            TextObject secText = createTextObjectForPostButton(secString, 1, 33, 4, secSize);
            autoDisposables.add(secText);

            Group postButtonText = new Group();
            postButtonText.addActor(priText);
            postButtonText.addActor(secText);
            // Example: a 200x40 first part and a 150x38 second part give a 350x40 group.
            postButtonText.setSize(priSize[0] + secSize[0], Math.max(priSize[1], secSize[1]));

            priText.setPosition(0, -13);
            // The second part starts where the first part's width ends; the two y offsets differ
            // by one unit.
            secText.setPosition(priSize[0], -12);

            return postButtonText;
        }
    }

    /**
     * Renders white-edged blue text and copies the width and height returned by setText into
     * resultSize, which must hold at least two elements. Callers get back both the object and its
     * size.
     */
    private TextObject createTextObjectForPostButton(String string, int font, int size, int space, int[] resultSize) {
        Color edgeColor = Color.WHITE;
        Color faceColor = new Color(0x2B75B4FF);

        BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 512, 64);
        text.setEdgeColor(edgeColor);
        text.setColor(faceColor);
        text.setFont(font);

        int[] _resultSize = text.setText(string, size, space, -1);
        resultSize[0] = _resultSize[0];
        resultSize[1] = _resultSize[1];
        return text;
    }

    private static void disableButton(CommonButton button) {
        button.setColor(0.7f, 0.7f, 0.7f, 0.66f);
        button.setTouchable(Touchable.disabled);
    }

    /**
     * The message is a localized template filled with the player's code. The loading layer stays
     * up until the callback hides it.
     */
    void postCaptureImage() {
        final String message = LocalizeHolder.INSTANCE.getText("cap_add_text_twitter", rootStage.gameData.coreData.code);

        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        PostSNSManager.postImageToTwitter(rootStage, message, captureImageFile, new PostSNSManager.Callback<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Failed to post image to twitter");
                        // Off iOS a failed post is only logged, and the scene stays open with no
                        // message.
                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            showPleaseInstallTwitterAppDialog();
                        }
                    }

                    // Lays out the message at a width of 520 and fades it in from fully
                    // transparent over 0.3 seconds.
                    void showPleaseInstallTwitterAppDialog() {
                        NoTitleMessageDialog dialog = new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("cap_text6")) {
                            @Override
                            protected void showContent(final String subTitle) {
                                final int contentWidth = 520;
                                content = new TextObject(rootStage, 1024, 256);
                                content.setFont(1);
                                content.setText(subTitle, 26, 5, Color.BLACK, contentWidth);
                                autoDisposables.add(content);
                                content.getColor().a = 0;
                                window.addActor(content);
                                PositionUtil.setAnchor(content, Align.top, 270, -95);
                                content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                            }
                        };
                        // The dialog is shown on top of this scene, which stays open beneath it.
                        dialog.showScene(PostSNSScene.this);
                    }
                });
            }
        });
    }

    private void initCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(closeButton);
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    /**
     * The superclass is disposed first. Then the atlas loaded in init is unloaded, and the preview
     * texture and the pixmap received in the constructor are freed.
     */
    @Override
    public void dispose() {
        super.dispose();

        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.POST_SNS);

        captureImageTexture.dispose();
        captureImagePixmap.dispose();
    }

    /**
     * Lays out a grid of actors row by row, downward from the parent's top-left. Each child takes
     * the width and height given at the same index of childrenSize, so both arrays must have the
     * same shape.
     */
    private static class GroupLayout {
        private final Group parent;
        private final Actor[][] children;
        private final TextObject.Size[][] childrenSize;

        public GroupLayout(Group parent, Actor[][] children, TextObject.Size[][] childrenSize) {
            this.parent = parent;
            this.children = children;
            this.childrenSize = childrenSize;
        }

        /**
         * The parent is sized first: the widest row's width by the sum of the row heights.
         */
        public void layout() {
            setParentSize();
            layoutChildren();
        }

        private void setParentSize() {
            float parentWidth = calcParentWidth();
            float parentHeight = calcParentHeight();
            parent.setSize(parentWidth, parentHeight);
        }

        private void layoutChildren() {
            float width = calcParentWidth();
            float marginWidth = calcMarginWidth();

            float rowTopY = 0.0f;
            for (int row = 0; row < childrenSize.length; row++) {
                float remainingWidth = calcRowWidth(childrenSize[row]);
                // Rows as wide as the widest row get no margin, and every other row gets the same
                // margin. Example: rows of 300, 200 and 250 give a margin of 50, so the 200 row is
                // centered and the 250 row ends flush at 300.
                float rowMarginWidth = (remainingWidth == width) ? 0.0f : marginWidth;

                float x = 0.0f;
                TextObject.Size[] childrenSizeInRow = childrenSize[row];
                for (int column = 0; column < childrenSizeInRow.length; column++) {
                    Actor child = children[row][column];
                    parent.addActor(child);
                    PositionUtil.setAnchor(child, Align.topLeft, rowMarginWidth + x, rowTopY);
                    x += childrenSizeInRow[column].width;
                }

                // Each following row starts lower by the height of the tallest child in the row
                // just placed.
                rowTopY -= calcRowHeight(childrenSize[row]);
            }
        }

        private float calcParentWidth() {
            float result = 0.0f;
            for (TextObject.Size[] sizes : childrenSize) {
                float widthForRow = calcRowWidth(sizes);
                result = Math.max(widthForRow, result);
            }
            return result;
        }

        private float calcRowWidth(TextObject.Size[] sizesInRow) {
            float rowWidth = 0.0f;
            for (TextObject.Size objectSize : sizesInRow) {
                rowWidth += objectSize.width;
            }
            return rowWidth;
        }

        private float calcParentHeight() {
            float result = 0.0f;
            for (TextObject.Size[] sizes : childrenSize) {
                float heightForRow = calcRowHeight(sizes);
                result += heightForRow;
            }
            return result;
        }

        /**
         * An empty row has height 0 and adds nothing to the parent's height.
         */
        private float calcRowHeight(TextObject.Size[] sizesInRow) {
            float rowHeight = 0.0f;
            for (TextObject.Size objectSize : sizesInRow) {
                rowHeight = Math.max(objectSize.height, rowHeight);
            }
            return rowHeight;
        }

        private float calcMarginWidth() {
            return (calcParentWidth() - calcMinRowWidth()) / 2.0f;
        }

        private float calcMinRowWidth() {
            // With no rows this stays Float.MAX_VALUE, but then layoutChildren has no rows to
            // place.
            float result = Float.MAX_VALUE;
            for (TextObject.Size[] sizes : childrenSize) {
                float width = calcRowWidth(sizes);
                result = Math.min(width, result);
            }
            return result;
        }
    }
}
