/*
 * Builds the main tab of a ranking event screen. It shows a title banner with the event end time,
 * the player's rank and event points, a five-slot milestone map walked by a character sprite, and
 * a lower panel describing the current milestone. Milestones are shown in pages of VIEW_SIZE: the
 * constructor reads the milestone list, the current milestone and the stored character index, init
 * lays out the actors, and onShowScene starts the animations. When the current milestone is
 * complete, checkClear chains timed actions (clear effect, reward dialog, reward effect, board
 * refresh, walk), and the walk callbacks update moominIndex and the detail panel. Input is blocked
 * through rootStage.blockLayer while these sequences run.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.deco.DecoState;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.MilestoneRewardDialog;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class MainTabObject extends AbstractTabContent {
    /**
     * Heading labels of the lower panel that initUnder collects; refreshMilestoneDetail hides all
     * of them when the last milestone is complete so the completion label can take their place.
     */
    Array<Actor> underLabels = Array.of(false, 3, Actor.class);
    /**
     * Holds the reward icon of the current milestone; refreshMilestoneDetail empties and refills
     * it on every call.
     */
    Group rewardIconGroup = new Group();
    /**
     * Holds the milestone type icon built by createTypeIcon; emptied and refilled together with
     * rewardIconGroup.
     */
    Group typeIconGroup = new Group();
    /**
     * Character sprite that walks between the board slots; its position is set by refreshMoomin
     * and animated by moveToMoomin.
     */
    Moomin moomin;

    /** 1ページに表示するマイルストーン枚数 */
    private static final int VIEW_SIZE = 5;

    /** マイルストーンボード。全部で5ボード表示される */
    EventMilestone[] milestoneObjects;

    private static final float START_NEXT_CHARA_LENGTH = 0.5f;

    private static final float START_NEXT_LINE_LENGTH = 0.75f;

    /**
     * Centers of the five board slots as offsets from the center of this tab, since moveToMoomin
     * adds them to half the parent's size. The y values alternate between 0 and -80 to form a
     * zigzag, and a milestone with index i always sits in slot i % VIEW_SIZE.
     */
    private static final float[][] MILESTONE_POSITIONS = {{-250.f, 0.f},
            {-125.f, -80.f}, {0.f, 0f}, {125.f, -80.f}, {250.f, 0f}};
    /**
     * Ends of the dotted lead-in line before slot 0 and of the lead-out line after slot 4; the
     * character's start and page-exit points lie slightly inside these.
     */
    private static final float[] START_LINE_POSITION = {-343.75f, -60f};
    private static final float[] NEXT_LINE_POSITION = {343.75f, -60f};
    private static final float[] START_CHARA_POSITION = {-312.5f, -40f};
    private static final float[] NEXT_CHARA_POSITION = {312.5f, -40f};

    /**
     * Dots of the lead-out line after the last slot, kept so refreshLine can show them only when a
     * later page exists.
     */
    private Image[] nextLines;

    BoldEdgingTextObject rankingText;
    BoldEdgingTextObject rankingPoint;

    TextObject note;
    TextObject progress;
    TextObject reward;
    TextObject reward2;
    private Group eventPointGroup;

    EventEndTime eventEndTime;
    private final RootStage rootStage;

    /**
     * Every milestone of the event, read once in the constructor; the board loops index it by page
     * base plus slot number.
     */
    private final RankingEventManager.RankingEventMilestoneInfo[] milestoneInfos;
    /**
     * Milestone the player is working on; checkClear replaces it with the next one after the
     * reward dialog closes.
     */
    private RankingEventManager.RankingEventMilestoneInfo current;

    /** キャラクタ現在位置 */
    private int moominIndex;

    /** 完了表示済みかどうか */
    private boolean complete;

    /**
     * Source pixels for the line dots, shared by every texture that drawLine creates and released
     * through autoDisposables.
     */
    Pixmap circle;

    public MainTabObject(RankingEventScene scene, Group contentLayer) {
        super(scene, contentLayer);
        rootStage = scene.rootStage;
        milestoneInfos = RankingEventManager.getAllMilestone(rootStage.gameData);
        // Looked up by the stored milestone id, so the tab opens on whatever milestone the saved
        // data points to.
        current = RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);
        moominIndex = rootStage.gameData.userData.ranking_event_data.moominIndex;
        // An 8x8 pixmap with a 6x6 white square filled from (1,1), which leaves a one-pixel
        // transparent border on every side; drawLine turns it into the dot texture.
        circle = new Pixmap(8, 8, Pixmap.Format.RGBA4444);
        autoDisposables.add(circle);
        circle.setColor(Color.WHITE);
        circle.fillRectangle(1, 1, 6, 6);
    }

    @Override
    public void init() {
        initTitle();
        initRanking();
        initMap();
        initUnder();
        refreshLine(moominIndex);
        refreshMilestoneDetail();
        refreshMoomin();
    }

    @Override
    public String getTabName() {
        return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
    }


    private void initRanking() {
        TextureAtlas common = scene.rootStage.assetManager.get("image/common.txt");

        {
            WavyRectObject bg = new WavyRectObject(scene.rootStage);
            bg.setSize(640, 100);
            addActor(bg);
            PositionUtil.setCenter(bg, -170, 80);
            bg.setScale(0.5f);
        }

        {
            String text = LocalizeHolder.INSTANCE.getText("ranking_event02", "");
            TextObject rankingLabel = new TextObject(scene.rootStage, 256, 32);
            rankingLabel.setColor(Color.BLACK);
            rankingLabel.setFont(1);
            rankingLabel.setText(text, 24, 4, -1);
            addActor(rankingLabel);
            rankingLabel.setPosition(getWidth() / 2 - 320, getHeight() / 2 + 80, Align.left);
        }

        {
            // The rank comes from the scene's event info, while the point total below comes from
            // user data.
            String text = rankingText(scene.rankingEventInfo.rank);
            rankingText = new BoldEdgingTextObject(scene.rootStage, 256, 32);
            autoDisposables.add(rankingText);
            rankingText.setColor(TEXT_RED_COLOR);
            rankingText.setEdgeColor(Color.WHITE);
            rankingText.setFont(1);
            rankingText.setText(text, 24, 8, -1);
            addActor(rankingText);
            rankingText.setPosition(getWidth() / 2 - 20, getHeight() / 2 + 80, Align.right);
        }

        {
            WavyRectObject bg = new WavyRectObject(scene.rootStage);
            bg.setSize(640, 100);
            addActor(bg);
            bg.setColor(0.98039216f, 0.78431374f, 0.78431374f, 1f);
            PositionUtil.setCenter(bg, 170, 80);
            bg.setScale(0.5f);
        }

        {
            final AtlasImage img = new AtlasImage(common.findRegion("top_button_event"));
            addActor(img);
            PositionUtil.setCenter(img, 50, 80);
            img.setScale(0.5f);
        }

        {
            // Point total as stored in user data; refreshPoint rewrites this same text after a
            // reward is received.
            int point = rootStage.gameData.userData.ranking_event_data.point;
            String pointText = LocalizeHolder.INSTANCE.getText("ranking_event18", point);
            rankingPoint = new BoldEdgingTextObject(scene.rootStage, 256, 32);
            autoDisposables.add(rankingPoint);
            rankingPoint.setColor(TEXT_RED_COLOR);
            rankingPoint.setEdgeColor(Color.WHITE);
            rankingPoint.setFont(1);
            rankingPoint.setText(pointText, 28, 8, -1);
            addActor(rankingPoint);
            rankingPoint.setPosition(getWidth() / 2 + 320, getHeight() / 2 + 80, Align.right);
        }
    }

    @Override
    public void onShowScene() {
        startMoveMoomin();
        checkClear();
    }


    private void initMap() {
        TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");
        {
            final AtlasImage image = new AtlasImage(event.findRegion("limiteve_map"));
            addActor(image);
            PositionUtil.setCenter(image, 0, -50f);
            // Scales the map image to 720 units wide whatever the region's pixel width.
            image.setScale(720f / image.getWidth());
        }

        {
            // Draws 15 dots from the lead-in point to slot 0, 20 between each pair of neighbouring
            // slots, and 15 from slot 4 to the exit point. Only the last set is returned into a
            // field, because only it ever changes visibility.
            drawLine(START_LINE_POSITION, MILESTONE_POSITIONS[0], 15);
            for (int i = 0; i < MILESTONE_POSITIONS.length - 1; i++) {
                drawLine(MILESTONE_POSITIONS[i], MILESTONE_POSITIONS[i + 1], 20);
            }
            nextLines = drawLine(MILESTONE_POSITIONS[MILESTONE_POSITIONS.length - 1], NEXT_LINE_POSITION, 15);
        }

        int currentMilestone = rootStage.gameData.userData.ranking_event_data.current_milestone;
        RankingEventManager.RankingEventMilestoneInfo current = RankingEventManager.findMilestoneById(rootStage.gameData, currentMilestone);
        milestoneObjects = new EventMilestone[MILESTONE_POSITIONS.length];
        // This is the first milestone index of the page holding the current milestone. For
        // example, index 7 gives base 5, so slots 0 to 4 show milestones 5 to 9. Slots past the
        // last milestone are hidden.
        int base = (current.index / VIEW_SIZE) * VIEW_SIZE;
        int j = 0;
        for (final float[] position : MILESTONE_POSITIONS) {
            // Slots past the last milestone still need some info to build a board, so the index is
            // clamped to the last entry and the board is hidden on the next line. For example,
            // with 7 milestones and base 5, slots 2 to 4 would read indexes 7 to 9, take entry 6,
            // and stay invisible.
            milestoneObjects[j] = new EventMilestone(milestoneInfos[Math.min(base, milestoneInfos.length - 1)]);
            milestoneObjects[j].setVisible(base < milestoneInfos.length);
            addActor(milestoneObjects[j]);
            PositionUtil.setCenter(milestoneObjects[j], position[0], position[1]);
            base += 1;
            j++;
        }


        // The sprite starts at the lead-in point; refreshMoomin in init then moves it to its real
        // slot if it has one.
        addActor(moomin = new Moomin());
        PositionUtil.setCenter(moomin, START_CHARA_POSITION[0], START_CHARA_POSITION[1]);
    }

    private void initUnder() {
        TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");

        {
            final AtlasImage underBg = new AtlasImage(event.findRegion("limiteve_base_under"));
            addActor(underBg);
            underBg.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            underBg.setScale(800f / underBg.getWidth());
            PositionUtil.setCenter(underBg, 0, -195);
        }

        // When the last milestone is already complete, only the completion image and text are
        // built, and note, progress, reward, reward2 and eventPointGroup stay null. The complete
        // flag set by initCompleteLabel keeps refreshMilestoneDetail from touching them.
        if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
            initCompleteLabel();
            return;
        }

        {
            String text = LocalizeHolder.INSTANCE.getText("ranking_event04", "");
            BoldEdgingTextObject label = new BoldEdgingTextObject(scene.rootStage, 256, 32);
            autoDisposables.add(label);
            label.setColor(TEXT_GREEN_COLOR);
            label.setEdgeColor(Color.WHITE);
            label.setFont(1);
            label.setText(text, 20, 4, 200);
            addActor(label);
            label.setPosition(getWidth() / 2 - 350, getHeight() / 2 - 170, Align.left);
            underLabels.add(label);
        }

        {
            // Milestone description text, filled by refreshMilestoneDetail from current.text.
            note = new TextObject(scene.rootStage, 256, 64);
            autoDisposables.add(note);
            note.setColor(Color.WHITE);
            note.setFont(1);
            note.setText("", 20, 4, 250);
            addActor(note);
            note.setPosition(getWidth() / 2 - 350, getHeight() / 2 - 170 - 40, Align.left);
        }

        {
            addActor(typeIconGroup);
            PositionUtil.setCenter(typeIconGroup, -50, -210);
            typeIconGroup.setScale(1.f);
        }

        {
            String text = LocalizeHolder.INSTANCE.getText("ranking_event05", "");
            BoldEdgingTextObject done = new BoldEdgingTextObject(scene.rootStage, 256, 32);
            autoDisposables.add(done);
            done.setColor(TEXT_BLUE_COLOR);
            done.setEdgeColor(Color.WHITE);
            done.setFont(1);
            done.setText(text, 20, 4, -1);
            addActor(done);
            done.setPosition(getWidth() / 2 - 25, getHeight() / 2 - 170, Align.left);
            underLabels.add(done);
        }

        {
            // Shows progress as "progress/target", written by refreshMilestoneDetail.
            progress = new TextObject(scene.rootStage, 128, 64);
            autoDisposables.add(progress);
            progress.setColor(Color.WHITE);
            progress.setFont(1);
            progress.setText("", 22, 4, 200);
            addActor(progress);
            progress.setPosition(getWidth() / 2 + 10, getHeight() / 2 - 170 - 40, Align.left);
        }

        {
            addActor(rewardIconGroup);
            PositionUtil.setCenter(rewardIconGroup, 165, -210);
            rewardIconGroup.setScale(0.4f);
        }

        {
            String text = LocalizeHolder.INSTANCE.getText("ranking_event06", "");
            // This local label shadows the reward field; the field itself is the count text
            // created in the next block.
            BoldEdgingTextObject reward = new BoldEdgingTextObject(scene.rootStage, 256, 32);
            autoDisposables.add(reward);
            reward.setColor(TEXT_RED_COLOR);
            reward.setEdgeColor(Color.WHITE);
            reward.setFont(1);
            reward.setText(text, 20, 4, -1);
            addActor(reward);
            reward.setPosition(getWidth() / 2 + 170, getHeight() / 2 - 170, Align.left);
            underLabels.add(reward);
        }

        {
            this.reward = new TextObject(scene.rootStage, 128, 32);
            autoDisposables.add(this.reward);
            this.reward.setColor(Color.WHITE);
            this.reward.setFont(1);
            this.reward.setText("", 22, 4, 200);
            addActor(this.reward);
            this.reward.setPosition(getWidth() / 2 + 190, getHeight() / 2 - 170 - 40, Align.left);
        }

        {
            // Second reward line for ranking points, placed beside the normal reward and hidden
            // unless the milestone grants points.
            eventPointGroup = new Group();
            addActor(eventPointGroup);
            PositionUtil.setCenter(eventPointGroup, 290, -210);

            TextureAtlas.AtlasRegion region = ((TextureAtlas) scene.rootStage.assetManager.get("image/common.txt")).findRegion("top_button_event");
            AtlasImage eventPt = new AtlasImage(region);
            eventPointGroup.addActor(eventPt);
            PositionUtil.setCenter(eventPt, 0, 0);
            eventPt.setScale(0.4f);

            reward2 = new TextObject(scene.rootStage, 128, 32);
            autoDisposables.add(reward2);
            reward2.setColor(Color.WHITE);
            reward2.setFont(1);
            reward2.setText("", 22, 4, 200);
            eventPointGroup.addActor(reward2);
            reward2.setPosition(30, 0, Align.left);
        }
    }

    private void initCompleteLabel() {
        TextureAtlas eventAtlas = scene.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
        // Picks a per-language completion image by appending the lowercased language enum name to
        // the region prefix.
        String path = "event_complete_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
        AtlasImage completeImg = new AtlasImage(eventAtlas.findRegion(path));
        addActor(completeImg);
        completeImg.setScale(0.8f);
        PositionUtil.setCenter(completeImg, 0, -175);

        TextObject done = new TextObject(scene.rootStage, 1024, 32);
        autoDisposables.add(done);
        addActor(done);
        done.setColor(Color.WHITE);
        done.setFont(1);
        done.setText(LocalizeHolder.INSTANCE.getText("ranking_event21"), 20, 0, -1);
        PositionUtil.setCenter(done, 0, -170 - 40);

        // Later refreshMilestoneDetail calls return at once, so the completion label is built once
        // and the null lower-panel fields are never used.
        complete = true;
    }

    /**
     * 次ページへのラインの表示切り替え
     */
    public void refreshLine(int index) {
        // Shows the lead-out dots only when the page holding the index comes before the last page.
        // For example, with 12 milestones the last page is (12 - 1) / 5 = 2; index 7 is on page 1,
        // so the dots show, while index 10 is on page 2, so they hide. Integer division makes
        // index -1 fall on page 0.
        int currentPage = index / VIEW_SIZE;
        int rest = (RankingEventManager.getAllMilestone(rootStage.gameData).length - 1) / VIEW_SIZE;

        Logger.debug("milestone page " + currentPage + "/" + rest);

        boolean visible = currentPage < rest;
        for (Image line : nextLines) {
            line.setVisible(visible);
        }
    }

    public void refreshMilestoneDetail() {
        if (complete) {
            return;
        }

        // The panel is cleared first, so every early return below leaves it blank rather than
        // showing stale data.
        note.setText("", 20, 4, 250);
        typeIconGroup.clear();
        progress.setText("", 24, 4, 200);
        rewardIconGroup.clear();
        reward.setText("", 24, 4, 200);
        eventPointGroup.setVisible(false);

        // Details show only while the character stands on the current milestone's slot. During a
        // walk, moominIndex still holds the old value, so the panel stays blank until the walk
        // callback updates it.
        if (current.index != moominIndex) {
            Logger.debug("rankingevent chara index 不一致/current " + current.index + "!= moo" + moominIndex);
            return;
        }

        // Reaching this branch replaces the headings with the completion label, and
        // initCompleteLabel sets complete so no later call gets this far.
        if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
            for (Actor a : underLabels) {
                a.setVisible(false);
            }
            initCompleteLabel();
            return;
        }

        String text = current.text;
        note.setText(text, 20, 4, 250);

        Actor typeIcon = createTypeIcon(current);
        typeIconGroup.addActor(typeIcon);
        PositionUtil.setCenter(typeIcon, 25, 0);

        // Progress comes from user data and the target from the milestone, so a progress of 30
        // toward a target of 50 shows "30/50".
        String progressText = rootStage.gameData.userData.ranking_event_data.current_milestone_progress + "/" + current.targetPoint;
        progress.setText(progressText, 24, 4, 200);

        Actor icon = createIcon(current);
        rewardIconGroup.addActor(icon);
        PositionUtil.setCenter(icon, 0, 0);

        String rewardText = "x" + current.rewardCount;
        reward.setText(rewardText, 24, 4, 200);

        // The point line appears only for a positive ranking-point reward; it was hidden above, so
        // zero or less leaves it hidden.
        if (current.rewardRankingPoint > 0) {
            eventPointGroup.setVisible(true);
            String pt = "x" + current.rewardRankingPoint;
            reward2.setText(pt, 24, 4, -1);
        }
    }

    private void refreshMoomin() {
        // A negative index places the sprite at the lead-in point. Otherwise the slot is taken
        // from current.index, not moominIndex: for example, current.index 7 gives slot 2, centered
        // at (0, 0).
        boolean start = moominIndex < 0;
        if (start) {
            PositionUtil.setCenter(moomin, START_CHARA_POSITION[0], START_CHARA_POSITION[1]);
        } else {
            int index = current.index % VIEW_SIZE;
            float x = MILESTONE_POSITIONS[index][0];
            float y = MILESTONE_POSITIONS[index][1];
            PositionUtil.setCenter(moomin, x, y);
        }
    }

    private void initTitle() {
        TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");

        final TextureAtlas.AtlasRegion image = event.findRegion("limiteve_banner01");
        AtlasImage logo = new AtlasImage(image);
        addActor(logo);
        PositionUtil.setCenter(logo, 0, 180f);
        logo.setScale(770f / logo.getWidth());

        AtlasImage title = new AtlasImage(event.findRegion(getLangResourceName("limiteve_tex01")));
        addActor(title);
        PositionUtil.setCenter(title, 0, 185f);
        title.setScale(0.75f);

        eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
        autoDisposables.add(eventEndTime);
        addActor(eventEndTime);
        PositionUtil.setCenter(eventEndTime, 0, 145f);
    }

    private Image[] drawLine(final float[] fromPosition, final float[] toPosition, int segmentCount) {
        // A new texture is made per line from the shared pixmap. Its data is built with mipmaps
        // off, pixmap disposal off and managed on, so the texture never frees the pixmap, which
        // autoDisposables releases instead.
        Texture circleTexture = new Texture(new PixmapTextureData(circle, Pixmap.Format.RGBA4444, false, false, true));
        autoDisposables.add(circleTexture);
        circleTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The angle points from the end back to the start. For a horizontal line this is 0 or 180
        // degrees, and either one gives the same symmetric dot.
        final float angleDeg = MathUtils.atan2(fromPosition[1] - toPosition[1], fromPosition[0] - toPosition[0]) * MathUtils.radiansToDegrees;
        Image[] ret = new Image[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            Image img = new Image(circleTexture);
            addActor(img);
            // Linear interpolation from start toward end, shifted down 10 units. For example, from
            // (-250, 0) to (-125, -80) with 20 dots, i = 10 gives (-187.5, -50). Because i stops
            // at segmentCount - 1, the end point itself gets no dot and the next line starts it.
            PositionUtil.setCenter(img,
                    fromPosition[0] / segmentCount * (segmentCount - i) + toPosition[0] / segmentCount * i,
                    fromPosition[1] / segmentCount * (segmentCount - i) + toPosition[1] / segmentCount * i - 10);
            // Squashing the dot vertically and then rotating it around its center lines each dash
            // up along the line's direction.
            img.setScale(1.0f, 0.5f);
            img.setOrigin(Align.center);
            img.setRotation(angleDeg);
            ret[i] = img;
        }
        return ret;
    }


    /**
     * TYPEアイコン
     */
    private Actor createTypeIcon(RankingEventManager.RankingEventMilestoneInfo info) {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt");

        Group typeIcon = new Group();
        // Types not listed here return an empty group, so the panel simply shows no type icon.
        switch (info.type) {
            case EVENT_POINT: {
                TextureAtlas.AtlasRegion region = common.findRegion("top_button_event");
                AtlasImage eventPt = new AtlasImage(region);
                typeIcon.addActor(eventPt);
                PositionUtil.setCenter(eventPt, 0, 0);
                eventPt.setScale(0.4f);
                break;
            }
            case FUNC_XP: {
                // For this type, subType is a function deco id; its shop id selects the deco
                // image, and the Func2, Func3 and Func4 image classes are each set to a fixed
                // state before display.
                int func_Id = info.subType;
                FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(func_Id);
                int deco_id = functionDeco.shop_id;
                DecoImage funcDeco = DecoImage.create(rootStage.assetManager, deco_id);
                if (funcDeco instanceof Func2DecoImage) {
                    ((DecoState) funcDeco).setState(rootStage.gameData, 2);
                } else if (funcDeco instanceof Func3DecoImage) {
                    ((DecoState) funcDeco).setState(rootStage.gameData, 1);
                } else if (funcDeco instanceof Func4DecoImage) {
                    ((DecoState) funcDeco).setState(rootStage.gameData, 1);
                }
                typeIcon.addActor(funcDeco);
                // Fits the deco inside an 80x110 box while keeping its aspect ratio; for example,
                // a 160x110 image gets min(0.5, 1.0) = 0.5.
                float scale = Math.min(80 / funcDeco.getWidth(), 110 / funcDeco.getHeight());
                funcDeco.setScale(scale);
                PositionUtil.setAnchor(funcDeco, Align.bottom, -5f, -20f);

                //XP追加
                GeneralIcon ximg = new GeneralIcon(rootStage, GeneralIcon.IconType.XP, 0, 0.5f, false);
                typeIcon.addActor(ximg);
                PositionUtil.setCenter(ximg, 15, -13);
                break;
            }
            case SHELL: {
                GeneralIcon shellIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.SHELL, 0, 0.8f, false);
                typeIcon.addActor(shellIcon);
                PositionUtil.setCenter(shellIcon, 0, 0);
                break;
            }
            case TRAVEL: {
                TextureAtlas.AtlasRegion region = common.findRegion("top_icon_travel");
                AtlasImage travel = new AtlasImage(region);
                typeIcon.addActor(travel);
                PositionUtil.setCenter(travel, 0, 0);
                travel.setScale(0.33f);
                break;
            }
        }
        return typeIcon;
    }

    /**
     * 報酬アイコン
     */
    private Actor createIcon(RankingEventManager.RankingEventMilestoneInfo current) {
        // Reward types with no case keep a null icon type and a scale of 1.0.
        GeneralIcon.IconType type = null;
        float scale = 1.0f;
        switch (current.rewardType) {
            case SHELL:
                type = GeneralIcon.IconType.SHELL;
                scale = 1.0f;
                break;
            case RUBY:
                type = GeneralIcon.IconType.RUBY;
                scale = 1.0f;
                break;
            case ITEM:
                type = GeneralIcon.IconType.ITEM;
                scale = 1.0f;
                break;
            case DECO:
                type = GeneralIcon.IconType.DECO;
                scale = 1.5f;
                break;
            case HOME_DECO:
                type = GeneralIcon.IconType.HOME_DECO;
                scale = 1.5f;
                break;
            case HOME_BG:
                type = GeneralIcon.IconType.HOME_BG;
                scale = 1.5f;
                break;
            case SQUARE_DECO:
                type = GeneralIcon.IconType.S_DECO;
                scale = 1.25f;
                break;
            case TICKET:
                type = GeneralIcon.IconType.TICKET;
                scale = 1.0f;
                break;
            case XP:
                type = GeneralIcon.IconType.XP;
                scale = 1.0f;
                break;
            case ICON:
                type = GeneralIcon.IconType.ICON;
                scale = 1.45f;
                break;
            default:
                break;
        }
        // If building the icon throws NullPointerException, a blank 64x64 actor is returned
        // instead, so callers that center and scale it still lay out normally.
        try {
            return new GeneralIcon(rootStage, type, current.rewardSubType, scale, true);
        } catch (NullPointerException e) {
            Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
        }

        // unknown img
        Actor icon = new Actor();
        icon.setSize(64f, 64f);
        return icon;
    }

    /**
     * 開始時に0番目のマイルストーンまで移動する
     */
    private void startMoveMoomin() {
        // Runs only while the character has never been placed; later visits return here and rely
        // on refreshMoomin.
        if (moominIndex >= 0) {
            return;
        }
        rootStage.blockLayer.setVisible(true);// ブロック開始
        // 0番目に移動
        moomin.moveToMoomin(-1, 0, new Runnable() {
            @Override
            public void run() {
                RankingEventManager.setEventCharaPosition(rootStage.gameData, 0);
                moominIndex = 0;
                refreshMilestoneDetail();
                rootStage.blockLayer.setVisible(false);// ブロック解除
            }
        });
    }

    /**
     * クリア時に移動
     */
    private void clearMoveMoomin() {
        // Nothing to walk when the character is already at or past the current milestone. The lock
        // taken by checkClear must still be released here, or input would stay blocked.
        if (moominIndex >= current.index) {
            rootStage.blockLayer.setVisible(false);
            refreshMilestoneDetail();
            return;
        }
        // toIndex is the slot of the current milestone (the destination) and fromIndex is the
        // character's own slot (the origin). For example, moominIndex 4 and current.index 5 give
        // from 4 and to 0, which takes the page-turn path in moveToMoomin.
        final int toIndex = current.index % VIEW_SIZE;
        final int fromIndex = moominIndex % VIEW_SIZE;
        moomin.moveToMoomin(fromIndex, toIndex, new Runnable() {
            @Override
            public void run() {
                moominIndex = current.index;
                refreshMilestoneDetail();
                rootStage.blockLayer.setVisible(false);// ブロック解除
            }
        });
    }

    private void checkClear() {
        long nowTime = System.currentTimeMillis();
        // Completion is judged against the current wall-clock time.
        boolean isClear = RankingEventManager.isCompleteMilestone(rootStage.gameData, nowTime);
        if (isClear) {
            rootStage.blockLayer.setVisible(true);// ブロック開始
            // Places the sprite and panel first so the effects below appear over an up-to-date
            // board.
            refreshMoomin();
            refreshMilestoneDetail();

            // 少し待ってからクリアエフェクトを出す
            addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    refreshMilestoneDetail();
                    clearEffect(current);
                }
            })));
            // 報酬受け取りダイアログ
            addAction(Actions.delay(5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    MilestoneRewardDialog navi = new MilestoneRewardDialog(rootStage, current) {
                        @Override
                        public void onClose() {
                            // After the milestone is cleared, the stored current-milestone id
                            // refers to the next milestone, which is read back just below.
                            RankingEventManager.clearMilestone(rootStage.gameData);

                            // 次マイルストーンに移動してから
                            final RankingEventManager.RankingEventMilestoneInfo newCurrent = RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);
                            // Only the saved character position moves ahead here; the in-memory
                            // moominIndex changes later, in the clearMoveMoomin callback, once the
                            // walk has finished.
                            RankingEventManager.setEventCharaPosition(rootStage.gameData, newCurrent.index);

                            // 報酬獲得のエフェクトを出す
                            final RankingEventManager.RankingEventMilestoneInfo oldCurrent = MainTabObject.this.current;
                            rootStage.blockLayer.setVisible(true);// ブロック開始
                            MainTabObject.this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    MainTabObject.this.receiveEffect(oldCurrent);
                                    MainTabObject.this.scene.refreshPoint();
                                }
                            })));

                            // current is swapped before the 3 s step, so clearMoveMoomin walks
                            // toward the new milestone's slot and refreshMilestoneDetail sees
                            // mismatched indexes until the walk ends.
                            MainTabObject.this.current = newCurrent;
                            MainTabObject.this.addAction(Actions.delay(3.0f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // マイルストーンUIを更新
                                    int base = (oldCurrent.index / VIEW_SIZE) * VIEW_SIZE;
                                    for (EventMilestone m : MainTabObject.this.milestoneObjects) {
                                        m.setVisible(base < MainTabObject.this.milestoneInfos.length);
                                        if (base < MainTabObject.this.milestoneInfos.length) {
                                            m.updateInfo(MainTabObject.this.milestoneInfos[base]);
                                            m.refresh();
                                        }
                                        base += 1;
                                    }

                                    // detail更新
                                    MainTabObject.this.refreshMilestoneDetail();

                                    // キャラ移動
                                    MainTabObject.this.clearMoveMoomin();
                                }
                            })));
                        }
                    };
                    navi.showScene(contentLayer);
                }
            })));
        }
    }

    private void clearEffect(final RankingEventManager.RankingEventMilestoneInfo info) {
        // The board of a milestone is always in slot index % VIEW_SIZE, which matches the current
        // page while the character is still on it.
        milestoneObjects[info.index % VIEW_SIZE].clearEffect();
    }

    private void receiveEffect(RankingEventManager.RankingEventMilestoneInfo info) {
        EventMilestone eventMilestone = milestoneObjects[info.index % VIEW_SIZE];

        // The reward bubble is hidden before the point effect starts from the board's position.
        eventMilestone.setRewardVisible(false);
        // The board center is converted from its local space to stage space and then into the
        // effect layer's space, so the effect starts over the board whatever the group scales and
        // offsets are.
        Vector2 pos = new Vector2(eventMilestone.getWidth() / 2, eventMilestone.getHeight() / 2);
        eventMilestone.localToStageCoordinates(pos);
        rootStage.effectLayer.stageToLocalCoordinates(pos);

        // reward-point
        if (info.rewardRankingPoint > 0) {
            int x = (int) pos.x;
            int y = (int) pos.y;
            FarmScene farm = scene.farmScene;
            rootStage.effectLayer.showGetEventPoint(farm, info.rewardRankingPoint, x, y, 1);
        }
    }

    /**
     * One board on the map: a base with a shadow copy, an area picture, a reward bubble and a
     * clear mark. It must run init before refresh, because refresh writes into the groups and
     * images that init creates.
     */
    private class EventMilestone extends Group {
        Group areaGroup = new Group();
        AtlasImage base;
        AtlasImage baseShadow;
        AtlasImage clearImage;
        Group rewardGroup = new Group();
        RankingEventManager.RankingEventMilestoneInfo info;

        public EventMilestone(RankingEventManager.RankingEventMilestoneInfo info) {
            this.info = info;
            init();
            refresh();
        }

        /**
         * Only stores the new info; callers must call refresh for the board to redraw.
         */
        public void updateInfo(RankingEventManager.RankingEventMilestoneInfo info) {
            this.info = info;
        }

        public void init() {
            TextureAtlas firstcamp = scene.rootStage.assetManager.get("image/firstcamp.txt");
            baseShadow = new AtlasImage(firstcamp.findRegion("firstcamp_pop_deco_base"));
            base = new AtlasImage(firstcamp.findRegion("firstcamp_pop_deco_base"));
            addActor(baseShadow);
            addActor(base);
            baseShadow.setColor(0f, 0.8f, 1.0f, 1f);
            // The group takes the base image's size, so the child offsets below are measured
            // against it before the 0.23 scale shrinks the whole board around its center.
            setSize(baseShadow.getWidth(), baseShadow.getHeight());
            setScale(0.23f);
            setOrigin(Align.center);

            addActor(areaGroup);
            PositionUtil.setCenter(areaGroup, 0, 5f);

            addActor(rewardGroup);
            rewardGroup.setPosition(getWidth() / 2 + 160, getHeight() / 2 + 110, Align.center);

            {
                TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");
                final TextureAtlas.AtlasRegion image = event.findRegion("limiteve_map_clear");
                clearImage = new AtlasImage(image);
                addActor(clearImage);
                PositionUtil.setCenter(clearImage, 0, -90);
                clearImage.setScale(3.5f);
            }
        }

        public void refresh() {
            areaGroup.clear();
            // Type 0 draws a common home-button image at scale 2; any other value is added to the
            // "explore" region prefix and drawn at scale 1.25.
            int imageType = info.imageType;
            if (imageType == 0) {
                TextureAtlas common = rootStage.assetManager.get("image/common.txt");
                final TextureAtlas.AtlasRegion region = common.findRegion("home_button_out");
                final AtlasImage area = new AtlasImage(region);
                areaGroup.addActor(area);
                PositionUtil.setCenter(area, 0, 10);
                area.setScale(2f);
            } else {
                TextureAtlas explores = rootStage.assetManager.get("image/explore.txt");
                final TextureAtlas.AtlasRegion explore = explores.findRegion("explore" + imageType);
                final AtlasImage areaImage = new AtlasImage(explore);
                areaGroup.addActor(areaImage);
                PositionUtil.setCenter(areaImage, 0, 10);
                areaImage.setScale(1.25f);
            }

            rewardGroup.clear();
            TextureAtlas emo = scene.rootStage.assetManager.get(TextureAtlasConstants.EMO);
            final TextureAtlas.AtlasRegion region = emo.findRegion("emo_icon_base");
            AtlasImage base = new AtlasImage(region);
            rewardGroup.addActor(base);
            PositionUtil.setCenter(base, 0, 0f);
            base.setScale(2.5f);
            base.setColor(1.0f, 0.93333334f, 0.7921569f, 1f);

            // Uses the outer createIcon, so a reward icon that fails to load leaves a blank area
            // in the bubble rather than an error.
            Actor content = createIcon(info);
            rewardGroup.addActor(content);
            if (info.rewardType == RankingEventManager.RewardType.ICON) {
                PositionUtil.setCenter(content, -3, 5f);
            } else {
                PositionUtil.setCenter(content, 0, 0f);
            }
            content.setScale(2f);

            // A missing reached milestone gives -1, so every board counts as not cleared. For
            // example, with a reach index of 3, boards 0 to 3 show as cleared with no bubble, and
            // board 4 onward shows its reward.
            int reachedId = rootStage.gameData.userData.ranking_event_data.reachedMilestone;
            RankingEventManager.RankingEventMilestoneInfo reached = RankingEventManager.findMilestoneById(rootStage.gameData, reachedId);
            int reachIndex = -1;
            if (reached != null) {
                reachIndex = reached.index;
            }
            setClearFlag(info.index <= reachIndex);
            setRewardVisible(info.index > reachIndex);
        }

        /**
         * クリアエフェクト（報酬の受け取りではない）
         */
        public void clearEffect() {
            // クリア済みに
            setClearFlag(true);

            //キラキラエフェクト
            Vector2 pos = new Vector2(getWidth() / 2, getHeight() / 2);
            localToStageCoordinates(pos);
            rootStage.effectLayer.stageToLocalCoordinates(pos);
            rootStage.effectLayer.showKirakira(pos.x, pos.y, 0.33f);

            // ポップアニメーション
            float scale = rewardGroup.getScaleX();
            rewardGroup.addAction(Actions.sequence(Actions.delay(1.0f),
                    Actions.scaleTo(scale * 1.5f, scale * 1.5f, 0.5f, Interpolation.fade),
                    Actions.delay(2.0f),
                    Actions.scaleTo(scale, scale))
            );
        }

        /**
         * クリアフラグのセット
         * falseでそのマスを開いていない状態になる
         */
        public void setClearFlag(boolean flag) {
            // Cleared boards fade to 0.4 alpha and show the clear mark. All three images are reset
            // to white, so any earlier tint is replaced.
            float alpha = flag ? 0.4f : 1.0f;
            areaGroup.setColor(1.0f, 1.0f, 1.0f, alpha);
            baseShadow.setColor(1.0f, 1.0f, 1.0f, alpha);
            base.setColor(1.0f, 1.0f, 1.0f, alpha);
            clearImage.setVisible(flag);
        }

        /**
         * 報酬の表示・非表示設定
         */
        public void setRewardVisible(boolean flag) {
            rewardGroup.setVisible(flag);
        }
    }

    /**
     * The walking character: a front-facing image and a back-facing image of the same character at
     * one position, with exactly one of them visible at a time.
     */
    public class Moomin extends Group {
        CharaImage frontImage;
        CharaImage backImage;

        public Moomin() {
            // Loads the character with id 1 twice in two poses; the front image is mirrored and
            // both are shrunk to a third of their scale.
            Chara chara = CharaHolder.INSTANCE.findById(1);
            frontImage = new CharaImage(scene.rootStage.assetManager, chara, 1);
            addActor(frontImage);
            PositionUtil.setCenter(frontImage, -40, 15);
            frontImage.setScale(frontImage.getScaleX() * 0.33f);
            frontImage.setFlip(true);
            backImage = new CharaImage(scene.rootStage.assetManager, chara, 4);
            addActor(backImage);
            PositionUtil.setCenter(backImage, -40, 15);
            backImage.setScale(backImage.getScaleX() * 0.33f);
            setFrontImage();
        }

        public void moveTo(float x, float y, float time, Runnable runnable) {
            // When the target is higher than the current Y, the back image is shown for the walk;
            // otherwise the front image is shown. After arriving, the sprite always faces front
            // before the callback runs.
            if (getY() < y) {
                setBackImage();
            } else {
                setFrontImage();
            }
            addAction(Actions.sequence(Actions.moveToAligned(x, y, Align.center, time),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            moomin.setFrontImage();
                        }
                    }),
                    Actions.run(runnable)
            ));
        }

        /**
         * Walks from slot from (or the lead-in point when from is negative) to slot to. Leaving
         * slot 4 triggers a page turn, in which the sprite walks off to the target point, jumps to
         * the lead-in point, rebuilds the boards for the next page and walks to slot 0. The
         * onComplete callback runs only after the final leg.
         */
        public void moveToMoomin(final int from, final int to, final Runnable onComplete) {
            float fromX;
            float fromY;
            if (from < 0) {
                fromX = START_CHARA_POSITION[0];
                fromY = START_CHARA_POSITION[1];
            } else {
                fromX = MILESTONE_POSITIONS[from][0];
                fromY = MILESTONE_POSITIONS[from][1];
            }

            // A walk from the lead-in point takes 1.5 s and a walk between slots takes 3.0 s,
            // halved for the exit leg. This value is used only by the final else branch, because
            // the from == 4 branch uses fixed 1.5 s legs.
            float time = (from < 0) ? 1.5f : 3.0f;
            if (from == 4 && to == 0) {
                time = time * 0.5f;
            }

            float toX;
            float toY;
            // 最後のマイルストーンから次ページへ向かう位置まで移動
            if (from == 4 && to == 0) {
                toX = NEXT_CHARA_POSITION[0];
                toY = NEXT_CHARA_POSITION[1];
            } else {
                toX = MILESTONE_POSITIONS[to][0];
                toY = MILESTONE_POSITIONS[to][1];
            }

            // Snaps to the origin first, so the walk always starts from the slot position and
            // never from wherever an earlier action left the sprite.
            setPosition(getParent().getWidth() / 2 + fromX, getParent().getHeight() / 2 + fromY, Align.center);
            if (from == 4) {
                moveTo(getParent().getWidth() / 2 + toX, getParent().getHeight() / 2 + toY, 1.5f,
                        new Runnable() {
                            @Override
                            public void run() {
                                // 開始位置に戻す
                                setPosition(getParent().getWidth() / 2 + START_CHARA_POSITION[0], getParent().getHeight() / 2 + START_CHARA_POSITION[1], Align.center);

                                // 横移動後にマイルストーンのUIを更新
                                int base = (rootStage.gameData.userData.ranking_event_data.moominIndex + 1) / VIEW_SIZE * VIEW_SIZE;
                                for (EventMilestone m : milestoneObjects) {
                                    m.setVisible(base < milestoneInfos.length);
                                    if (base < milestoneInfos.length) {
                                        m.updateInfo(milestoneInfos[base]);
                                        m.refresh();
                                    }
                                    base += 1;
                                }
                                // Uses the same next index as the board loop, so the lead-out dots
                                // match the page that is now shown.
                                refreshLine(rootStage.gameData.userData.ranking_event_data.moominIndex + 1);

                                RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);

                                // detail update
                                refreshMilestoneDetail();

                                // The last leg walks from the lead-in point to slot 0 and then
                                // runs the caller's onComplete.
                                moveTo(getParent().getWidth() / 2 + MILESTONE_POSITIONS[0][0], getParent().getHeight() / 2 + MILESTONE_POSITIONS[0][1], 1.5f, onComplete);
                            }
                        }
                );
            } else {
                moveTo(getParent().getWidth() / 2 + toX, getParent().getHeight() / 2 + toY, time, onComplete);
            }
        }

        void setFrontImage() {
            this.frontImage.setVisible(true);
            this.backImage.setVisible(false);
        }

        void setBackImage() {
            this.frontImage.setVisible(false);
            this.backImage.setVisible(true);
        }
    }

    @Override
    public void refreshPoint() {
        int point = rootStage.gameData.userData.ranking_event_data.point;
        String pointText = LocalizeHolder.INSTANCE.getText("ranking_event18", point);
        rankingPoint.setText(pointText, 28, 8, -1);
    }


}
