/*
 * Trades square-deco tickets held in the warehouse for a reward. exchange maps the trade item's
 * ticket id to a ticket type and checks the warehouse count. It then drops the reward into the
 * inbox with a note chosen by ticket type, removes the ticket cost from the warehouse and flags
 * save data as modified.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareTradeItem;
import com.quatera.moo.framework.ApiCause;

public class SdecoTicketExchangeManager {
    private SdecoTicketExchangeManager() {}

    public static boolean exchange(GameData gameData, SquareTradeItem item) {
        final SdecoTicketType ticketType = SdecoTicketType.valueOf(item.ticket_id);
        final int numberOfOwned = getNumberOfOwnedTicket(gameData, ticketType);
        // Returns false with no change when too few tickets are held, e.g. 2 owned against
        // ticket_number 3 fails while 3 owned passes.
        if (numberOfOwned < item.ticket_number) {
            return false;
        }

        // 報酬をInboxに入れる
        GeneralRewardManager.GeneralRewardModel reward =
                new GeneralRewardManager.GeneralRewardModel(item.item_type, item.item_code, item.number);
        // The inbox id concatenates without a separator, e.g. item id 7 at 5000 ms gives
        // "squareTradeItem:7exchangedAt5000".
        GeneralRewardManager.dropIntoInbox(gameData,
                reward,
                "squareTradeItem:" + item.id + "exchangedAt" + System.currentTimeMillis(),
                InfoData.Type.SDECO_TICKET_EXCHANGE,
                InfoData.ReasonCode.SDECO_TICKET_EXCHANGE,
                LocalizeHolder.INSTANCE.getText("in_text25"),
                getTicketTypeInfoDataNote(ticketType)
        );

        // チケットを消費する
        WarehouseManager.addWarehouse(gameData, item.ticket_id, -item.ticket_number, ApiCause.CauseType.SDECO_TICKET_EXCHANGE);

        gameData.sessionData.isModifySaveData = true;

        return true;
    }

    /**
     * SUPER_RARE and RARE get their own notes; NORMAL and any other value fall to the default
     * note.
     */
    private static String getTicketTypeInfoDataNote(SdecoTicketType ticketType) {
        if (ticketType == SdecoTicketType.SUPER_RARE) {
            return LocalizeHolder.INSTANCE.getText("in_text28");
        } else if (ticketType == SdecoTicketType.RARE) {
            return LocalizeHolder.INSTANCE.getText("in_text27");
        } else {
            return LocalizeHolder.INSTANCE.getText("in_text26");
        }
    }

    public static int getNumberOfOwnedTicket(GameData gameData, SdecoTicketType ticketType) {
        return WarehouseManager.getWarehouse(gameData, ticketType.itemId);
    }

    /**
     * Links each ticket type to its warehouse item id.
     */
    public enum SdecoTicketType {
        NORMAL(13001),
        RARE(13002),
        SUPER_RARE(13003),
        ;
        public final int itemId;

        SdecoTicketType(int itemId) {
            this.itemId = itemId;
        }

        /**
         * Linear search by item id that returns null when nothing matches, unlike the built-in
         * valueOf(String), which throws.
         */
        public static SdecoTicketType valueOf(int itemId) {
            for (SdecoTicketType type : values()) {
                if (type.itemId == itemId) {
                    return type;
                }
            }

            return null;
        }
    }
}
