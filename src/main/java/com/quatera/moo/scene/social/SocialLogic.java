/*
 * Holds shared friend-list helpers: two comparators for sorting FriendModel lists, and a formatter
 * that turns a last-login timestamp into an elapsed-time string with localized units.
 */
package com.quatera.moo.scene.social;

import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.social.model.FriendModel;

import java.util.Comparator;

public class SocialLogic {
    public static final Comparator<FriendModel> decendingOrderByFavorite = new Comparator<FriendModel>() {
        @Override
        public int compare(FriendModel o1, FriendModel o2) {
            // Favorites sort before non-favorites. Two models with the same flag compare equal,
            // which leaves their relative order to the sort.
            return o1.isFavorite() == o2.isFavorite() ? 0 : o2.isFavorite() ? 1 : -1;
        }
    };
    public static final Comparator<FriendModel> decendingOrderByLastLogin = new Comparator<FriendModel>() {
        @Override
        public int compare(FriendModel o1, FriendModel o2) {
            long result = o2.getLastLogin() - o1.getLastLogin();
            // A larger getLastLogin gives a positive difference, so newer logins sort first. The
            // difference is reduced to its sign rather than cast to int.
            return result < 0 ? -1 :
                    result > 0 ? 1 :
                            0;
        }
    };

    public static String lastLogin(long targetTime) {
        long now = System.currentTimeMillis();
        String s;
        // Counts whole seconds from now, and a future timestamp gives the dashed placeholder. Each
        // branch divides interval in place, so later checks see minutes and then hours. For
        // example, 7500 s becomes 125 min and then 2 h, giving "2" plus w_hr. 90000 s becomes 25
        // h, giving "1" plus w_day.
        int interval = (int) ((now - targetTime) / 1000);
        if (interval < 0) {
            s = "-------";
        } else if (interval < 60) {
            s = interval + LocalizeHolder.INSTANCE.getText("w_sec", "");
        } else if ((interval /= 60) < 60) {
            s = interval + LocalizeHolder.INSTANCE.getText("w_min", "");
        } else if ((interval /= 60) < 24) {
            s = interval + LocalizeHolder.INSTANCE.getText("w_hr", "");
        } else {
            s = (interval / 24) + LocalizeHolder.INSTANCE.getText("w_day", "");
        }
        return s;
    }
}
