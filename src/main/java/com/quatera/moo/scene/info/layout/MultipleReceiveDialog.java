/*
 * Shows the summary dialog for receiving several info rewards at once and, when confirmed, plays
 * the reward effects and then works through the follow-up steps. tapped either closes at once or
 * hides its own content and chains one DuplicateIconReceiveDialog per exchanged entry, in
 * infoDataArray order. After the last of those, or directly when nothing was exchanged,
 * consumeSPTicket consumes expired SP tickets one unit at a time, and the disposal of each
 * SPTicketExpiredDialog triggers the next unit. The chain ends by closing this dialog and
 * refreshing infoScene, or, on a network failure, by closing both scenes and returning to the
 * title.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredDialog;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class MultipleReceiveDialog extends ReceiveDialog {

  private final Array<InfoData> infoDataArray;
  /**
   * Maps an entry of infoDataArray to the entry it was exchanged for; only keys that also appear
   * in infoDataArray get a DuplicateIconReceiveDialog.
   */
  private final ObjectMap<InfoData, InfoData> exchangedInfoDatas;
  /**
   * Used as a queue by consumeSPTicket, which decrements rewardCount on the first entry and
   * removes it at zero, so both this array and its InfoData objects change.
   */
  private final Array<InfoData> expiredSPTickets;
  private final InfoScene infoScene;
  private final boolean remainInfoData;

  public MultipleReceiveDialog(final RootStage rootStage, final Array<InfoData> infoDataArray,
                               final ObjectMap<InfoData, InfoData> exchangedInfoDatas, final Array<InfoData> expiredSPTickets,
                               final InfoScene infoScene, final boolean remainInfoData) {
    super(rootStage, infoScene);
    this.infoDataArray = infoDataArray;
    this.exchangedInfoDatas = exchangedInfoDatas;
    this.expiredSPTickets = expiredSPTickets;
    this.infoScene = infoScene;
    this.remainInfoData = remainInfoData;
  }

  @Override
  protected void setUp(Group parent) {
    // The summary text gets the number of rewarded entries as its argument; both texts go into
    // autoDisposables so the window frees them.
    String rewardText = LocalizeHolder.INSTANCE.getText("co_text8", infoDataArray.size);
    TextObject textObject = new TextObject(rootStage, 512, 64);
    autoDisposables.add(textObject);
    textObject.setFont(1);
    textObject.setText(rewardText, 28f, 0, Color.BLACK, 450);
    parent.addActor(textObject);
    PositionUtil.setCenter(textObject, 0, 30);

    // The red note sits 30 below centre, mirroring the summary 30 above.
    if (remainInfoData) {
      String replacedText = LocalizeHolder.INSTANCE.getText("co_text14");
      TextObject replacedTextObject = new TextObject(rootStage, 512, 64);
      autoDisposables.add(replacedTextObject);
      replacedTextObject.setFont(1);
      replacedTextObject.setText(replacedText, 28f, 0, Color.BLACK, 450);
      replacedTextObject.setColor(Color.RED);
      parent.addActor(replacedTextObject);
      PositionUtil.setCenter(replacedTextObject, 0, -30);
    }
  }

  @Override
  protected void tapped() {
    Logger.debug("すべて受け取る画面の受け取るボタンタップ");
    // Cleared before any closeScene call on this dialog, whichever path reaches it.
    useAnimation = false;
    showEffects();
    if (!hasExchangedOrExpiredSPTicketInfoDatas()) {
      closeScene();
      infoScene.update();
      return;
    }

    // The window stays open but hidden behind the follow-up dialogs, and closes only when the SP
    // ticket step finishes or fails.
    contentLayer.setVisible(false);
    fill.setVisible(false);
    showDuplicateIconReceiveDialog();
  }

  private boolean hasExchangedOrExpiredSPTicketInfoDatas() {
    if (exchangedInfoDatas.size != 0) {
      return true;
    }
    return expiredSPTickets.size != 0;
  }

  private void showDuplicateIconReceiveDialog() {

    if (exchangedInfoDatas.size == 0) {
      if (expiredSPTickets.size == 0) {
        return;
      }
      SPTicketManager.startSPTicketConsume(rootStage);
      consumeSPTicket();
      return;
    }

    final Array<DuplicateIconReceiveDialog> dialogs = new Array<>();
    // i advances only when a dialog is added, so index is the dialog's own position in dialogs and
    // index + 1 is the next one; entries without an exchange leave no gap.
    int i = 0;
    for (InfoData infoData : infoDataArray) {
      InfoData exchangedInfoData = exchangedInfoDatas.get(infoData);
      if (exchangedInfoData == null) {
        continue;
      }
      final int index = i;
      dialogs.add(new DuplicateIconReceiveDialog(rootStage, infoData.rewardId, exchangedInfoData, infoScene) {
        @Override
        public void closeScene() {
          super.closeScene();

          // Each dialog shows its successor when it closes; the last hands over to the SP ticket
          // step, starting the consume session only if expired tickets exist.
          if (index != dialogs.size - 1) {
            dialogs.get(index + 1).showScene(MultipleReceiveDialog.this);
          } else {
            if (expiredSPTickets.size != 0) {
              SPTicketManager.startSPTicketConsume(rootStage);
            }
            consumeSPTicket();
          }
        }
      });
      i++;
    }

    // Only the first dialog is shown here; the rest follow through the closeScene overrides above.
    dialogs.get(0).showScene(this);
  }

  private void consumeSPTicket() {
    // End of the chain, reached once the queue is empty, whether it started empty or was drained
    // by repeated calls.
    if (expiredSPTickets.size == 0) {
      SPTicketManager.completeSPTicketConsume(rootStage);
      closeScene();
      infoScene.update();
      return;
    }

    InfoData expiredSPTickeInfoData = expiredSPTickets.get(0);
    // One call consumes one ticket: an entry with rewardCount 3 takes three calls and is removed
    // on the third, when its count drops to 0; the local variable still holds it after removal.
    expiredSPTickeInfoData.rewardCount -= 1;
    if (expiredSPTickeInfoData.rewardCount <= 0) {
      expiredSPTickets.removeIndex(0);
    }
    int rewardId = expiredSPTickeInfoData.rewardId;
    SPTicketModel model = SPTicketManager.getSPTicket(rootStage.gameData.sessionData, rewardId);

    // Stays in wait mode until one of the two callbacks goes through hideWaitTime.
    rootStage.loadingLayer.showAndInitWaitMode();
    rootStage.loadingLayer.showNoTips();
    SPTicketManager.consumeForExpired(rootStage, model, createOnSuccessRunnable(model),
        createOnFailureRunnable());
  }

  private Runnable createOnSuccessRunnable(final SPTicketModel model) {
    return wrapRunnableInHideWaitTimeRunnable(new Runnable() {
      @Override
      public void run() {
        new SPTicketExpiredDialog(rootStage, model) {
          @Override
          public void dispose() {
            super.dispose();
            // Disposing the expired-ticket dialog starts the next unit, so tickets are consumed
            // strictly one after another.
            consumeSPTicket();
          }
        }.showScene(infoScene);
      }
    });
  }

  /**
   * Passes the callback to loadingLayer.hideWaitTime instead of running it directly, so both
   * outcomes of consumeForExpired go through the loading layer shown in consumeSPTicket.
   */
  private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
    return new Runnable() {
      @Override
      public void run() {
        rootStage.loadingLayer.hideWaitTime(runnable);
      }
    };
  }

  private Runnable createOnFailureRunnable() {
    return wrapRunnableInHideWaitTimeRunnable(new Runnable() {
      @Override
      public void run() {
        createNetworkErrorDialog().showScene(infoScene);
      }

      private NetworkErrorDialog createNetworkErrorDialog() {
        return new NetworkErrorDialog(rootStage) {
          @Override
          public void dispose() {
            super.dispose();
            // A failed consume ends the flow: this dialog and infoScene close without animation,
            // the game goes to the title, and no further tickets are consumed.
            MultipleReceiveDialog.this.useAnimation = false;
            MultipleReceiveDialog.this.closeScene();
            infoScene.useAnimation = false;
            infoScene.closeScene();
            this.rootStage.goToTitle();
          }
        };
      }
    });
  }

  private void showEffects() {
    int confirmedShell = 0;
    int confirmedXp = 0;
    int confirmedShellCount = 0;
    int confirmedRubyCount = 0;
    int confirmedRouletteTicketCount = 0;
    // Amounts are summed per type and other types are ignored; shell also counts entries, so shell
    // entries of 10 and 5 give confirmedShell 15 and confirmedShellCount 2.
    for (InfoData infoData : infoDataArray) {
      switch (infoData.rewardType) {
        case InfoData.RewardType.SHELL:
          confirmedShell += infoData.rewardCount;
          confirmedShellCount++;
          break;
        case InfoData.RewardType.XP:
          confirmedXp += infoData.rewardCount;
          break;
        case InfoData.RewardType.RUBY:
          confirmedRubyCount += infoData.rewardCount;
          break;
        case InfoData.RewardType.ROULETTE_TICKET:
          confirmedRouletteTicketCount += infoData.rewardCount;
          break;
      }
    }
    // Effects start one second apart in the order XP, shell, ruby, roulette ticket, counting only
    // those shown: with just shell and ruby, shell starts at 0 and ruby at 1.
    float delay = 0f;
    if (confirmedXp > 0) {
      rootStage.effectLayer.showGetXp(infoScene.farmScene, confirmedXp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
      delay = 1f;
    }

    if (confirmedShell > 0) {
      rootStage.effectLayer.showGetShell(infoScene.farmScene, confirmedShell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
      // Passes one less than the number of shell entries, 1 in the example above.
      infoScene.farmScene.mainStatus.forceIncrementAddingShellCount(confirmedShellCount - 1);
      delay += 1f;
    }

    if (confirmedRubyCount > 0) {
      rootStage.effectLayer.showGetRuby(infoScene.farmScene, confirmedRubyCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
      delay += 1f;
    }

    if (confirmedRouletteTicketCount > 0) {
      rootStage.effectLayer.showGetTicket(infoScene.farmScene, confirmedRouletteTicketCount, TicketType.roulette,
          RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
    }
  }

  /**
   * Each path that finishes this dialog, including the network failure path, comes through here,
   * so the roulette ticket tutorial starts after the close.
   */
  @Override
  public void closeScene() {
    super.closeScene();
    infoScene.farmScene.startRouletteTicketTutorial();
  }
}
