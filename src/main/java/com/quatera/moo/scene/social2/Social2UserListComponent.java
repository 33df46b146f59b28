/*
 * Puts a Social2UserList inside a horizontal scroll pane and loads users in batches of 20. Loading
 * happens at init and whenever the scroll position passes the end of the list. Subclasses supply
 * the full list of target codes and the user order. isUpdating allows only one request at a time,
 * and the request goes through Social2DataManager.queryDBProxy. Results come back on the game
 * thread, where users are sorted, added and recorded as shown. On failure a network error dialog
 * appears, and a later load can retry.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

/**
 * ソーシャル2のユーザリストの基底コンポーネント。
 * ユーザリストとスクロールバーを生成し、スクロールに応じて未表示のユーザを読み込む。
 */
public abstract class Social2UserListComponent extends AbstractComponent implements Comparator<Social2User> {
    /**
     * The most codes requested by one scroll-triggered or initial load.
     */
    private static final int NUMBER_OF_FETCHED_USERS_AT_A_TIME = 20;
    /**
     * スクロールペイン下端でタッチを無視する高さ。
     */
    private static final int IGNORE_HEIGHT = 20;
    final RootStage rootStage;
    private final Social2Scene social2Scene;
    /**
     * Created in init, so it is null before init runs.
     */
    Social2UserList social2UserList;
    ScrollPaneH scrollPaneH;
    Social2UserList.Social2UserComponentFactory userComponentFactory;
    /**
     * Codes already added to the list. They decide which codes the next batch takes.
     */
    final ObjectSet<String> showingUsersCodes;
    /**
     * Set just before a request and cleared by the success or failure handler on the game thread.
     * This blocks overlapping loads that could request the same codes twice.
     */
    boolean isUpdating;

    public Social2UserListComponent(RootStage rootStage, Social2Scene social2Scene, Social2UserList.Social2UserComponentFactory userComponentFactory) {
        this.rootStage = rootStage;
        showingUsersCodes = new ObjectSet<String>();//TODO 肥大化に注意
        this.social2Scene = social2Scene;
        this.userComponentFactory = userComponentFactory;
    }

    public Social2UserList getSocial2UserList() {
        return social2UserList;
    }

    public ScrollPaneH getScrollPaneH() {
        return scrollPaneH;
    }

    protected Social2UserList.Social2UserComponentFactory getSocial2UserComponentFactory() {
        return userComponentFactory;
    }

    protected void setSocial2UserComponentFactory(Social2UserList.Social2UserComponentFactory factory) {
        userComponentFactory = factory;
    }

    /**
     * Scans every shown code; gives the same answer as a set lookup.
     */
    public boolean isShowing(String userCode) {
        for (String code : showingUsersCodes) {
            if (userCode.equals(code))
                return true;
        }
        return false;
    }

    public ObjectSet<String> getShowingUsersCodes() {
        // A copy, so callers cannot change which codes count as shown.
        return new ObjectSet<String>(showingUsersCodes);
    }

    @Override
    public void init() {
        // The list delegates its ordering back to this component's compare, so fetched batches and
        // the list use the same order.
        social2UserList = new Social2UserList(rootStage, social2Scene,userComponentFactory) {
            @Override
            protected int compare(Social2User user1, Social2User user2) {
                return Social2UserListComponent.this.compare(user1, user2);
            }
        };

        scrollPaneH = new ScrollPaneH(rootStage, social2UserList) {
            @Override
            protected void visualScrollX(float percentX) {
                super.visualScrollX(percentX);
                // Example: with a group 1000 wide and a pane 400 wide, any value above 600
                // triggers the next batch. loadUsers ignores the call while a load is running, so
                // repeated scroll events do not stack requests.
                if (isBeyondUserList(percentX)) {
                    Social2UserListComponent.this.loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
                }
            }

            private boolean isBeyondUserList(float percentX) {
                return percentX > social2UserList.getHorizontalGroup().getWidth() - scrollPaneH.getWidth();
            }

            /**
             * 下端のスクロールバー領域へのタッチは無視する。
             */
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Touches in the top IGNORE_HEIGHT pixels of the pane return no actor. Because the
                // pane is 20 taller than this component, that band lies above the component's own
                // bounds.
                if (y >= getHeight() - IGNORE_HEIGHT) {
                    return null;
                }
                return super.hit(x, y, touchable);
            }
        };
        // The pane is IGNORE_HEIGHT taller than this component; sizeChanged keeps that difference.
        scrollPaneH.setSize(getWidth(), getHeight() + IGNORE_HEIGHT);
        scrollPaneH.setScrollBarPositions(true, false);
        addActor(scrollPaneH);
        // The pane is laid out before the first load so its size is settled.
        refreshScrollbarArea();
        loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
    }


    public void refreshScrollbarArea() {
        scrollPaneH.invalidate();
        scrollPaneH.layout();
    }


    public void refreshUserComponents() {
        social2UserList.refreshComponents();
    }

    /**
     * number caps the batch. Nothing happens while a load is running or once every target code is
     * shown.
     */
    public void loadUsers(int number) {
        if (isUpdating) {
            return;
        }
        Array<String> notShownUsersCodes = getNotShownUsersCodes(number);
        if (notShownUsersCodes.size == 0)
            return;
        loadUsers(notShownUsersCodes);
    }

    /**
     * Also used directly for specific codes. The isUpdating guard applies here as well.
     */
    public void loadUsers(Array<String> userCodes) {
        if (isUpdating) {
            return;
        }
        Social2UserDBProxy.Social2UserDBProxyCallback callback = new Social2UserDBProxy.Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(final ObjectMap<String, Social2User> response) {
                // The proxy may call back from another thread, such as the new thread used for
                // empty input, so UI work is moved to the game thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccessInFetchingUsers(response);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailureToFetchUsers();
                    }
                });
            }
        };
        isUpdating = true;
        Social2DataManager.queryDBProxy(rootStage.gameData, userCodes, callback);
    }

    protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
        Array<Social2User> users = response.values().toArray();
        // The batch is sorted here, and addUsers sorts the whole list again after adding.
        users.sort(this);
        social2UserList.addUsers(users);
        refreshScrollbarArea();
        // Only codes actually returned are marked shown. Codes the server omitted stay unshown and
        // are requested again by a later load.
        showingUsersCodes.addAll(response.keys().toArray());
        isUpdating = false;
    }

    protected abstract Array<String> getTargetSocial2UsersCodes();

    protected void onFailureToFetchUsers() {
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
        isUpdating = false;
    }

    private Array<String> getNotShownUsersCodes(int number) {
        Array<String> notShownUsersCodes = new Array<String>();
        Array<String> allUserCodes = getTargetSocial2UsersCodes();
        // Shortcut by size: for example, with 45 target codes and 45 shown, an empty array is
        // returned without a scan.
        if (showingUsersCodes.size == allUserCodes.size) {
            return notShownUsersCodes;
        }
        for (String code : allUserCodes) {
            if (showingUsersCodes.contains(code)) {
                continue;
            }
            notShownUsersCodes.add(code);
            // Example: with number 20, 45 targets and the first 20 shown, this returns the next 20
            // codes in target order.
            if (notShownUsersCodes.size >= number) {
                break;
            }
        }
        return notShownUsersCodes;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the pane IGNORE_HEIGHT taller than this component after a resize.
        scrollPaneH.setSize(getWidth(), getHeight() + IGNORE_HEIGHT);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the list disposes each user component it still holds.
        social2UserList.dispose();
    }
}
