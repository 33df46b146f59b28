/*
 * Maps a tab index to everything a social tab needs: its localized label, its image name, its
 * initial "new helping users first" flag and its content object. In each switch, any index outside
 * 1 to 4 falls through to the default branch, which gives tab 0's value. createTabContent reads
 * the flags from the scene's showNewHelpingUserFirst array. That array is indexed by the same tab
 * numbers that createShowHelpingUserFirstArray fills.
 */
package com.quatera.moo.scene.social2;

import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.social2tab.FollowerListTab;
import com.quatera.moo.scene.social2.social2tab.FollowingListTab;
import com.quatera.moo.scene.social2.social2tab.InvitationTab;
import com.quatera.moo.scene.social2.social2tab.RecommendedUsersListTab;
import com.quatera.moo.scene.social2.social2tab.SearchTab;

/**
 * タブ番号: 0=おすすめ, 1=フォロー中, 2=フォロワー, 3=検索, 4=招待
 */
public class Social2TabManager {
    /**
     * The default branch covers tab 0 and any out-of-range index, so for example -1 or 7 both
     * yield the "s_text7" label.
     */
    public static String getTabName(RootStage rootStage, int tab) {
        switch(tab) {
            case 1:
                return LocalizeHolder.INSTANCE.getText("s_text8");
            case 2:
                return LocalizeHolder.INSTANCE.getText("s_text9");
            case 3:
                return LocalizeHolder.INSTANCE.getText("s_text10");
            case 4:
                return LocalizeHolder.INSTANCE.getText("s_text11");
            default:
                return LocalizeHolder.INSTANCE.getText("s_text7");
        }
    }

    /**
     * Image names are always the tab index plus one, as strings "1" through "5". An out-of-range
     * index gets "1", the same as tab 0.
     */
    public static String getTabImageName(RootStage rootStage, int tab) {
        switch(tab) {
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            default:
                return "1";
        }
    }

    /**
     * Returns one flag per tab, five in all. Only the three list tabs (0, 1, 2) can be true. Each
     * needs cargo to be enabled and a non-empty list of new helping users for that tab's list.
     * Tabs 3 and 4 are always false.
     */
    public static boolean[] createShowHelpingUserFirstArray(RootStage rootStage) {
        boolean[] showNewHelpingUserFirst = new boolean[5];
        // Evaluated once so that all three list flags share the same cargo check.
        boolean isEnabledGrokeEventCargo = GrokeEventManager.isEnabledCargo(rootStage.gameData);
        showNewHelpingUserFirst[0] =
                isEnabledGrokeEventCargo &&
                        GrokeEventDataManager.getNewHelpingRecommendedUsers(rootStage.gameData).size != 0;
        showNewHelpingUserFirst[1] =
                isEnabledGrokeEventCargo &&
                        GrokeEventDataManager.getNewHelpingFollowingUsers(rootStage.gameData).size != 0;
        showNewHelpingUserFirst[2] =
                isEnabledGrokeEventCargo &&
                        GrokeEventDataManager.getNewHelpingFollowers(rootStage.gameData).size != 0;
        showNewHelpingUserFirst[3] = false;
        showNewHelpingUserFirst[4] = false;
        return showNewHelpingUserFirst;
    }

    /**
     * The list tabs take their flag from the scene's array at their own index. The search and
     * invitation tabs take the scene model instead.
     */
    public static Social2TabContent createTabContent(RootStage rootStage, FarmScene farmScene, Social2Scene social2Scene, int tab) {
        switch(tab) {
            case 1:
                return new FollowingListTab(social2Scene, social2Scene.showNewHelpingUserFirst[1]);
            case 2:
                return new FollowerListTab(social2Scene, social2Scene.showNewHelpingUserFirst[2]);
            case 3:
                return new SearchTab(rootStage,social2Scene.model, social2Scene);
            case 4:
                return new InvitationTab(rootStage,social2Scene.model);
            default:
                return new RecommendedUsersListTab(social2Scene, social2Scene.showNewHelpingUserFirst[0]);
        }
    }
}
