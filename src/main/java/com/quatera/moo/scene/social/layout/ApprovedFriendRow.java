/*
 * Fixed-size row component for an approved friend, holding the RootStage and FriendModel given at
 * construction. init sizes it to WIDTH by HEIGHT (640 by 72), and because these constants are
 * public, other code can read the row size without an instance.
 */
package com.quatera.moo.scene.social.layout;

import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.model.FriendModel;

public class ApprovedFriendRow extends AbstractComponent {

    public static final float WIDTH = 640;
    public static final float HEIGHT = 72;

    private static final int FONT_SIZE_LARGE = 28;
    private static final int FONT_SIZE_MEDIUM = 22;
    private static final int FONT_SIZE_SMALL = 18;


    private final RootStage rootStage;
    private final FriendModel model;

    public ApprovedFriendRow(final RootStage rootStage, final FriendModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        this.setSize(WIDTH, HEIGHT);
    }

}
