/*
 * A single exchange grid cell for a decoration: a fixed 184 by 217 frame holding an optional
 * background, the deco picture, an owned-count badge, an amount badge, a new mark and a check
 * overlay. Construction only sizes the cell; initImages builds the actors, at most once and never
 * after dispose, so a list can create many cells and build them later. Subclasses supply
 * onClicked, owners call check and uncheck for selection, and update refreshes the count-driven
 * badges after stock changes.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

public abstract class ExchangeDecoComponent extends AbstractComponent {

    public static final float WIDTH = 184;
    public static final float HEIGHT = 217;

    private final RootStage rootStage;
    private final SPTicketTradeItemModel model;
    /**
     * Text objects created by this cell; dispose releases them.
     */
    private final Array<Disposable> disposables = new Array<>();

    private AtlasImage bgImage;

    private AtlasImage checkImage;
    /**
     * The wrapper group from createDecoImage, not the DecoImage itself.
     */
    private Actor decoImage;

    private NewIcon newIcon;
    private TextObject countText;

    /**
     * Desired background visibility, kept so initBackgroundImage can apply it when
     * setFillBackground was called first.
     */
    private boolean fillBackground;

    /**
     * Set only after every part exists; stops a second build.
     */
    private boolean isAlreadyInitedImages;
    /**
     * Once set, initImages does nothing, so a disposed cell is never rebuilt.
     */
    private boolean isDisposed;

    public ExchangeDecoComponent(final RootStage rootStage, final SPTicketTradeItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
        setSize(WIDTH, HEIGHT);
    }


    /**
     * Left empty; the actors are built later by initImages, not during the usual init.
     */
    @Override
    public void init() {

    }

    public SPTicketTradeItemModel getTradeItemModel() {
        return model;
    }

    public String getDecoName() {
        return model.getName(rootStage.gameData.sessionData.lang);
    }

    public boolean isAlreadyInitedImages() {
        return isAlreadyInitedImages;
    }

    public void setFillBackground(final boolean b) {
        if (bgImage != null) {
            bgImage.setVisible(b);
        }
        // バック背景を充填/非充填のステートだけは保持しておく
        // 他アイコンの初期化と違い、背景の初期化と変更処理はタイミングが必ずしも一致せず、どちらが先かが不定なので両者を入れ替えられるようにするため
        fillBackground = b;
    }

    public void initImages() {
        if (isAlreadyInitedImages || isDisposed) {
            return;
        }
        initBackgroundImage();
        initDecoImage();
        initDecoCount();
        initDecoAmount();
        initNewMark();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer clicks; touches from a second or later finger are
                // ignored.
                if (event.getPointer() > 0) return;
                onClicked();
            }
        });
        // check may have created the overlay before the images existed; moving it to the front
        // keeps it above the actors just added.
        if (checkImage != null) {
            checkImage.toFront();
        }
        isAlreadyInitedImages = true;
    }

    abstract void onClicked();

    private void initBackgroundImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        bgImage = new AtlasImage(atlas.findRegion("collection_window_box"));
        addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);
        bgImage.setVisible(fillBackground);
    }


    private void initDecoImage() {
        decoImage = createDecoImage();
        // Fits the deco into the cell minus a 10 unit margin and caps at 2: a 100 by 50 deco gives
        // min(174/100, 207/50) = 1.74, while a 40 by 40 deco gives 4.35, capped to 2.
        final float ratio = Math.min(
                Math.min(
                        (WIDTH - 10) / decoImage.getWidth(),
                        (HEIGHT - 10) / decoImage.getHeight())
                , 2);
        decoImage.setScale(ratio);
        decoImage.setTouchable(Touchable.disabled);
        addActor(decoImage);
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
    }

    private Actor createDecoImage() {
        final DecoImage deco = DecoImage.create(rootStage.assetManager, model.decoId);
        // Forwarding setColor means a color set on the wrapper is also applied to the deco image
        // itself.
        final Group ret = new Group() {
            @Override
            public void setColor(Color color) {
                super.setColor(color);
                deco.setColor(color);
            }
        };
        ret.setSize(deco.getWidth(), deco.getHeight());
        ret.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
        return ret;
    }


    private void initDecoCount() {
        // The owned count decides the badge, which is shown only when the count is above zero.
        final int count = model.getCount(rootStage);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Group decoCountGroup = new Group();
        decoCountGroup.setVisible(count > 0);
        {
            AtlasImage decoCountImage = new AtlasImage(atlas.findRegion("common_icon_base7"));
            decoCountGroup.setSize(decoCountImage.getWidth(), decoCountImage.getHeight());
            decoCountGroup.addActor(decoCountImage);
            PositionUtil.setCenter(decoCountImage, 0, 0);
        }

        countText = new TextObject(rootStage, 256, 256);
        disposables.add(countText);
        countText.setFont(1);
        countText.setText(String.valueOf(count), 25, 0, Color.BLACK, -1);
        // A 2.5 text scale inside a group scaled 0.4 gives an effective scale of 1.0.
        countText.setScale(2.5f);
        decoCountGroup.addActor(countText);

        PositionUtil.setCenter(countText, 0, 0);

        addActor(decoCountGroup);
        decoCountGroup.setScale(0.4f);
        PositionUtil.setAnchor(decoCountGroup, Align.topRight, -10, -14);
    }

    private void initDecoAmount() {
        final int amount = model.amount;
        // Amounts of one or less get no badge, so a single item shows no "x1".
        if (amount <= 1) return;
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Group decoAmountGroup = new Group();
        {
            AtlasImage decoAmountImage = new AtlasImage(atlas.findRegion("common_minipop"));
            decoAmountGroup.setSize(decoAmountImage.getWidth(), decoAmountImage.getHeight());
            decoAmountGroup.addActor(decoAmountImage);
            PositionUtil.setCenter(decoAmountImage, 0, 0);
        }
        TextObject amountText = new TextObject(rootStage, 256, 256);
        disposables.add(amountText);
        amountText.setFont(1);
        amountText.setText("x" + String.valueOf(amount), 25, 0, Color.BLACK, -1);
        // 1.25 times the group's 0.8 gives an effective text scale of 1.0.
        amountText.setScale(1.25f);
        decoAmountGroup.addActor(amountText);

        PositionUtil.setCenter(amountText, 0, 0);

        addActor(decoAmountGroup);
        decoAmountGroup.setScale(0.8f);
        PositionUtil.setAnchor(decoAmountGroup, Align.bottomRight, -10, 0);
    }

    private void initNewMark() {
        newIcon = new NewIcon(rootStage);
        // The inverse of the count badge: the new mark shows when the owned count is zero or less.
        newIcon.setVisible(model.getCount(rootStage) <= 0);
        addActor(newIcon);
        newIcon.setScale(0.9f);
        PositionUtil.setAnchor(newIcon, Align.topLeft, 4, -7.5f);
    }


    /**
     * Creates the overlay on first use, so check works before or after initImages.
     */
    public void check() {
        if (checkImage == null) {
            initCheckImage();
        }
        checkImage.setVisible(true);
    }

    private void initCheckImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        checkImage = new AtlasImage(atlas.findRegion("collection_choice"));
        addActor(checkImage);
        checkImage.setScale(1.0075f);
        PositionUtil.setCenter(checkImage, 0, -3.2f);
    }

    public void uncheck() {
        // Without an overlay nothing was ever checked, so there is nothing to hide.
        if (checkImage == null) return;
        checkImage.setVisible(false);
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        // The flag blocks a later initImages; actors already added stay in the cell.
        isDisposed = true;
    }

    /**
     * Needs initImages to have run, since countText and newIcon are created there; the count is
     * read from the model again on each call.
     */
    public void update() {
        final int count = model.getCount(rootStage);
        countText.setText(String.valueOf(count), 25, 0, Color.BLACK, -1);
        // The count text's parent is the badge group, so this toggles the whole badge, matching
        // initDecoCount.
        countText.getParent().setVisible(count > 0);
        newIcon.setVisible(count <= 0);
    }
}
