/*
 * Fetches the newest 100 ticket history entries for the current player and delivers them through a
 * callback. The request is posted through the connection manager, and both outcomes are handed
 * back to the game thread. On success, the histories are first stored in the session cache and
 * then passed to onSuccess; on failure, onError is called.
 */
package com.quatera.moo.logic;

import com.quatera.moo.api.ticket.TicketHistory;
import com.quatera.moo.api.ticket.model.TicketHistoryData;
import com.quatera.moo.api.ticket.model.TicketHistoryReq;
import com.quatera.moo.api.ticket.model.TicketHistoryRes;
import com.quatera.moo.framework.RootStage;

public class TicketHistoryManager {

    public static void fetchTicketHistory(RootStage rootStage, Callback<TicketHistoryData[]> callback) {
        TicketHistoryReq request = new TicketHistoryReq();
        request.code = rootStage.gameData.coreData.code;
        request.limit = 100; //チケット交換所では履歴100件表示
        request.offset = 0;

        // The cache is written before onSuccess runs, so the callback already sees the new
        // histories. Each super call runs before the switch to the game thread.
        TicketHistory ticketHistory = new TicketHistory("https://api.example/c/ticket/history", request, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(TicketHistoryRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.ticketHistoriesCache = response.histories;
                        callback.onSuccess(response.histories);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(ticketHistory);
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError();
    }

    private TicketHistoryManager() {
    }
}
