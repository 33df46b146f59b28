/*
 * Shares one holder of StoryScript records, created with the name "story_script", and adds a
 * lookup of the steps that belong to one story.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class StoryScriptHolder extends AbstractHolder<StoryScript> {

    public static final StoryScriptHolder INSTANCE = new StoryScriptHolder();

    public StoryScriptHolder() {
        super("story_script", StoryScript.class);
    }

    /**
     * Walks every record from findAll and copies the matches into a new Array in the order findAll
     * yields them; a story id with no steps gives an empty Array, never null.
     */
    public Array<StoryScript> findByStoryId(final int storyId) {
        final Array<StoryScript> scripts = new Array<>();
        for (final StoryScript script : findAll()) {
            if (script.story_id == storyId) {
                scripts.add(script);
            }
        }
        return scripts;
    }
}
