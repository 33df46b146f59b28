package com.quatera.moo.scene.quest.model;

import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.framework.RootStage;

/**
 * One quest as the quest list and the clear pane show it.
 */
public class QuestDetailModel {
    private final boolean priority;
    private final int id;
    private final String title;
    private final String description;
    private final boolean cleared;
    private final int xp;
    private final int shell;
    private final int ruby;

    /**
     * @param priority quest of the place being shown (farm or home); drawn on the lighter row
     * @param cleared  the quest has just been cleared
     */
    public QuestDetailModel(boolean priority, int id, String title, String description, boolean cleared, int xp, int shell, int ruby) {
        this.priority = priority;
        this.id = id;
        this.title = title;
        this.description = description;
        this.cleared = cleared;
        this.xp = xp;
        this.shell = shell;
        this.ruby = ruby;
    }

    /**
     * Model of a quest that has just been cleared.
     */
    public static QuestDetailModel create(RootStage rootStage, Quest quest) {
        return new QuestDetailModel(true, quest.id, quest.getName(rootStage.gameData.sessionData.lang),
                quest.getHint(rootStage.gameData.sessionData.lang), true, quest.reward_xp, quest.reward_shell, quest.reward_ruby);
    }

    public boolean isPriority() {
        return priority;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getXp() {
        return xp;
    }

    public int getShell() {
        return shell;
    }

    public int getRuby() {
        return ruby;
    }
}
