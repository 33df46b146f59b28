/*
 * A dialog that shows a travel background from a texture atlas set and walks the team's figures
 * into it from the left. The constructor loads the atlas through ResourceManager and builds one
 * figure per team model, without its emote. init blocks on the asset manager, sizes the dialog to
 * the atlas's first region and places the figures to the left; each figure appears once its x
 * becomes positive. walkIn moves them and calls the caller's callback when the last one arrives,
 * and dispose unloads the atlas set.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.ResourceManager.TextureAtlasSet;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelDialog extends AbstractComponent {
    /**
     * An ordered array with initial capacity 3, backed by a TravelCharacter array.
     */
    private final Array<TravelCharacter> team = new Array<>(true, 3, TravelCharacter.class);
    private final RootStage rootStage;
    private final TextureAtlasSet bg;

    public TravelDialog(RootStage rootStage, TextureAtlasSet bg, Array<TravelCharacterModel> team) {
        this.rootStage = rootStage;
        this.bg = bg;
        ResourceManager.INSTANCE.loadTextureAtlas(bg);

        for (TravelCharacterModel chara : team) {
            TravelCharacter travelCharacter = new TravelCharacter(rootStage, chara);
            // Detaching the emote also stops its per-frame icon action, since only attached actors
            // are acted.
            travelCharacter.emo.remove();
            this.team.add(travelCharacter);
        }
    }

    public TravelDialog(RootStage rootStage, Explore explore, Array<TravelCharacterModel> team) {
        this(rootStage, TravelLogic.getBgAtlasName(explore), team);
    }

    public Array<TravelCharacter> getTeamCharas() {
        return team;
    }

    public static TravelDialog createForMeetGroke(RootStage rootStage, Array<TravelCharacterModel> team) {
        return new TravelDialog(rootStage, TextureAtlasSet.TRAVEL_BG4, team);
    }

    public static TravelDialog createForShipmentGroke(RootStage rootStage, Array<TravelCharacterModel> team) {
        return new TravelDialog(rootStage, TextureAtlasSet.TRAVEL_BG5, team);
    }

    @Override
    public void init() {
        // Waits for all queued assets so the background atlas can be fetched just below.
        rootStage.assetManager.finishLoading();
        TextureAtlas textureAtlas = rootStage.assetManager.get(bg.assetNames[0], TextureAtlas.class);
        Array<TextureAtlas.AtlasRegion> regions = textureAtlas.getRegions();
        // The background is the first region of the set's first atlas, and the dialog takes its
        // size.
        TextureAtlas.AtlasRegion bgRegion = regions.first();
        AtlasImage bgImage = new AtlasImage(bgRegion);
        this.addActor(bgImage);
        this.setSize(bgImage.getWidth(), bgImage.getHeight());

        //team
        for (int i = 0; i < team.size; ++i) {
            final TravelCharacter chara = team.get(i);
            chara.startWalking();
            chara.setScale(chara.getScaleX() * 0.8f);
            chara.setFlip(true);
            chara.setVisible(false);
            addActor(chara);
            // Places members right to left by index: with 3 members, i = 0, 1, 2 get x = 10, -90
            // and -190, so the first walks in front and the others start left of the dialog.
            PositionUtil.setAnchor(chara, Align.bottomLeft, 110 + 100*(team.size - i-1) - 300, 62);
            // stays hidden until it has walked into the dialog
            chara.addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Checked every frame: a figure becomes visible only once its x is positive,
                    // so members appear in turn as they cross the left edge.
                    if(chara.getX() > 0) {
                        chara.setVisible(true);
                    }
                }
            })));
        }

        float maxHeight = RootStage.GAME_HEIGHT - 50;
        // Scales the whole dialog uniformly to fit within the game height minus 50; shorter
        // backgrounds keep scale 1.
        if (this.getHeight() > maxHeight) {
            this.setScale(maxHeight / this.getHeight());
        }
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(this.bg);
    }

    /**
     * All members move by addX over the same time, so they arrive together, and only the last
     * member's completion runs onFinish. The team needs at least one member, since
     * team.get(team.size-1) is always called.
     */
    public void walkIn(float addX, float time, final Runnable onFinish) {
        for (int i = 0; i < team.size-1; ++i) {
            final TravelCharacter chara = team.get(i);
            chara.addAction(Actions.sequence(Actions.moveBy(addX, 0, time, Interpolation.fade),
                             Actions.run(new Runnable() {
                                 @Override
                                 public void run() {
                                     chara.startStanding();
                                 }
                             })));
        }
        {
            final TravelCharacter chara = team.get(team.size-1);
            chara.addAction(Actions.sequence(Actions.moveBy(addX, 0, time, Interpolation.fade),
                             Actions.run(new Runnable() {
                                 @Override
                                 public void run() {
                                     chara.startStanding();
                                     onFinish.run();
                                 }
                             })));
        }
    }

    public void smile() {
        for(int i = 0; i < team.size; ++i) {
            team.get(i).startSmile();
        }
    }
}
