/*
 * Fixed-size row component for a requested friend, keeping the RootStage and FriendModel given at
 * construction. init sets its size to 640 by 72, and these WIDTH and HEIGHT constants are visible
 * only within this package.
 */
package com.quatera.moo.scene.social.layout;

import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.model.FriendModel;

public class RequestedFriendRow extends AbstractComponent {

    static final float WIDTH = 640;
    static final float HEIGHT = 72;

    private static final int FONT_SIZE_LARGE = 28;
    private static final int FONT_SIZE_MEDIUM = 22;
    private static final int FONT_SIZE_SMALL = 18;


    private final RootStage rootStage;
    private final FriendModel model;

    public RequestedFriendRow(final RootStage rootStage, final FriendModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(WIDTH, HEIGHT);
    }

}
