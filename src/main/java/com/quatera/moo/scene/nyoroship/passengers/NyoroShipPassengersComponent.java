/*
 * Builds a panel that shows the seats of the current ship, the count of taken seats, a button to
 * go to the island and, when a further ship level can be reached, a ship upgrade button. The
 * constructor reads the seat count once. init then creates one seat per slot, keeps them in the
 * seats array and fills the count text from that array. refreshPassengerCount reads the same array
 * and can be called again after seats change. Subclasses decide what the two buttons do. dispose
 * assumes init has run, since the text objects and the island button are created there.
 */
package com.quatera.moo.scene.nyoroship.passengers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class NyoroShipPassengersComponent extends AbstractComponent {

    private final RootStage rootStage;
    /**
     * Empty until init runs, so getSeats returns an empty array before then; init adds exactly
     * seatCount seats, in index order.
     */
    private final Array<NyoroShipSeat> seats;
    /**
     * Fixed when the component is constructed; later changes to the ship are not picked up by this
     * instance.
     */
    private final int seatCount;
    private TextObject guestTitleText;
    private TextObject guestUnitText;
    private TextObject passengerCountText;
    private GoNyoroIslandButton goNyoroIslandButton;
    private ShipUpgradeButton shipUpgradeButton;

    public NyoroShipPassengersComponent(RootStage rootStage) {
        this.rootStage = rootStage;
        this.seats = new Array<>();
        this.seatCount = NyoroShipPassengersManager.getSeatCountOfCurrentShip(rootStage.gameData);
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SELECT_NYORO_SHIP_CHARA, TextureAtlas.class);

        final String backgroundRegionName = getBackgroundRegionName();
        final AtlasImage background = new AtlasImage(atlas.findRegion(backgroundRegionName));
        // The atlas scale constant is divided out so the image keeps the same on-screen size
        // whatever resolution the atlas was packed at.
        final float scale = 1.4f / TextureAtlasConstants.SELECT_NYORO_SHIP_CHARA_SCALE;
        background.setScale(scale);
        this.addActor(background);
        // The component size is the background size times the scale, so anchoring of the other
        // children is relative to the scaled background.
        this.setSize(background.getWidth()* scale, background.getHeight() * scale);
        PositionUtil.setCenter(background, 0, 0);

        guestTitleText = new TextObject(rootStage, 512, 128);
        guestTitleText.setFont(1);
        guestTitleText.setColor(Color.BLACK);
        // Thai text uses a smaller size (18 instead of 23), presumably so the title fits its
        // 512-wide box.
        final int titleFontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 18 : 23;
        guestTitleText.setText(LocalizeHolder.INSTANCE.getText("sic_text1"), titleFontSize, 1, -1);
        this.addActor(guestTitleText);
        PositionUtil.setAnchor(guestTitleText, Align.top, -40, -20);

        guestUnitText = new TextObject(rootStage, 128, 128);
        guestUnitText.setFont(1);
        guestUnitText.setColor(Color.BLACK);
        guestUnitText.setText(LocalizeHolder.INSTANCE.getText("sic_text4"), 23f, 1, -1);
        this.addActor(guestUnitText);
        PositionUtil.setAnchor(guestUnitText, Align.top, 180, -20);

        passengerCountText = new TextObject(rootStage, 128, 128);
        passengerCountText.setFont(2);
        passengerCountText.setColor(Color.BLACK);
        this.addActor(passengerCountText);
        PositionUtil.setAnchor(passengerCountText, Align.top, 137.5f, -17);

        HorizontalGroup hg = new HorizontalGroup();
        hg.space(15);
        // Each seat gets its own index, so seat i in the array matches slot i of the ship.
        for (int seatIndex = 0; seatIndex < seatCount; seatIndex++) {
            final NyoroShipSeat seat = new NyoroShipSeat(rootStage, seatIndex);
            hg.addActor(seat);
            seats.add(seat);
        }
        // pack sizes the group to its seats before centring; without it the group would be centred
        // with its old size.
        hg.pack();
        this.addActor(hg);
        PositionUtil.setCenter(hg, 0, 0);

        goNyoroIslandButton = new GoNyoroIslandButton(rootStage) {
            @Override
            public void onClick() {
                onGoNyoroIslandButtonClicked();
            }
        };
        this.addActor(goNyoroIslandButton);
        goNyoroIslandButton.setScale(goNyoroIslandButton.getScaleX() * 1.05f);
        PositionUtil.setAnchor(goNyoroIslandButton, Align.bottom, 0, 12.5f);

        // The upgrade button appears only when a next ship level exists and no upgrade is already
        // running; otherwise shipUpgradeButton stays null and the island button keeps its centred
        // place.
        final boolean showShipUpgradeButton = NyoroShipUpgradeManager.existsNextShipLevel(rootStage.gameData) && !NyoroShipUpgradeManager.isUpgrading(rootStage.gameData);
        if (showShipUpgradeButton) {
            final boolean satisfiesNextUpgradeCondition = NyoroShipUpgradeManager.satisfiesNextUpgradeCondition(rootStage.gameData);
            // When the upgrade condition is not met, the button is still created and clickable but
            // drawn dimmed; the same flag goes to the click handler so the subclass can react to
            // either case.
            shipUpgradeButton = new ShipUpgradeButton(rootStage, !satisfiesNextUpgradeCondition) {
                @Override
                public void onClick() {
                    onShipUpgradeButtonClicked(satisfiesNextUpgradeCondition);
                }
            };
            this.addActor(shipUpgradeButton);
            goNyoroIslandButton.setScale(shipUpgradeButton.getScaleX() * 1.05f);
            // With both buttons shown, they sit 90 units to either side of the bottom centre
            // instead of the island button being alone at the centre.
            PositionUtil.setAnchor(shipUpgradeButton, Align.bottom, 90, 12.5f);
            PositionUtil.setAnchor(goNyoroIslandButton, Align.bottom, -90f, 12.5f);
        }

        // Called last because it writes into passengerCountText and reads the seats, both of which
        // must exist by now.
        refreshPassengerCount();
    }

    /**
     * Picks the background by seat count: 1 or 2 seats give sic_base, 3 or 4 give sic_base2, 5 or
     * more give sic_base3; for example 3 seats give sic_base2, and 0 falls into the first case.
     */
    private String getBackgroundRegionName() {
        if (seatCount <= 2) {
            return "sic_base";
        } else if (seatCount <= 4) {
            return "sic_base2";
        } else {
            return "sic_base3";
        }
    }

    public Array<NyoroShipSeat> getSeats() {
        return seats;
    }

    /**
     * Public so that callers can update the label after seats change. For example, with 3 seats
     * and one taken, the text key is filled with 1 and 3.
     */
    public void refreshPassengerCount() {
        final int takenCount = getTakenSeatCount();
        final String text = LocalizeHolder.INSTANCE.getText("sic_text2", takenCount, seatCount);
        passengerCountText.setText(text, 26f, 1, -1);
    }

    /**
     * Counts every seat that is not vacant; with no seats it returns 0.
     */
    private int getTakenSeatCount() {
        int count = 0;
        for (NyoroShipSeat seat : seats) {
            if (seat.isVacant()) {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    public void dispose() {
        super.dispose();
        guestTitleText.dispose();
        guestUnitText.dispose();
        passengerCountText.dispose();
        goNyoroIslandButton.dispose();
        // Null when the upgrade button was not shown, so it is only disposed when it exists.
        if (shipUpgradeButton != null) {
            shipUpgradeButton.dispose();
        }
    }

    protected abstract void onGoNyoroIslandButtonClicked();

    protected abstract void onShipUpgradeButtonClicked(boolean satisfiesCondition);

    /**
     * Inherits its click handling from CommonButton; the anonymous subclass in the outer init
     * forwards onClick to the panel. Its images are all added to the inherited imageGroup.
     */
    private static abstract class GoNyoroIslandButton extends CommonButton {

        private TextObject gotoIslandText;

        public GoNyoroIslandButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();

            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            final AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base4"));
            imageGroup.addActor(base);
            base.setScale(0.8f, 0.95f);
            PositionUtil.setAnchor(base, Align.right, 0, 1.5f);

            gotoIslandText = new TextObject(rootStage, 256, 64);
            gotoIslandText.setFont(1);
            gotoIslandText.setColor(Color.BLACK);
            // Traditional Chinese uses a smaller font size (30 instead of 36).
            final int fontSize = rootStage.gameData.sessionData.lang == Lang.ZH_TW ? 30 : 36;
            gotoIslandText.setText(LocalizeHolder.INSTANCE.getText("sic_text3"), fontSize, 0, -1);
            imageGroup.addActor(gotoIslandText);
            PositionUtil.setCenter(gotoIslandText, 35, 0);

            final AtlasImage nyoro = new AtlasImage(atlas.findRegion("common_nyoro"));
            nyoro.setScale(1f);
            imageGroup.addActor(nyoro);
            PositionUtil.setAnchor(nyoro, Align.left, 0, 4);
        }

        @Override
        public void dispose() {
            super.dispose();
            gotoIslandText.dispose();
        }
    }

    /**
     * The flag passed in only controls whether black overlays are drawn over the base and the pick
     * icon; the label and layout are the same either way.
     */
    private static abstract class ShipUpgradeButton extends CommonButton {
        private TextObject upgradeText;

        private final boolean showAsClearBlackButton;

        public ShipUpgradeButton(RootStage rootStage, boolean showAsClearBlackButton) {
            super(rootStage);
            this.showAsClearBlackButton = showAsClearBlackButton;
        }

        @Override
        public void init() {
            super.init();
            final TextureAtlas atlas2 = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlas.class);
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
            imageGroup.addActor(base);
            base.setScale(1.0f, 0.95f);
            PositionUtil.setCenter(base, 0, 0);

            upgradeText = new TextObject(rootStage, 256, 64);
            upgradeText.setFont(1);
            upgradeText.setColor(Color.BLACK);
            final int nyoroShipLevel = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData);
            final int fontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 21 : 28;
            // Shows the level the ship would reach, so a current level of 2 shows 3.
            upgradeText.setText(LocalizeHolder.INSTANCE.getText("sic_text5", nyoroShipLevel + 1), fontSize, 0, 210);
            imageGroup.addActor(upgradeText);
            PositionUtil.setCenter(upgradeText, 12, 0);

            // Semi-transparent black overlay marks the button as not yet available
            if (showAsClearBlackButton) {
                AtlasImage blackSquare = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")) {
                    @Override
                    public void draw(Batch batch, float alpha) {
                        // The single-colour shader draws the image as a flat fill in the actor's
                        // colour, and resetting to null afterwards restores the default shader for
                        // every actor drawn after it.
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, alpha);
                        batch.setShader(null);
                    }
                };
                // Black at alpha 0.55 lets the base show through at reduced brightness.
                blackSquare.setColor(0f, 0f, 0f, 0.55f);
                imageGroup.addActor(blackSquare);
                PositionUtil.setCenter(blackSquare, 0, 0);
            }

            final AtlasImage pick = new AtlasImage(atlas2.findRegion("uis_pick")) {
                @Override
                public void draw(Batch batch, float alpha) {
                    // The shadow is drawn before the image itself so the pick appears on top of
                    // its own shadow.
                    ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.75f, 3f, -3f);
                    super.draw(batch, alpha);
                }
            };
            pick.setScale((1.0f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE) * 0.77f);
            imageGroup.addActor(pick);
            PositionUtil.setAnchor(pick, Align.left, -20, 0);

            // The dark copy uses the same region, scale and anchor as the pick so it covers the
            // icon exactly, and it is added after the pick so it is drawn over it.
            if (showAsClearBlackButton) {
                AtlasImage blackPick = new AtlasImage(atlas2.findRegion("uis_pick")) {
                    @Override
                    public void draw(Batch batch, float alpha) {
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, alpha);
                        batch.setShader(null);
                    }
                };
                blackPick.setColor(0f, 0f, 0f, 0.55f);
                blackPick.setScale((1.0f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE) * 0.77f);
                imageGroup.addActor(blackPick);
                PositionUtil.setAnchor(blackPick, Align.left, -20, 0);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            upgradeText.dispose();
        }
    }
}
