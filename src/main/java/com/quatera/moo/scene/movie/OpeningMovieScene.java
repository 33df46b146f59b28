/*
 * Scene that hosts the full-screen opening movie in front of a stacked white and black backdrop,
 * and on close records that the movie was seen before fading to the title. The constructor stops
 * the BGM. init adds white and then black, so black covers white until setBackgroundColorToWhite
 * hides it. playMovie hands this scene to the environment's movie player, which can then call back
 * into it.
 */
package com.quatera.moo.scene.movie;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class OpeningMovieScene extends SceneObject {
  private FillRectObject white;
  private FillRectObject black;

  public OpeningMovieScene(RootStage rootStage) {
    super(rootStage);
    rootStage.environment.getBgmManager().stop();
  }

  @Override
  protected void init(Group group) {
    white = new FillRectObject(1, 1, 1, 1);
    white.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    group.addActor(white);

    // Added after white so it draws on top, which makes the backdrop black until it is hidden.
    black = new FillRectObject(0, 0, 0, 1);
    black.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    group.addActor(black);
  }


  public void playMovie() {
    rootStage.environment.getFullScreenMovie(this).play();
  }

  public void setBackgroundColorToWhite() {
    black.setVisible(false);
  }


  @Override
  public void closeScene() {
    // The local save is written only the first time the scene closes, not on every replay.
    if (rootStage.gameData.localSaveData.isPlayedOpeningMovie == false) {
      rootStage.gameData.localSaveData.isPlayedOpeningMovie = true;
      rootStage.saveDataManager.saveLocalData(rootStage.gameData);
    }

    goToTitleScene();
  }

  private void goToTitleScene() {
    rootStage.fadeLayer.goToTitleScene(rootStage);
  }

  @Override
  protected void onBack() {
    // なにもしない
  }

  @Override
  protected void dispose() {

  }
}
