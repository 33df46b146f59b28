/*
 * Lists the characters that can receive a letter, tracks one selected entry, and sends a letter to
 * a character while charging the configured ruby price. refreshCharas rebuilds the list from
 * TravelLogic, and update moves the selected flag between entries. getSentChara reads the stored
 * letter character id back as a Chara.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelLetterModel {
    private final GameData gameData;
    /**
     * An ordered array with an initial capacity of 64, typed so that its backing array is
     * LetterCharacterModel[].
     */
    public final Array<LetterCharacterModel> charas = new Array<LetterCharacterModel>(true, 64, LetterCharacterModel.class);
    private LetterCharacterModel current;

    public TravelLetterModel(GameData gameData) {
        this.gameData = gameData;
        refreshCharas();
    }

    public final void refreshCharas() {
        // The list is cleared first, so repeated calls replace the entries instead of appending.
        // Each entry's index is its position in the new list.
        charas.clear();
        Array<Chara> letterCharas = TravelLogic.extractLetterCharas(gameData);
        for (int i = 0; i < letterCharas.size; i++) {
            LetterCharacterModel model = new LetterCharacterModel(letterCharas.get(i), i);
            charas.add(model);
        }
    }

    /**
     * An inner class, so its methods can use the enclosing model's gameData.
     */
    public class LetterCharacterModel {
        public final Chara chara;
        public final int index;
        private boolean selected;

        public LetterCharacterModel(Chara chara, int index) {
            this.chara = chara;
            this.index = index;
        }

        public String getProgressText() {
            // Shows progress against the VISITOR threshold, in the form "progress/threshold".
            return CollectionManager.getCharaProgress(gameData, chara.id) + "/" + CollectionManager.CharaStatus.VISITOR.threshold;
        }

        public boolean isEventChara() {
            long serverTime = System.currentTimeMillis();
            return TravelEventLogic.isHeartUpTarget(gameData, chara, serverTime);
        }
    }

    /**
     * The old flag is cleared before the new one is set, so passing the current entry again keeps
     * it selected, and passing null deselects everything.
     */
    public void update(LetterCharacterModel target) {
        if (current != null) {
            current.selected = false;
        }
        if (target != null) {
            target.selected = true;
        }
        current = target;
    }

    public int getCost() {
        return SettingHolder.INSTANCE.getSetting().explore_mail_price;
    }

    public LetterCharacterModel getCurrent() {
        return current;
    }

    public Chara getSentChara() {
        int charaId = gameData.userData.travel_data.letter_chara;
        // A negative stored id means no letter has been sent, so null is returned.
        if (charaId < 0) {
            return null;
        } else {
            return CharaHolder.INSTANCE.findById(charaId);
        }
    }

    /**
     * The parameter hides the current field, so the entry passed in is the one sent. The letter is
     * recorded first, then the price is deducted, with a cause that carries the character id.
     */
    public void send(LetterCharacterModel current) {
        TravelDataManager.sendLetter(gameData, current.chara.id);
        UserDataManager.addRuby(gameData, -getCost(), new ApiCause(ApiCause.CauseType.EXPLORE, "chara_id=" + current.chara.id));
    }

    public int getShortRubyCount() {
        // A positive result is the number of rubies missing.
        return getCost() - gameData.coreData.ruby;
    }
}
