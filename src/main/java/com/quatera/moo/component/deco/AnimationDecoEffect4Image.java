/*
 * Draws an animated deco together with linked character layers during a tap, with one link as the
 * main one and the others drawn as sub-link characters at their own layers. setupImage builds, per
 * link id, a set of up to ten layer animations (the deco layers plus the link's character layer
 * inserted at its priority), once unflipped and once with the flip character layer, and records
 * each link's layer index and offset. setState with a non-zero state stores and sorts the active
 * links, the first being the main link. It then starts a timed action that refreshes the inherited
 * layers from the main link's animations until the animation and a short fade have passed, then
 * returns to state 0 and runs the callback. draw walks the layers back to front, placing each
 * sub-link's character frame next to the layer at its priority, and drawLayerAtlasSprite applies
 * the offset, fade and flip.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * メインのデコと連動するサブリンクキャラを描画する
 */
public class AnimationDecoEffect4Image extends AnimationDecoImage implements Effect4Interface {

    /**
     * All links for the shop, read once in setupImage; when null, both animation maps stay empty.
     */
    private Array<AnimationLink> links;
    /**
     * Links active in the current tap, sorted by natural order; index 0 is the main link and the
     * rest are sub links. Cleared when the tap ends.
     */
    private final Array<AnimationLink> currentLinks = new Array<AnimationLink>();
    private int state;

    /*リンクIDごとのアニメーション情報*/
    IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeMap = new IntMap<Animation<TextureAtlas.AtlasSprite>[]>();
    /**
     * Same as animeMap but built with chara_layer_flip in place of chara_layer when that is set;
     * refresh and drawSubLinkChara use it only when flipped and the link has a non-empty flip
     * layer.
     */
    IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeFlipMap = new IntMap<Animation<TextureAtlas.AtlasSprite>[]>();

    /*リンクIDごとのキャラレイヤー位置、X、Y*/
    IntMap<int[]> offsetPositionMap = new IntMap<int[]>();

    public AnimationDecoEffect4Image(AssetManager assetManager, Shop shopEntity) {
        super(assetManager, shopEntity);
    }


    /**
     * shopに紐づく AnimationLink を取得し、アニメーションを作成する
     */
    @Override
    public void setupImage() {
        super.setupImage();
        long time = System.currentTimeMillis();
        this.links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
        makeAnime(animeMap, false);
        makeAnime(animeFlipMap, true);
        long time2 = System.currentTimeMillis();
        Logger.debug("animation setting shop_id=" + shop.id + "/time=" + (time2 - time));
    }

    private void makeAnime(IntMap<Animation<TextureAtlas.AtlasSprite>[]> out, boolean isLR) {
        if (links == null) {
            return;
        }
        for (AnimationLink animationLink : links) {
            Array<String[]> layer = new Array<String[]>();
            //基礎デコ画像のレイヤーを追加する
            layer.add(animationLink.layer1);
            layer.add(animationLink.layer2);
            layer.add(animationLink.layer3);
            layer.add(animationLink.layer4);
            layer.add(animationLink.layer5);
            layer.add(animationLink.layer6);
            layer.add(animationLink.layer7);
            layer.add(animationLink.layer8);
            layer.add(animationLink.layer9);

            //キャラ用レイヤーを指定の優先度に挿入する
            if (animationLink.chara_priority > 0) {
                if(isLR){
                    if(animationLink.chara_layer_flip != null){
                        layer.insert(animationLink.chara_priority - 1, animationLink.chara_layer_flip);
                    }else{
                        layer.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
                    }
                }else{
                    layer.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
                }
            }

            // Counted after insertion, so with chara_priority 1 the character layer's length sets
            // the frame count.
            int nFrames = layer.first().length * animationLink.loop_num;
            @SuppressWarnings("unchecked")
            Animation<TextureAtlas.AtlasSprite>[] animeSet = new Animation[9 + 1];
            int target = 0;
            for (String[] layerSets : layer) {
                Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>();

                // An empty or absent layer leaves its slot in animeSet null, so later layers keep
                // their index.
                if (layerSets == null || layerSets.length <= 0) { target++; continue; }
                int addedFrames = 0;
                // nFrames に達するまでレイヤーのフレームを繰り返し追加する
                next:
                do {
                    for (String s : layerSets) {
                        try {
                            if (s == null) {
                                frames.add(null);
                            } else {
                                TextureAtlas.AtlasRegion region = null;
                                // Names with a leading c come from the character atlas, with the c
                                // stripped.
                                if (s.startsWith("c")) {
                                    region = findTextureRegion(TextureAtlasConstants.CHARA, s.substring(1));
                                } else {
                                    region = findTextureRegion(TextureAtlasConstants.DECO, s);
                                }

                                if (region == null) {
                                    Logger.debug("[ERROR] texture not found /region=" + s);
                                    frames.add(null);
                                } else {
                                    frames.add(new TextureAtlas.AtlasSprite(region));
                                }
                            }
                        } finally {
                            // Counting in finally makes null and missing entries count like found
                            // ones, and the labelled break exits mid-pass once nFrames is reached.
                            addedFrames++;
                            if (addedFrames >= nFrames) break next;
                        }
                    }
                } while (true);

                animeSet[target] = new Animation<TextureAtlas.AtlasSprite>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
                target++;
            }
            out.put(animationLink.id, animeSet);

            // Stores the character layer index, x offset and y offset. drawNormalLayer compares
            // layer indexes against the stored index, which is -1 or less when no character layer
            // was inserted and so matches no layer.
            offsetPositionMap.put(animationLink.id, new int[]{animationLink.chara_priority - 1, animationLink.chara_position[0], animationLink.chara_position[1]});
        }
    }

