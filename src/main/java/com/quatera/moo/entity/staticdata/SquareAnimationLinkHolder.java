/*
 * Holder for SquareAnimationLink rows, reached through INSTANCE, that answers lookups by square id
 * alone or by square id and scene id together.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class SquareAnimationLinkHolder extends AbstractDLJsonDataHolder<SquareAnimationLink> {
    public static final SquareAnimationLinkHolder INSTANCE = new SquareAnimationLinkHolder();

    public SquareAnimationLinkHolder() {
        super(SquareAnimationLink.class, "square_animation_link");
    }

    /**
     * 配列から対象広場IDのアニメーションデータを抜き出す
     */
    public Array<SquareAnimationLink> findBySquareShopId(int squareShopId) {
        Array<SquareAnimationLink> animationLinks = new Array<>(SquareAnimationLink.class);
        for (SquareAnimationLink link : findAll()) {
            if (squareShopId == link.square_id) {
                animationLinks.add(link);
            }
        }
        animationLinks.sort();
        return animationLinks;
    }

    /**
     * Returns the first row in findAll() order whose two ids both match, or null; if two rows
     * share the same pair, the later ones are never returned.
     */
    public SquareAnimationLink findByScene(int squareShopId, int sceneId) {
        for (SquareAnimationLink link : findAll()) {
            if (squareShopId == link.square_id && sceneId == link.scene_id) {
                return link;
            }
        }
        return null;
    }
}
