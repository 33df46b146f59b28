/*
 * Sends a serial code to a pre-registration campaign endpoint and passes the outcome to a callback
 * that the caller supplies. sendRewardCode builds the request from the stage's environment (app
 * version, OS) and the stored core code. It wraps the request in an anonymous PreRegistration
 * whose overrides turn the server result into callback calls, then queues it on the connection
 * manager.
 */
package com.quatera.moo.scene.menu.reward.logic;

import com.quatera.moo.api.campaign.PreRegistration;
import com.quatera.moo.api.campaign.model.PreRegistrationReq;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class RewardCodeManager {
  private final RootStage rootStage;

  public RewardCodeManager(final RootStage rootStage) {
    this.rootStage = rootStage;
  }

  public void sendRewardCode(final String serialCode, final RewardCallback callback) {
    PreRegistrationReq req = new PreRegistrationReq();
    req.clientVersion = rootStage.environment.getAppVersion();
    req.code = rootStage.gameData.coreData.code;
    req.targetType = rootStage.environment.getOS();
    req.serialCode = serialCode;
    PreRegistration post = new PreRegistration("https://app.game.example/c/campaign/prereg", req, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(PreRegistrationRes res) {
        // Base-class handling runs before the result code is inspected.
        super.onSuccess(res);
        Logger.debug("rescode " + res.resultCode);
        // A response with result code 9 arrives as an HTTP success but goes down the callback's
        // failure path, so callers handle it like a transport failure.
        if (9 == res.resultCode) {
          Logger.debug("不正なシリアルコード");
          callback.onFailure(-1);
        } else {
          callback.onSuccess(res);
        }
      }

      @Override
      public void onFailure(int statusCode, byte[] body) {
        super.onFailure(statusCode, body);
        // The real status code is dropped, so callers get the same -1 here as for result code 9.
        callback.onFailure(-1);
      }
    };
    rootStage.connectionManager.post(post);
  }

  /**
   * In this class, onFailure is called only with -1 and never with an HTTP status.
   */
  public interface RewardCallback {
    public void onSuccess(PreRegistrationRes response);

    public void onFailure(int statusCode);
  }
}