    /**
     * 連動デコのstateを更新する
     */
    @Override
    public void setState(int state, Array<AnimationLink> links, Runnable action) {
        // A repeated call for the same state leaves currentLinks and the running actions
        // untouched.
        if (this.state == state) {
            Logger.debug("連動デコstate更新にて、変更がない呼び出しを検出。（複数連動呼び出しの可能性あり）");
            return;
        }
        setupCurrentLinks(links);
        setState(state, action);
    }

    private void setupCurrentLinks(Array<AnimationLink> links) {
        currentLinks.clear();
        if(links == null || links.size == 0) return;

        for(AnimationLink l : links) {
            currentLinks.add(l);
        }
        // Sorting fixes which link is main (index 0) by AnimationLink's natural ordering, so the
        // caller's order does not matter.
        currentLinks.sort();
    }

    private void setState(final int state, Runnable action) {
        this.state = state;
        this.clearActions();
        switch (state) {
            case 0:
                this.stateTime = 0;
                addNormalAction();
                // Runs after the idle action is restored; when the tap action ends, it passes its
                // stored callback through to here.
                action.run();
                break;
            default:
                // Starting at -0.25 s gives the characters a fade-in: drawLayerAtlasSprite sets
                // alpha to stateTime*4+1, which is 0 at -0.25, 0.5 at -0.125 and 1 at 0, while
                // refresh holds the first frame.
                stateTime = -0.25f;
                // Filling layers now keeps the first draw from showing idle frames before the
                // action's first tick.
                refresh();
                addAction(createTapAction(action));
                Logger.debug("tap anime start");
                break;
        }
    }

    @Override
    public float getAnimationTime(AnimationLink animationLink){
        Animation<TextureAtlas.AtlasSprite>[] anims = animeMap.get(animationLink.id);
        // Every layer has nFrames frames at the same speed, so the first filled slot gives the full
        // length (an empty layer leaves its slot null). For example, 12 frames at anime_speed 100
        // last 1.2 s.
        for (Animation<TextureAtlas.AtlasSprite> anim : anims) {
            if (anim != null) return anim.getAnimationDuration();
        }
        return 0;
    }

    @Override
    public int getState() {
        return state;
    }

