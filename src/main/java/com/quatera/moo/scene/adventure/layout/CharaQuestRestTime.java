/*
 * Rest-time display for character quests that, on every refresh, shows only the plain formatted
 * time and hides the long-time, day and placeholder parts.
 */
package com.quatera.moo.scene.adventure.layout;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class CharaQuestRestTime extends RestTime {

    public CharaQuestRestTime(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void refresh(long restTime) {
        final String formattedTime = AdventureLogic.formatRestTime(restTime);

        time.setVisible(true);
        longTime.setVisible(false);
        days.setVisible(false);
        dayUnit.setVisible(false);
        placeholder.setVisible(false);
        time.setText(formattedTime, 30, 0, -1);
    }

    @Override
    public void showPlaceholder() {
        // このシーンは常に表示
    }
}
