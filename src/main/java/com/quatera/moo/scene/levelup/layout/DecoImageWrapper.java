/*
 * Builds a component that holds one DecoImage, sized to the image's scaled bounds and scaled by a
 * ScaleAdjuster so it fits a target box. Construction goes through the chain
 * wrap(image).to(parent).scale(adjuster), which creates the wrapper, adds it to the parent and
 * anchors it with Align.bottom. init then adds the image and lays it out. fitTo supplies an
 * adjuster that only ever shrinks.
 */
package com.quatera.moo.scene.levelup.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.PositionUtil;

/**
 * {@link DecoImage}用のレイアウトコンポーネントのユーティリティ
 */
public class DecoImageWrapper extends AbstractComponent {
    /**
     * Scaleを調整するためのインターフェース
     */
    public interface ScaleAdjuster {
        /**
         * Scaleの調整を行う
         * @param width 画像の幅
         * @param height 画像の高さ
         * @return Scale
         */
        float adjust(final float width, final float height);
    }

    public interface DecoImageScale {
        /**
         * Scaleの調整を行う
         * @param adjuster {@link ScaleAdjuster}
         * @return DecoImage wrapped by {@link DecoImageWrapper}
         */
        DecoImageWrapper scale(ScaleAdjuster adjuster);
    }

    public interface Parent {
        /**
         * DecoImageを追加する先のGroupを指定する
         * @param parent 親 {@link Group}
         * @return {@link DecoImageScale} これで scale の調整を行う
         */
        DecoImageScale to(Group parent);
    }

    /**
     * コンストラクタ
     * @param image DecoImage
     * @param fittingTo Scaleを指定するためのオブジェクト
     */
    private DecoImageWrapper(DecoImage image, ScaleAdjuster fittingTo) {
        this.image = image;
        this.fittingTo = fittingTo;
    }

    @Override
    public void init() {
        addActor(image);
        // Uses the image's scaled size, so the wrapper's bounds match what is drawn before the
        // adjuster is applied.
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        // The adjusted scale goes on the wrapper, not on the image, so the image's own scale is
        // kept.
        setScale(fittingTo.adjust(getWidth(), getHeight()));
        PositionUtil.setAnchor(image, Align.bottomLeft, 0, 0);
    }

    /**
     * {@link DecoImage}を子とするコンポーネントを生成
     * parentを指定する
     * @param image 将来的にラップされるDecoImage
     * @return {@link Parent}
     */
    public static Parent wrap(final DecoImage image) {
        return new Parent() {
            @Override
            public DecoImageScale to(final Group parent) {
                return new DecoImageScale() {
                    @Override
                    public DecoImageWrapper scale(ScaleAdjuster adjuster) {
                        // Each scale call creates a new wrapper and adds it to the parent.
                        DecoImageWrapper wrapper = new DecoImageWrapper(image, adjuster);
                        parent.addActor(wrapper);
                        PositionUtil.setAnchor(wrapper, Align.bottom, 0, 0);
                        return wrapper;
                    }
                };
            }
        };
    }

    /**
     * 画像がWidth,Heightで与えられた矩形に収まるようにScaleを調整するAdjusterを作成する
     * @param tow 調整後の幅
     * @param toh 調整後の高さ
     * @return {@link ScaleAdjuster}
     */
    public static ScaleAdjuster fitTo(final float tow, final float toh) {
        // Zero or negative sizes are rejected at once, before any adjuster is built.
        if (tow <= 0 || toh <= 0) {
            throw new IllegalArgumentException(String.format(
                    "width/height should be larger than 0." + " [width:%6.2f, height:%6.2f]", tow, toh));
        }

        return new ScaleAdjuster() {
            @Override
            public float adjust(final float width, final float height) {
                // Each axis only shrinks. For example, a 200x100 image into 100x80 gives 0.5 for
                // width and 0.8 for height, and the smaller, 0.5, is returned. An image already
                // inside the box gets 1, so it is never enlarged.
                final float fitToWidth = (tow < width) ? (tow / width) : 1;
                final float fitToHeight = (toh < height) ? (toh / height) : 1;
                return (fitToWidth < fitToHeight) ? fitToWidth : fitToHeight;
            }
        };
    }

    private final DecoImage image;
    private final ScaleAdjuster fittingTo;
}
