/*
 * Dialog for changing the player's name, gated by a "changeable at" timestamp held by
 * NameDataManager. init compares that timestamp with the clock and shows either the change
 * instructions or a locked notice with a live countdown, which act refreshes every frame until
 * dispose. Tapping the input area opens the platform text prompt; the entered text goes through
 * updateText and enables OK when it is non-empty. OK posts the name change and then a home
 * request, whose response refreshes cooldown data, the user name and quest progress before the
 * parent scene shows its confirmation. init sets a save-suspension flag that dispose clears.
 */
package com.quatera.moo.scene.name_change;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.home.Home;
import com.quatera.moo.api.home.HomeRes;
import com.quatera.moo.api.name.NameChange;
import com.quatera.moo.api.name.NameChangeRes;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NameDataManager;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.menu.NameChangeScene;

import java.util.concurrent.TimeUnit;

public class NameChangeDialog extends CommonWindow {

  /**
   * 破棄後は act() で残り時間テキストを更新しない
   */
  private boolean isDisposed = false;

  /**
   * Tappable box that opens the text prompt; it is enabled only when the cooldown has passed.
   */
  private AbstractButton inputArea;
  /**
   * Current name text, placed in inputArea's image group so it scales with the box.
   */
  private TextObject name;
  private CommonButton okButton;
  /**
   * Parent scene; it opens the result dialogs and is closed together with this dialog by the close
   * button.
   */
  private NameChangeScene nameChangeScene;
  /**
   * Half-transparent black overlay over the input box, visible while inputArea is disabled.
   */
  private AtlasImage nameButtonFilter;
  /**
   * Value sent as the new name; updateText at the end of init sets it to the current user name.
   */
  private String nameText;
  /**
   * Dimming overlay for okButton, visible while OK is disabled.
   */
  private AtlasImage buttonFilter;
  /**
   * Created only in the locked state; staying null tells act there is no countdown to draw.
   */
  private TextObject timeText;


  /**
   * Only the parent is stored here, because every actor is built in init and the fields stay null
   * until it runs.
   */
  public NameChangeDialog(final RootStage rootStage, NameChangeScene nameChangeScene) {
    super(rootStage);
    this.nameChangeScene = nameChangeScene;
    this.name = null;
    this.timeText = null;
    this.inputArea = null;
    this.nameText = "";
    this.okButton = null;
    this.nameButtonFilter = null;
    this.buttonFilter = null;
  }

  @Override
  protected void init(Group g) {
    super.init(g);

    int nyoroLevel = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData);
    LocalizeHolder lh = LocalizeHolder.INSTANCE;


    boolean isEnableNameChange = false;
    // Whole epoch seconds, matching changeabledAt, which getNextTimeText scales by 1000 to get
    // milliseconds. Equality counts as open: with changeabledAt 1000 and a current time of 1000,
    // the change is allowed.
    long systemCurrentTime = System.currentTimeMillis() / 1000L;
    long changeabledAt = NameDataManager.INSTANCE.getChangeabledAt();
    if (changeabledAt <= systemCurrentTime) {
      isEnableNameChange = true;
    }
    Logger.debug("NameChangeDialog:init() isEnableNameChange = " + isEnableNameChange + ", systemCurrentTime = " + systemCurrentTime + ", systemCurrentTime = " + systemCurrentTime);


    TextObject nameChangeText1 = new TextObject(rootStage, 1024, 128);
    nameChangeText1.setFont(1);
    nameChangeText1.setColor(Color.BLACK);
    nameChangeText1.setText(isEnableNameChange ? lh.getText("name_change_text1") : lh.getText("name_change_text6"), 29, 1, (int) window.getWidth() - 50);
    window.addActor(nameChangeText1);
    autoDisposables.add(nameChangeText1);
    PositionUtil.setAnchor(nameChangeText1, Align.top, 0, -60);

