package com.quatera.moo.scene.adventure.layout;

/**
 * A spot on the adventure map where a character asks for an item that Moomin walks over and
 * throws in.
 */
public interface ItemHelpSpot {
    int getItemId();

    int getItemCount();

    AdventureChara getAdventureChara();

    /** Where Moomin stands to hand over the item: {x, y}. */
    int[] getMoveMoominPosition();

    /** Plays the effect when the item arrives. */
    void addEffect();

    /** Position of the given point of the spot (the actor's). */
    float getX(int alignment);

    float getY(int alignment);
}
