/*
 * Shows the player's invitation code and offers ways to share it. init places the code on a framed
 * label next to a copy button, which puts a code on the clipboard and confirms with a dialog. The
 * bottom area depends on the platform. On iOS, initButtons creates one SquareButton per
 * ButtonType, and each sends a prepared message through its own channel. On other platforms there
 * is a static strip of channel icons from getIconsGroup and one share button. Both share paths
 * advance quest type 31 before sending, and ButtonType ties each channel to its icon region and
 * its send call.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.social.layout.SocialBg;

import java.util.HashMap;
import java.util.Map;

public class SocialInvitationCodeScene extends SceneObject {
    private static final float FONTSIZE_L = 28f;
    private static final float FONTSIZE_M = 25f;
    private static final float FONTSIZE_S = 21f;
    /**
     * Filled by initButtons, which runs only on the iOS branch, with one button per ButtonType.
     * The map is read right after it is filled.
     */
    private final Map<ButtonType, SquareButton> buttons = new HashMap<>();
    private TextureAtlas socialAtlas;

    public SocialInvitationCodeScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group contentLayer) {
        // The social atlas must already be loaded, because the frame, panel and most icons come
        // from it.
        socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

        final SocialBg bg = new SocialBg(rootStage, ColorConstants.SOCIAL_BG);
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0f, 0f);

        //title
        {
            final TextObject title = new TextObject(rootStage, 256, 64);
            autoDisposables.add(title);
            title.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("pt_invitation_code");
            title.setText(text, 29f, 0, Color.WHITE, -1);
            contentLayer.addActor(title);
            PositionUtil.setAnchor(title, Align.top, 0f, -5f);
        }
        // An 800x400 group centred in the content layer. Its children are placed by offsets from
        // its centre: description at y 100, frame and copy button around y 50, hint at y -50.
        Group g = new Group();
        g.setSize(800f, 400f);
        contentLayer.addActor(g);
        PositionUtil.setCenter(g, 0f, 0f);
        //description
        {
            final TextObject to = new TextObject(rootStage, 512, 64);
            autoDisposables.add(to);
            to.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("s_code_text2");
            to.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
            g.addActor(to);
            PositionUtil.setCenter(to, 0f, 100f);
        }
        //frame-image
        {
            // The frame is scaled to 66% and centred at y 50. The code label at y 48 and the copy
            // button at x 170 sit on the same row.
            TextureAtlas.AtlasRegion region = socialAtlas.findRegion("social_window_coad2");
            AtlasImage image = new AtlasImage(region);
            image.setScale(image.getScaleX() * 0.66f);
            g.addActor(image);
            PositionUtil.setCenter(image, 0f, 50f);
        }
        //code-label
        {
            final TextObject invitationCodeLabel = new TextObject(rootStage, 512, 64);
            autoDisposables.add(invitationCodeLabel);
            // The label shows the code from local save data in black, so it reads on the frame. No
            // font is set for it, unlike the other labels.
            String code = rootStage.gameData.localSaveData.code;
            invitationCodeLabel.setText(code, FONTSIZE_L, 0, Color.BLACK, -1);
            g.addActor(invitationCodeLabel);
            PositionUtil.setCenter(invitationCodeLabel, 0f, 48f);
        }
        //copy-btn
        {
            CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    TextObject object = new TextObject(rootStage, 512, 64);
                    // Qualified with the scene so the label goes into the scene's autoDisposables
                    // list, not a member of the anonymous button.
                    SocialInvitationCodeScene.this.autoDisposables.add(object);
                    object.setFont(1);
                    String text = LocalizeHolder.INSTANCE.getText("s_code_text3");
                    object.setText(text, 35f, 0, Color.BLACK, -1);
                    imageGroup.addActor(object);
                    PositionUtil.setCenter(object, 0f, 0f);
                }

                @Override
                public void onClick() {
                    // Copies the code held in core data to the system clipboard, then shows a
                    // confirmation dialog whose OK does nothing more.
                    Gdx.app.getClipboard().setContents(rootStage.gameData.coreData.code);

                    String title = LocalizeHolder.INSTANCE.getText("s_code_text12", "");
                    String content = LocalizeHolder.INSTANCE.getText("s_code_text13", "");
                    MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
                        @Override
                        public void onOk() {
                            // nop
                        }
                    };
                    dialog.showScene(SocialInvitationCodeScene.this);
                }
            };
            btn.setScale(btn.getScaleX() * 0.66f);
            g.addActor(btn);
            PositionUtil.setCenter(btn, 170f, 50f);
        }
        //text-label
        {
            final TextObject object = new TextObject(rootStage, 1024, 64);
            autoDisposables.add(object);
            object.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("s_code_text9");
            object.setText(text, FONTSIZE_M, 0, Color.WHITE, -1);
            g.addActor(object);
            PositionUtil.setCenter(object, 0f, -50f);
        }
        //bottom-btns
        String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        if(Gdx.app.getType() == Application.ApplicationType.iOS){
            HorizontalGroup hg = new HorizontalGroup();
            // initButtons must run before the lookups below, or each get would return null.
            initButtons(message);
            hg.addActor(buttons.get(ButtonType.MAIL));
            hg.addActor(buttons.get(ButtonType.FACEBOOK));
            hg.addActor(buttons.get(ButtonType.TWITTER));
            hg.addActor(buttons.get(ButtonType.LINE));
            // A spacing of -50 pulls each button 50 units into its neighbour, so the four buttons
            // overlap.
            hg.space(-50);
            // A new HorizontalGroup has zero size, so it is given its preferred size before being
            // centred at y -180.
            hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
            contentLayer.addActor(hg);
            PositionUtil.setCenter(hg, 0, -180);
        }else {
            {
                Group grp = new Group();
                TextureAtlas.AtlasRegion ar = socialAtlas.findRegion("social_window_invite2");
                AtlasImage image = new AtlasImage(ar);
                image.setScale(0.7f);
                // Scaling an actor does not change its width or height, so the group takes the
                // image's scaled size. Children anchored to its top and bottom then line up with
                // the visible panel. For example, a 600-wide region at 0.7 gives a 420-wide group.
                grp.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
                grp.addActor(image);
                PositionUtil.setCenter(image, 0, 0);

                TextObject to = new TextObject(rootStage, 1024, 64);
                autoDisposables.add(to);
                to.setFont(1);
                String text = LocalizeHolder.INSTANCE.getText("s_code_text14", "");
                to.setText(text, FONTSIZE_M, 0, -1);
                grp.addActor(to);
                PositionUtil.setAnchor(to, Align.top, 0f, -30f);
    
                Group icons = getIconsGroup();
                grp.addActor(icons);
                // The icon strip and the share button share the same bottom offset of 30. The
                // strip is shifted 60 to the left and the button 165 to the right, so they sit
                // side by side.
                PositionUtil.setAnchor(icons, Align.bottom, -60f, 30f);
    
                CommonSmallButton btn = new CommonSmallButton(rootStage) {
                    @Override
                    public void init() {
                        super.init();
                        // The button face is drawn from the common atlas, with the label centred
                        // on top of it.
                        TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class).findRegion("common_icon_base1");
                        AtlasImage base = new AtlasImage(region);
                        imageGroup.addActor(base);
                        PositionUtil.setCenter(base, 0, 0);
    
                        TextObject to = new TextObject(rootStage, 512, 64);
                        SocialInvitationCodeScene.this.autoDisposables.add(to);
                        to.setFont(1);
                        String text = LocalizeHolder.INSTANCE.getText("s_code_text15", "");
                        to.setText(text, 35f, 0, Color.BLACK, -1);
                        imageGroup.addActor(to);
                        PositionUtil.setCenter(to, 0f, 0f);
                    }
    
                    @Override
                    public void onClick() {
                        // The quest step is recorded before the platform's generic message sender
                        // gets the s_code_text14 title and the shared message.
                        QuestManager.progressQuestType31(rootStage.gameData);
                        String title = LocalizeHolder.INSTANCE.getText("s_code_text14", "");
                        rootStage.environment.getSocialManager().sendMessage(title, message);
                    }
                };
                btn.setScale(btn.getScaleX() * 0.66f);
                grp.addActor(btn);
                PositionUtil.setAnchor(btn, Align.bottom, 165f, 30f);
    
                contentLayer.addActor(grp);
                PositionUtil.setCenter(grp, 0f, -180f);
            }
        }
        
        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                SocialInvitationCodeScene.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        contentLayer.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, -5f, -5f);
    }

    @Override
    protected void dispose() {
    }

    /**
     * Builds a non-interactive strip: a scaled panel image with all four channel icons placed left
     * to right in ButtonType order. MAIL's icon comes from the common atlas and the others from
     * the social atlas.
     */
    private Group getIconsGroup(){
        Group grp = new Group();
        AtlasImage image = new AtlasImage(socialAtlas.findRegion("social_window_invite3"));
        image.setScale(0.7f);
        grp.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        grp.addActor(image);
        PositionUtil.setCenter(image, 0, 0);
        
        float iconX = 7f; 
        for (ButtonType e : ButtonType.values()){
            TextureAtlas atlas;
            if(e == ButtonType.MAIL){
                atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
            }else{
                atlas = socialAtlas;
            }
            
            AtlasImage icon = new AtlasImage(atlas.findRegion(e.getRegionName()));
            icon.setScale(0.4f);
            grp.addActor(icon);
            PositionUtil.setAnchor(icon, Align.left, iconX, 0);
            // Each icon advances x by its scaled width plus 10. With 100-wide regions at scale
            // 0.4, the icons land at x 7, 57, 107 and 157.
            iconX += icon.getWidth() * icon.getScaleX() + 10;
        }
        
        return grp;
    }
    
    /**
     * Creates one button per ButtonType and stores it in buttons, replacing any earlier entry for
     * that type. Each button draws its channel icon and, when clicked, advances the quest before
     * calling that type's onClicked with the shared message.
     */
    private void initButtons(final String message){
        for(final ButtonType type : ButtonType.values()){
            SquareButton button = new SquareButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    TextureAtlas atlas;
                    if(type == ButtonType.MAIL){
                        atlas = rootStage.assetManager.get("image/common_1.txt", TextureAtlas.class);
                    }else{
                        atlas = socialAtlas;
                    }
                    TextureAtlas.AtlasRegion region = atlas.findRegion(type.getRegionName());
                    AtlasImage img = new AtlasImage(region);
                    imageGroup.addActor(img);
                    PositionUtil.setCenter(img, 0f, 3f);
                }

                @Override
                public void onClick() {
                    QuestManager.progressQuestType31(rootStage.gameData);
                    type.onClicked(rootStage, message);
                }
            };
            buttons.put(type, button);
        }
    }
    /**
     * Each constant supplies its icon region name and the SocialManager call that sends the
     * message. Only MAIL also adds a localized subject. The declaration order sets the order of
     * the icons in getIconsGroup.
     */
    private enum ButtonType{
        MAIL(){
            void onClicked(RootStage rootStage, String message){
                String title = LocalizeHolder.INSTANCE.getText("s_code_text10","");
                rootStage.environment.getSocialManager().sendMail(title, message); 
            }

            @Override
            String getRegionName() {
                return "social_icon_mail";
            }
        }, 
    	FACEBOOK(){
            void onClicked(RootStage rootStage, String message){
                rootStage.environment.getSocialManager().postMessageToFaceBook(message); 
            }

            @Override
            String getRegionName() {
                return "social_icon_facebook";
            }
        },
        TWITTER(){
            void onClicked(RootStage rootStage, String message){
                rootStage.environment.getSocialManager().tweet(message); 
            }

            @Override
            String getRegionName() {
                return "social_icon_twitter";
            }
        }, 
        LINE(){
            void onClicked(RootStage rootStage, String message){
                rootStage.environment.getSocialManager().postMessageToLine(message); 
            }

            @Override
            String getRegionName() {
                return "social_icon_LINE";
            }
        }; 
        
        abstract String getRegionName();
    	abstract void onClicked(RootStage rootStage, String message);
    }
}
