/*
 * Base for the panels of the ranking event scene. Each panel is sized 800 by 470 and works out,
 * from the event's reward table, the last rank that still earns a reward. It formats ranks and
 * language-specific resource names for its subclasses. Anything added to autoDisposables is
 * released when the panel is disposed.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.RankingEventManager;

public abstract class AbstractTabContent extends AbstractComponent {

    protected final RankingEventScene scene;
    protected final Group contentLayer;
    protected Array<Disposable> autoDisposables = new Array<>();
    protected int rankingLimit;

    public AbstractTabContent(RankingEventScene scene, Group contentLayer) {
        this.scene = scene;
        this.contentLayer = contentLayer;
        setSize(800, 470);
        // rankingLimit starts at 0 and ends as the largest rank[1] among the reward ranges, so
        // ranges [1,10] and [11,100] give 100.
        for (RankingEventManager.RankingEventInfo.RankReward ranking : scene.rankingEventInfo.rankRewards) {
            if (rankingLimit < ranking.rank[1]) {
                rankingLimit = ranking.rank[1];
            }
        }
    }

    public static final Color TEXT_RED_COLOR = new Color(0.7529412F, 0.15294118F, 0.14117648F, 1f);
    public static final Color TEXT_GREEN_COLOR = new Color(0.3529412F, 0.54509807F, 0.10980392F, 1f);
    public static final Color TEXT_BLUE_COLOR = new Color(0.24313726F, 0.53333336F, 0.7764706F, 1f);

    public abstract void init();

    public void refreshFollowStatus() {
    }

    public void refreshPoint() {
    }

    public abstract String getTabName();

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    public abstract void onShowScene();

    public String rankingText(int ranking) {
        // Ranks below 1 or past the last rewarded rank show "---" instead of a number: with a
        // limit of 100, rank 150 reads "---". With no rewards the limit stays 0, so every rank
        // does.
        if (ranking < 1 || ranking > rankingLimit) {
            return LocalizeHolder.INSTANCE.getText("ranking_event03", "---");
        }
        return LocalizeHolder.INSTANCE.getText("ranking_event03", Integer.toString(ranking));
    }

    protected String getLangResourceName(String base) {
        // For example, base "banner" with a language constant named EN gives "banner_en".
        return base + "_" + scene.rootStage.gameData.sessionData.lang.name().toLowerCase();
    }
}
