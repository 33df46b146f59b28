/*
 * Builds the party reward panel: a scaled and tinted background, flowers and a character, a title
 * and explanation text, a row of reward icons with counts (shell, XP, each item, then event points
 * when positive), and a receive button. The rewards are read from the model once, in the
 * constructor, and kept in fields. That way closeScene replays exactly the amounts that were
 * shown, as pickup effects on the farm. The PARTY_RESULT atlas is loaded synchronously in init and
 * unloaded in dispose, and every text object is registered in autoDisposables.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.model.PartyModel;

class PartyResultScene extends SceneObject {

  private static final float SCALE_BACKGROUND = 0.6f;

  private final PartyModel model;
  private final int shell;

  private final int xp;

  private final IntIntMap items;

  private final FarmScene farm;

  public PartyResultScene(RootStage rootStage, PartyModel model,
      FarmScene farm) {
    super(rootStage);
    // The reward values are captured here rather than read again later, so the panel and the
    // closing effects stay consistent.
    this.model = model;
    this.shell = model.getRewardShell();
    this.xp = model.getRewardXp();
    this.items = model.getRewardItem();
    this.farm = farm;
  }

  @Override
  protected void init(Group layer) {
    Group main = new Group();
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_RESULT);
    // finishLoading blocks until the queued atlas is loaded, because AssetManager.get on the next
    // line throws for an asset that is not loaded yet.
    rootStage.assetManager.finishLoading();
    TextureAtlas atlas = rootStage.assetManager.get(
        "image/dinner_illust_back2.txt", TextureAtlas.class);
    TextureAtlas.AtlasRegion backRegionAlpha = atlas.findRegion("dinner_illust_back2");
    AtlasImage backAlpha = new AtlasImage(backRegionAlpha);
    backAlpha.setScale(1.2352941f);
    // The panel group takes the background's scaled size, so the corner anchors used below line up
    // with the background as it is drawn.
    float backW = backAlpha.getWidth() * backAlpha.getScaleX();
    float backH = backAlpha.getHeight() * backAlpha.getScaleY();
    main.setSize(backW, backH);

    layer.addActor(main);
    PositionUtil.setCenter(main, 0, -20);
    main.addActor(backAlpha);
    PositionUtil.setCenter(backAlpha, 0, 0);

    // A second copy of the background is drawn over the first through the single-color shader at
    // 40% alpha, which tints the panel.
    AtlasImage backBlend = new AtlasImage(backRegionAlpha) {
      private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The color is forced on every frame, so any color set on this actor from outside is
        // overwritten.
        setColor(1f, 1f, 1f, 0.4f);
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        // The batch shader is reset to the default so the actors drawn after this one do not
        // inherit the tint shader.
        batch.setShader(null);
      }
    };
    backBlend.setScale(1.2352941f);
    main.addActor(backBlend);
    PositionUtil.setCenter(backBlend, 0, 0);

    atlas = rootStage.assetManager
        .get("image/common.txt", TextureAtlas.class);

    // 花
    TextureAtlas.AtlasRegion flowerRegion = atlas.findRegion("LvUP_illust_flower1");
    AtlasImage leftFlower = new AtlasImage(flowerRegion);
    // The flowers multiply their existing scale instead of replacing it, which keeps any scale
    // AtlasImage sets on construction.
    leftFlower.setScale(leftFlower.getScaleX() * 0.7f);
    main.addActor(leftFlower);
    PositionUtil.setAnchor(leftFlower, Align.topLeft, -25, 8);

    AtlasImage rightFlower = new AtlasImage(flowerRegion);
    // The right flower reuses the left region mirrored.
    rightFlower.setFlip(true);
    rightFlower.setScale(rightFlower.getScaleX() * 0.7f);
    main.addActor(rightFlower);
    PositionUtil.setAnchor(rightFlower, Align.topRight, 25, 8);
    flowerRegion = atlas.findRegion("LvUP_illust_flower2");
    AtlasImage rightFlower2 = new AtlasImage(flowerRegion);
    rightFlower2.setScale(rightFlower2.getScaleX() * 0.7f);
    main.addActor(rightFlower2);
    PositionUtil.setAnchor(rightFlower2, Align.bottomRight, 25, -23);

    // キャラクタ
    TextureAtlas.AtlasRegion charRegion = atlas.findRegion("LvUP_illust_chara");
    AtlasImage character = new AtlasImage(charRegion);
    character.setScale(character.getScaleX() * 0.7f);
    main.addActor(character);
    PositionUtil.setAnchor(character, Align.bottomLeft, -45, -23);

    TextObject text = new TextObject(rootStage, 512, 32);
    autoDisposables.add(text);
    text.setFont(1);
    text.setText(LocalizeHolder.INSTANCE.getText("di_text17", ""), 29, 0,
            Color.BLACK, -1);
    main.addActor(text);
    PositionUtil.setAnchor(text, Align.top, 0, -50);

    TextObject explain = new TextObject(rootStage, 512, 32);
    autoDisposables.add(explain);
    explain.setFont(1);
    explain.setText(LocalizeHolder.INSTANCE.getText("di_text18", ""), 24, 0,
            Color.BLACK, -1);
    main.addActor(explain);
    PositionUtil.setAnchor(explain, Align.top, 0, -100);

    // eventPoint depends on the event state and the party size; only a positive value adds the
    // event column here and the event effect on close.
    int eventPoint = PartyLogic.getEventPoint(model.eventState, model.getCharas().size);

    // コメント・スコア等
    int baseX = -40 * items.size - 50
        - (eventPoint > 0 ? 50 : 0);

    float itemScale = 0.45f;
    TextureAtlas commonAtlas = (TextureAtlas) rootStage.assetManager
        .get("image/common.txt");
    TextureAtlas.AtlasRegion resultItem = commonAtlas.findRegion("common_icon_money1");
    AtlasImage resultItemImg = new AtlasImage(resultItem);
    resultItemImg.setScale(0.7f);
    main.addActor(resultItemImg);
    PositionUtil.setCenter(resultItemImg, baseX, 0);

    BitmapTextObject itemNum = new BitmapTextObject(this.rootStage, 512, 64);
    this.autoDisposables.add(itemNum);
    itemNum.setFont(2);
    final Color colorCommon = Color.BLACK;
    // The shell count turns blue during SHELL_UP_EVENT and is black otherwise.
    Color color = model.eventState == PartyLogic.EventState.SHELL_UP_EVENT ?
            new Color(15/255f, 107/255f, 185/255f, 1.0f):
            colorCommon;
    itemNum.setText(String.valueOf(shell), 30, 0, color, -1);
    main.addActor(itemNum);
    PositionUtil.setCenter(itemNum, baseX, -45);

    // XP
    baseX += 100;

    TextureAtlas.AtlasRegion xpItem = commonAtlas.findRegion("common_icon_XP");
    AtlasImage xpItemImg = new AtlasImage(xpItem);
    xpItemImg.setScale(0.7f);
    main.addActor(xpItemImg);
    PositionUtil.setCenter(xpItemImg, baseX, 0);

    // The itemNum variable is reused, so each new text object is registered for disposal before
    // the variable is reassigned.
    itemNum = new BitmapTextObject(this.rootStage, 512, 64);
    this.autoDisposables.add(itemNum);
    itemNum.setFont(2);
    itemNum.setText(String.valueOf(xp), 30, 0,
        colorCommon, -1);
    main.addActor(itemNum);
    PositionUtil.setCenter(itemNum, baseX, -45);

    atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
    // Items appear in the map's iteration order; closeScene walks the same map, so the effects
    // follow the same sequence as long as the map is not changed.
    for (IntIntMap.Entry entry : items) {
      baseX += 90;
      // Regions are named by item id, for example key 12 looks up "item12".
      TextureAtlas.AtlasRegion itemRegion = atlas.findRegion("item" + entry.key);
      AtlasImage itemImg = new AtlasImage(itemRegion);
      itemImg.setScale(itemScale);
      main.addActor(itemImg);
      PositionUtil.setCenter(itemImg, baseX, 0);

      itemNum = new BitmapTextObject(this.rootStage, 512, 64);
      this.autoDisposables.add(itemNum);
      itemNum.setFont(2);
      itemNum.setText(String.valueOf(entry.value), 30, 0,
          colorCommon, -1);
      main.addActor(itemNum);
      PositionUtil.setCenter(itemNum, baseX, -45);
    }

    if (eventPoint > 0) {
      baseX += 100;
      TextureAtlas.AtlasRegion eventItem = commonAtlas.findRegion("top_button_event");
      AtlasImage eventItemImg = new AtlasImage(eventItem);
      eventItemImg.setScale(0.7f);
      main.addActor(eventItemImg);
      PositionUtil.setCenter(eventItemImg, baseX, 0);

      itemNum = new BitmapTextObject(this.rootStage, 512, 64);
      this.autoDisposables.add(itemNum);
      itemNum.setFont(2);
      itemNum.setText(String.valueOf(eventPoint), 30, 0,
              colorCommon, -1);
      main.addActor(itemNum);
      PositionUtil.setCenter(itemNum, baseX, -45);
    }

    CommonSmallButton receiveButton = new CommonSmallButton(rootStage) {
      @Override
      public void init() {
        super.init();
        // Widens the button image and its shadow by 20% horizontally, then recenters them; the
        // shadow keeps its 7, -7 offset.
        image.setScaleX(image.getScaleX() * 1.2f);
        shadow.setScaleX(shadow.getScaleX() * 1.2f);
        PositionUtil.setCenter(image, 0, 0);
        PositionUtil.setCenter(shadow, 7, -7);
      }

      @Override
      public void onClick() {
        Logger.debug("Receive");
        // Closing runs the reward effects in closeScene, so this button is what hands the rewards
        // out visually.
        closeScene();
      }
    };
    main.addActor(receiveButton);

    receiveButton.setDefaultScale(0.9f);

    TextureAtlas menuAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    TextureAtlas.AtlasRegion resultRegion = menuAtlas.findRegion("common_icon_base6");
    AtlasImage back = new AtlasImage(resultRegion) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn before the icon so the icon covers it.
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
        super.draw(batch, parentAlpha);
      }
    };
    receiveButton.imageGroup.addActor(back);
    PositionUtil.setCenter(back, 0, 4);
    back.setScale(back.getScaleX() * 0.77f);

    TextObject label = new TextObject(rootStage, 256, 64);
    autoDisposables.add(label);
    label.setFont(1);
    label.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 36,
            0, Color.BLACK, -1);
    receiveButton.imageGroup.addActor(label);
    PositionUtil.setCenter(label, 0, 0);

    PositionUtil.setCenter(receiveButton, 0, -158);

    // Shrink the panel when it is taller than the screen allows
    float posY = RootStage.GAME_HEIGHT - 60;
    // Shrinks the whole panel uniformly when it is taller than the screen minus 60. Example: with
    // a limit of 580 and a panel height of 600, the scale is about 0.967. The panel is then nudged
    // up by 15.
    if (main.getHeight() > posY) {
      float scale = posY / main.getHeight();
      main.setScale(scale);
      main.moveBy(0, 15);
    }

    rootStage.seManager.play("se/success1.mp3");
  }

  @Override
  public void closeScene() {
    // Effects are queued after the base close, all starting from just below the screen center.
    super.closeScene();
    int baseX = RootStage.GAME_WIDTH / 2;
    int baseY = RootStage.GAME_HEIGHT / 2 - 10;
    float baseDelay = 2;
    // Staggered delays: shell at 0, XP at 1, items from 2 upward one each, then event points after
    // the last item. Example: 2 items get delays 2 and 3, and event points get 4.
    rootStage.effectLayer.showGetShell(farm, shell, baseX, baseY, 0);
    rootStage.effectLayer.showGetXp(farm, xp, baseX, baseY, 1);
    for (IntIntMap.Entry entry : items) {
      rootStage.effectLayer.showGetItem(farm, entry.key, entry.value,
          baseX, baseY, baseDelay++);
    }

    // Recomputed from the same model inputs as in init, so it matches the value shown unless the
    // model changed in between.
    int eventPoint = PartyLogic.getEventPoint(model.eventState, model.getCharas().size);

    if (eventPoint > 0) {
      rootStage.effectLayer.showGetEventPoint(farm, eventPoint, baseX, baseY, baseDelay);
    }
  }

  @Override
  protected void dispose() {
    // Only the PARTY_RESULT set is unloaded; the common and item atlases read in init are not
    // released here.
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_RESULT);
  }
}