    TextObject nameChangeText2 = new TextObject(rootStage, 1024, 256);
    nameChangeText2.setFont(1);
    nameChangeText2.setColor(Color.BLACK);
    nameChangeText2.setText(isEnableNameChange ? lh.getText("name_change_text2") : lh.getText("name_change_text7"), 29, 0, (int) window.getWidth() - 180);
    window.addActor(nameChangeText2);
    autoDisposables.add(nameChangeText2);
    PositionUtil.setAnchor(nameChangeText2, Align.center, 0, 60);

    // Locked state only: a red notice and the countdown sit side by side, 140 left and 140 right
    // of centre; act fills in the countdown text.
    if (!isEnableNameChange) {
      TextObject nameChangeText8 = new TextObject(rootStage, 1024, 256);
      nameChangeText8.setFont(1);
      nameChangeText8.setColor(Color.RED);
      nameChangeText8.setText(lh.getText("name_change_text8"), 24, 0, (int) window.getWidth() - 180);
      window.addActor(nameChangeText8);
      autoDisposables.add(nameChangeText8);
      PositionUtil.setAnchor(nameChangeText8, Align.center, -140, 0);

      timeText = new TextObject(rootStage, 1024, 256);
      timeText.setFont(1);
      timeText.setColor(Color.RED);
      window.addActor(timeText);
      autoDisposables.add(timeText);
      PositionUtil.setAnchor(timeText, Align.center, 140, 0);
    }

    TextObject nameChangeText3 = new TextObject(rootStage, 1024, 256);
    nameChangeText3.setFont(1);
    nameChangeText3.setColor(Color.BLACK);
    nameChangeText3.setText(lh.getText("name_change_text3"), 29, 0, (int) window.getWidth() - 180);
    window.addActor(nameChangeText3);
    autoDisposables.add(nameChangeText3);
    PositionUtil.setAnchor(nameChangeText3, Align.bottom, -200, 85);

    TextureAtlas social2 = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

    TextureAtlas.AtlasRegion nameButtonBg = social2.findRegion("social_window_coad1");
    inputArea = new AbstractButton(rootStage, nameButtonBg) {
      @Override
      public void init() {
        super.init();
      }

      @Override
      public void onClick() {
        // The prompt's callback is handed to runGameThread, so the actor and button changes happen
        // on the game thread.
        Input.TextInputListener listener = new Input.TextInputListener() {
          @Override
          public void input(final String text) {
            rootStage.environment.runGameThread(new Runnable() {
              @Override
              public void run() {
                updateText(text);
                // Only an exactly empty string keeps OK disabled; a single space " " enables it.
                okButton.setEnabled(!text.equals(""));
              }
            });
          }

          @Override
          public void canceled() {
            Logger.debug("Input.TextInputListener#canceled()");
          }
        };
        // Empty title, default text and hint, so the prompt opens blank rather than prefilled with
        // the current name.
        Gdx.input.getTextInput(listener, "", "", "");
      }

      // Touchability and the overlay switch together; nameButtonFilter must already exist when
      // this runs.
      @Override
      public void setEnabled(boolean enabled) {
        if (enabled) {
          super.setEnabled(true);
          this.setTouchable(Touchable.enabled);
          nameButtonFilter.setVisible(false);
        } else {
          super.setEnabled(false);
          this.setTouchable(Touchable.disabled);
          nameButtonFilter.setVisible(true);
        }
      }
    };
    // Enlarges the box by 1.5 relative to the atlas's own scale constant; updateText divides its
    // font size by the resulting scale.
    inputArea.setScale(inputArea.getScaleX() * 1.5f / TextureAtlasConstants.SOCIAL2_SCALE);
    window.addActor(inputArea);
    PositionUtil.setAnchor(inputArea, Align.center, 0, -50);