    private Action createTapAction(final Runnable callback) {
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
                // The extra 0.5 s covers the 0.25 s fade-out plus a hold; e.g. with a 1.2 s
                // animation the character is gone at 1.45 s and the tap ends at 1.7 s. setState(0,
                // null, ...) clears currentLinks before restoring the idle state.
                if (stateTime >= getAnimationTime(currentLinks.get(0)) + 0.5f) {
                    setState(0, null, callback);
                }
            }
        })));
    }

    private void refresh() {
        Animation<TextureAtlas.AtlasSprite>[] anims = null;
        AnimationLink mainLink = getCurrentMainLink();

        // When flipped, the main link's flip set is used only if it has a non-empty flip layer,
        // otherwise the unflipped set; when unflipped, the main link is read directly, so
        // currentLinks must hold one.
        if(isFlip){
            if(mainLink == null) return;
            anims = (mainLink.chara_layer_flip != null && mainLink.chara_layer_flip.length > 0)? animeFlipMap.get(mainLink.id) : animeMap.get(mainLink.id);
        }else{
            anims = animeMap.get(mainLink.id);
        }

        // All ten slots are cleared first so a slot with no animation does not keep a previous
        // frame.
        for (int i = 0; i < 9 + 1; i++) {
            layers[i] = null;
        }
        for (int i = 0; i < 9 + 1; i++) {
            if (anims[i] == null) continue;
            // Negative stateTime during the fade-in is clamped to 0, holding the first frame.
            TextureRegion re = anims[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
            if (re != null) layers[i] = (TextureAtlas.AtlasSprite) re;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final AnimationLink mainLink = getCurrentMainLink();
        // With no active links, as before any tap and after one ends, the base drawing is used.
        if(mainLink == null) {
            super.draw(batch, parentAlpha);
            return;
        }

        int subLinkPriority = mainLink.chara_priority - 1;
        int[] subLinkParam = offsetPositionMap.get(mainLink.id);
        // Higher indexes are drawn first, so lower-indexed layers end up on top.
        for (int i = layers.length - 1; i >= 0; i--) {

            // From the main character's layer index back, a sub character is drawn before the
            // layer of the same index so that layer covers it; at indexes in front of it, the sub
            // character is drawn after and covers the layer.
            if(subLinkPriority <= i){
                drawSubLinkChara(batch, parentAlpha, i);
                drawNormalLayer(batch, parentAlpha, mainLink, subLinkParam, i);
            }else{
                drawNormalLayer(batch, parentAlpha, mainLink, subLinkParam, i);
                drawSubLinkChara(batch, parentAlpha, i);
            }
        }
    }

    /**
     * サブリンクデコの出力
     * @param batch
     * @param parentAlpha
     * @param layerIndex
     */
    private void drawSubLinkChara(Batch batch, float parentAlpha, int layerIndex) {
        // Index 0 is the main link, whose character is already in layers, so only sub links are
        // walked.
        for(int i = currentLinks.size - 1; i >= 1; i--) {
            AnimationLink subLink = currentLinks.get(i);
            if( layerIndex == (subLink.chara_priority - 1)){
                Animation<TextureAtlas.AtlasSprite>[] subLinkAnims = animeMap.get(subLink.id);

                if(isFlip && subLink.chara_layer_flip != null && subLink.chara_layer_flip.length > 0){
                    subLinkAnims = animeFlipMap.get(subLink.id);
                }

                // In the sub link's own set its character sits at index chara_priority-1, which
                // equals layerIndex here, so this reads the character frame; the shared stateTime
                // keeps sub and main links in step.
                TextureAtlas.AtlasSprite subLinkSprite = subLinkAnims[layerIndex].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                int[] subLinkParam = offsetPositionMap.get(subLink.id);
                drawLayerAtlasSprite(subLinkSprite, batch, parentAlpha, true, subLinkParam[1], subLinkParam[2], subLink);
            }
        }
    }

    /**
     * 各レイヤーの出力
     * @param batch
     * @param parentAlpha
     * @param currentLink
     * @param subLinkParam
     * @param layerIndex
     */
    private void drawNormalLayer(Batch batch, float parentAlpha,  AnimationLink currentLink, int[] subLinkParam, int layerIndex) {
        if (layers[layerIndex] != null) {
            if (subLinkParam == null) {
                drawLayerAtlasSprite(layers[layerIndex], batch, parentAlpha, false, 0, 0, currentLink);
            } else {
                // Only the main link's character layer, at index subLinkParam[0], gets the offset
                // and fade.
                drawLayerAtlasSprite(layers[layerIndex], batch, parentAlpha, (layerIndex == subLinkParam[0]), subLinkParam[1], subLinkParam[2], currentLink);
            }
        }
    }

    private void drawLayerAtlasSprite(TextureAtlas.AtlasSprite sprite, Batch batch, float parentAlpha, boolean isSubLink,  int xOffset, int yOffset, AnimationLink link) {
        sprite.setColor(getColor());
        sprite.setScale(this.getScaleX(), this.getScaleY());
        sprite.setOrigin(getOriginX(), getOriginY());
        // Centres the sprite horizontally on the actor's scaled width and aligns bottoms; e.g.
        // actor x 100, width 200, scale 1 and a 50-wide sprite give x 100+100-25 = 175.
        float centerXTrans = getX() + getWidth() / 2 * getScaleX() - sprite.getWidth() / 2 * sprite.getScaleX();
        float realX = centerXTrans;
        float realY = getY();

        // Offsets and fades apply only in state 1; the offset is scaled by 0.7, e.g. an x offset
        // of 100 moves 70 px, leftward when flipped so the character mirrors with the deco.
        if (state == 1 && isSubLink) {
            if(isFlip){
                realX -= xOffset * 0.7f;
            }else{
                realX += xOffset * 0.7f;
            }

            realY +=  yOffset * 0.7f;
            if (stateTime < 0) {
                float a = stateTime * 4 + 1;
                sprite.setAlpha(a < 0 ? 0 : a);
            }
            // Fade-out after the animation ends: alpha is 1 - (t - duration)*4, e.g. 0.5 at 0.125
            // s past the end and 0 from 0.25 s on, clamped to 0..1.
            if (stateTime > getAnimationTime(link)) {
                float a = 1 - (stateTime - getAnimationTime(link)) * 4;
                a = a < 0 ? 0 : a;
                sprite.setAlpha(a > 1 ? 1 : a);
            }
        }

        // A link with a flip layer already has mirrored character art, so its sub-link sprites are
        // not flipped again; all other sprites follow isFlip.
        if(link.chara_layer_flip == null || link.chara_layer_flip.length == 0){
            sprite.setFlip(this.isFlip, false);

        }else{
            if(isSubLink){
                sprite.setFlip(false, false);
            }else{
                sprite.setFlip(this.isFlip, false);
            }
        }

        sprite.setPosition(realX, realY);
        sprite.draw(batch, parentAlpha);
    }

    /**
     * Returns null whenever currentLinks is empty, which is before the first tap and after each
     * tap ends.
     */
    private AnimationLink getCurrentMainLink(){
        if(currentLinks.size == 0) return null;
        return currentLinks.get(0);
    }
}