    // Same region as the box background, drawn with the single-colour shader so the tint below
    // darkens exactly the box's shape; the shader is reset so later actors draw normally.
    nameButtonFilter = new AtlasImage(social2.findRegion("social_window_coad1")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        super.draw(batch, parentAlpha);
        batch.setShader(null);
      }
    };
    inputArea.imageGroup.addActor(nameButtonFilter);
    nameButtonFilter.setColor(0f, 0f, 0f, 0.5f);
    // Must come after nameButtonFilter is created, since setEnabled uses it.
    inputArea.setEnabled(isEnableNameChange);


    name = new TextObject(rootStage, 256, 64);
    inputArea.imageGroup.addActor(name);
    PositionUtil.setAnchor(name, Align.center, 0, 0);

    okButton = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        // Disabled first so repeated taps cannot post a second request while one is in flight;
        // every completion path below turns it back on.
        okButton.setEnabled(false);
        // Sends nameText, the last value passed to updateText.
        NameChange nameChange = new NameChange("https://app-ext.game.example/v2/user/name", NameChangeDialog.this.nameText, rootStage.gameData.sessionData) {
          private boolean isError = false;

          @Override
          public HttpClient.ResultState getResultState() {
            // Reports a network error when the base state does or isError is set, and copies every
            // other field from the base state.
            HttpClient.ResultState defaultState = super.getResultState();
            return new HttpClient.ResultState(defaultState.isNetworkError() || isError, defaultState.getMaintenanceRes(), defaultState.isRetry(), defaultState.getRetryCount());
          }

          @Override
          public void onSuccess(NameChangeRes response) {
            Logger.debug("Succeeded to NameChange");
            // After a successful change the home data is fetched, so local state follows the
            // server's view.
            Home home = new Home("https://app-ext.game.example//v2/home", rootStage.gameData.sessionData) {
              private boolean isError = false;

              @Override
              public HttpClient.ResultState getResultState() {
                HttpClient.ResultState defaultState = super.getResultState();
                return new HttpClient.ResultState(defaultState.isNetworkError() || isError, defaultState.getMaintenanceRes(), defaultState.isRetry(), defaultState.getRetryCount());
              }

              @Override
              public void onSuccess(HomeRes response) {
                Logger.debug("Succeeded to Home");
                // Refreshing these values means the next opening of the dialog uses the new
                // cooldown.
                NameDataManager.INSTANCE.setCooldownSeconds(response.naming_alert.cooldown_seconds);
                NameDataManager.INSTANCE.setChangeabledAt(response.naming_alert.changeabled_at);
                NameDataManager.INSTANCE.setAlerted(response.naming_alert.alerted);

                rootStage.gameData.coreData.user_name = response.user.name;
                Logger.debug("name = " + response.user.name);
                // Marks save data as modified so the new name gets persisted.
                rootStage.gameData.sessionData.isModifySaveData = true;
                // クエスト進行
                QuestManager.progressQuestType4(rootStage.gameData);
                NameChangeDialog.this.closeScene();
                NameChangeDialog.this.closeScene();
                // The confirmation dialog is opened by the parent scene, because this dialog is
                // being closed.
                nameChangeScene.openNameChangedDialog();
                okButton.setEnabled(true);
              }

              @Override
              public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                Logger.debug("Failed to Home");
                okButton.setEnabled(true);
                nameChangeScene.openConnectErrorDialog();
                NameChangeDialog.this.closeScene();
              }
            };
            rootStage.connectionManager.post(home);
          }

          // A failed name change leads to the same error dialog as a failed home fetch, and OK is
          // re-enabled.
          @Override
          public void onFailure(int statusCode, byte[] body) {
            super.onFailure(statusCode, body);
            Logger.debug("Failed to NameChange");
            okButton.setEnabled(true);
            nameChangeScene.openConnectErrorDialog();
            NameChangeDialog.this.closeScene();
          }
        };
        rootStage.connectionManager.post(nameChange);
      }

      @Override
      public void setEnabled(boolean enabled) {
        if (enabled) {
          super.setEnabled(true);
          this.setTouchable(Touchable.enabled);
          buttonFilter.setVisible(false);
        } else {
          super.setEnabled(false);
          this.setTouchable(Touchable.disabled);
          buttonFilter.setVisible(true);
        }
      }
    };
    autoDisposables.add(okButton);
    window.addActor(okButton);
    okButton.setScale(0.66f);
    PositionUtil.setAnchor(okButton, Align.bottom, 0, 90);

    TextureAtlas common = rootStage.assetManager.get("image/common.txt");
    AtlasImage okIcon = new AtlasImage(common.findRegion("common_icon_base4")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
        super.draw(batch, parentAlpha);
      }
    };
    okIcon.setScale(0.95f);
    okButton.imageGroup.addActor(okIcon);
    PositionUtil.setCenter(okIcon, 0, 3);

    TextObject ok = new TextObject(rootStage, 256, 64);
    autoDisposables.add(ok);
    ok.setFont(1);
    // Thai text uses size 21 only when the nyoro ship level is above 0; for example, level 0 in
    // Thai, or any level in another language, gives 30.
    int fontSize = nyoroLevel > 0 && rootStage.gameData.sessionData.lang == Lang.TH ? 21 : 30;
    ok.setText(lh.getText("name_change_text4"), fontSize, 0, Color.BLACK, 210);
    okButton.imageGroup.addActor(ok);
    PositionUtil.setCenter(ok, 0, 0);

    TextureAtlas common1 = rootStage.assetManager.get("image/common.txt");
    // Same single-colour tint trick as nameButtonFilter, shaped like the OK button's background.
    buttonFilter = new AtlasImage(common1.findRegion("common_button_halfsquare2")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        super.draw(batch, parentAlpha);
        batch.setShader(null);
      }
    };
    okButton.imageGroup.addActor(buttonFilter);
    buttonFilter.setColor(0f, 0f, 0f, 0.5f);

    // OK starts disabled until text is entered; this must come after buttonFilter is created,
    // since setEnabled uses it.
    okButton.setEnabled(false);

    // Closing leaves both this dialog and the parent scene.
    final CloseButton close = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        NameChangeDialog.this.closeScene();
        nameChangeScene.closeScene();
      }
    };
    autoDisposables.add(close);
    close.setScale(close.getScaleX() * 0.79f);
    close.se = "se/dialog2.wav";
    window.addActor(close);
    PositionUtil.setAnchor(close, Align.topRight, 5, 5);

    // Shows the current name and makes it nameText, while OK stays disabled until the prompt
    // returns non-empty text.
    updateText(rootStage.gameData.coreData.user_name);

    // The flag stays set for the dialog's lifetime; dispose clears it.
    rootStage.gameData.sessionData.isSuspensionSaveData = true;
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    if (timeText == null) {
      return;
    }
    if (isDisposed) {
      return;
    }
    timeText.setText(getNextTimeText(), 24, 0, (int) window.getWidth() - 180);
  }

  public void updateText(String text) {
    // The font size is divided by the box scale so the text keeps a steady on-screen size; for
    // example, at scale 2 a size of 10 is requested, which renders at about 20.
    name.setText(text, 20 / inputArea.getScaleX(), 0, Color.BLACK, (int) this.getWidth());
    nameText = text;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Set after the base dispose so later act calls skip the countdown.
    isDisposed = true;
    rootStage.gameData.sessionData.isSuspensionSaveData = false;
  }

  /**
   * Splits the remaining milliseconds into days, hours, minutes and seconds, each taken from what
   * is left after the larger units, with TimeUnit truncating. The largest unit that is at least 1
   * picks the format: 90061 s left gives 1 d 1 h 1 m 1 s with t_day_hr_min_sec, and 3599 s gives 0
   * h 59 m 59 s with t_min_sec.
   */
  private String getNextTimeText() {
    long changeabledAt = NameDataManager.INSTANCE.getChangeabledAt();
    long milliseconds = changeabledAt * 1000L - System.currentTimeMillis();
    long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
    long hours = TimeUnit.MILLISECONDS.toHours((milliseconds - TimeUnit.DAYS.toMillis(days)));
    long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis((hours)));
    long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
    if (days >= 1) {
      return LocalizeHolder.INSTANCE.getText("t_day_hr_min_sec", days,hours,minutes,seconds);
    } else {
      if (hours >= 1) {
        return LocalizeHolder.INSTANCE.getText("t_hr_min_sec", hours,minutes,seconds);
      } else {
        if (minutes >= 1) {
          return LocalizeHolder.INSTANCE.getText("t_min_sec", minutes,seconds);

        } else {
          return LocalizeHolder.INSTANCE.getText("t_sec", seconds);
        }
      }
    }
  }

}
