/*
 * Collects every setting for one text actor through a fixed chain of builder steps, then creates,
 * styles, attaches and places a TextObject in a single final call. Each step interface returns the
 * next one, so callers must choose text, box size, font, font size, rendering position, optional
 * wrapping, color and disposer in that order, followed by the BuilderBase steps. One Impl instance
 * holds all chosen values until a vertical-positioning step calls create. The result is a
 * TextObjectWrapper carrying the actor and its rendered size.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.BuilderBase.Belonging;
import com.quatera.moo.scene.info.BuilderBase.LayerPositioning;
import com.quatera.moo.scene.info.BuilderBase.Position;
import com.quatera.moo.scene.info.BuilderBase.PositionCalculation;
import com.quatera.moo.scene.info.BuilderBase.Positioning;
import com.quatera.moo.scene.info.BuilderBase.PositioningX;
import com.quatera.moo.scene.info.BuilderBase.PositioningY;
import com.quatera.moo.scene.info.BuilderBase.TouchableSetting;
import com.quatera.moo.scene.info.BuilderBase.VisibleSetting;

/**
 * Holds no state; with() is the only way in, and each call starts a fresh Impl.
 */
public final class TextBuilder {
    private TextBuilder() {
    }

    /**
     * First step of the chain; every later step is reachable only through the interface returned
     * by the one before.
     */
    public interface TextSetting {
        ObjectWidthSetting text(String text);
    }

    public interface ObjectWidthSetting {
        ObjectHeightSetting hugeWidth();

        ObjectHeightSetting largeWidth();

        ObjectHeightSetting middleWidth();

        ObjectHeightSetting smallWidth();

        ObjectHeightSetting tinyWidth();
    }

    public interface ObjectHeightSetting {
        FontTypeSetting hugeHeight();

        FontTypeSetting largeHeight();

        FontTypeSetting middleHeight();

        FontTypeSetting smallHeight();

        FontTypeSetting tinyHeight();
    }

    public interface FontTypeSetting {
        FontSizeSetting nukamiso();

        FontSizeSetting system();
    }

    public interface FontSizeSetting {
        RenderingSetting size(int size);
    }

    public interface RenderingSetting {
        WrapSetting renderOnCenter();

        WrapSetting renderOnTop();

        WrapSetting renderOnLeft();

        WrapSetting renderOnRight();

        WrapSetting renderOnBottom();
    }

    /**
     * Extends ColorSetting so the wrapping step can be skipped and a color chosen directly.
     */
    public interface WrapSetting extends ColorSetting {
        ColorSetting wrapSize(int wrapSize);

        ColorSetting wrapSizeWithoutLineBreak(float width);
    }

    public interface ColorSetting {
        DisposableManagement black();

        DisposableManagement gray();

        DisposableManagement white();

        DisposableManagement rgba(float red, float green, float blue, float alpha);
    }

    public interface DisposableManagement {
        TouchableSetting<TextObjectWrapper> managedBy(AutoDisposableDelegation autoDisposableDelegation);
    }

    public static TextSetting with(RootStage rootStage) {
        return new Impl(rootStage);
    }

    /**
     * One mutable object implements every step interface; each setter stores its argument and
     * returns this, so all values collected along the chain are read together in create.
     */
    private static class Impl
            implements TextSetting,
            ObjectWidthSetting,
            ObjectHeightSetting,
            FontTypeSetting,
            FontSizeSetting,
            RenderingSetting,
            WrapSetting,
            ColorSetting,
            DisposableManagement,
            TouchableSetting<TextObjectWrapper>,
            Belonging<TextObjectWrapper>,
            LayerPositioning<TextObjectWrapper>,
            VisibleSetting<TextObjectWrapper>,
            Positioning<TextObjectWrapper>,
            PositioningX<TextObjectWrapper>,
            PositioningY<TextObjectWrapper> {
        private final RootStage rootStage;

        private String charSeq;
        /**
         * Width and height of the TextObject passed to its constructor, chosen from the presets
         * below rather than given freely.
         */
        private int textObjectWidth;
        private int textObjectHeight;
        private FontType fontType;
        private int fontSize;
        private RenderingPosition renderingPosition;
        /**
         * Stays -1 unless wrapSize is called, and is passed to setText as it is.
         */
        private int wrapSize = -1;
        private boolean wrapWithoutLineBreak = false;
        /**
         * Read only when wrapWithoutLineBreak is true, as the widest the rendered text may appear
         * before it is scaled down.
         */
        private float width;
        private Color color;
        /**
         * When true, create applies red, green, blue and alpha through setColor after setText has
         * used the base color.
         */
        private boolean useRgba = false;
        private float red;
        private float green;
        private float blue;
        private float alpha;
        /**
         * The default of false makes create disable touch events unless touchable() was called.
         */
        private boolean canTouch = false;
        private Group parent;
        /**
         * The actor's z-index is changed only when withZIndex set this flag; otherwise it keeps
         * the order from being added to its parent.
         */
        private boolean useUserDeterminedIndex = false;
        private int zIndex;
        private boolean visible = true;
        private Position position;
        /**
         * Horizontal offset strategy set by a PositioningX step; create passes it the displayed
         * (scaled) width.
         */
        private PositionCalculation xp;
        /**
         * Receives each new TextObject through autoDispose right after it is constructed.
         */
        private AutoDisposableDelegation disposer;

        Impl(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        @Override
        public ObjectWidthSetting text(String text) {
            charSeq = text;
            return this;
        }

        @Override
        public ObjectHeightSetting hugeWidth() {
            // Width presets double from tiny (64) up to huge (1024).
            textObjectWidth = 1024;
            return this;
        }

        @Override
        public ObjectHeightSetting largeWidth() {
            textObjectWidth = 512;
            return this;
        }

        @Override
        public ObjectHeightSetting middleWidth() {
            textObjectWidth = 256;
            return this;
        }

        @Override
        public ObjectHeightSetting smallWidth() {
            textObjectWidth = 128;
            return this;
        }

        @Override
        public ObjectHeightSetting tinyWidth() {
            textObjectWidth = 64;
            return this;
        }

        @Override
        public FontTypeSetting hugeHeight() {
            // Height presets double from tiny (16) up to huge (256).
            textObjectHeight = 256;
            return this;
        }

        @Override
        public FontTypeSetting largeHeight() {
            textObjectHeight = 128;
            return this;
        }

        @Override
        public FontTypeSetting middleHeight() {
            textObjectHeight = 64;
            return this;
        }

        @Override
        public FontTypeSetting smallHeight() {
            textObjectHeight = 32;
            return this;
        }

        @Override
        public FontTypeSetting tinyHeight() {
            textObjectHeight = 16;
            return this;
        }


        @Override
        public FontSizeSetting nukamiso() {
            this.fontType = FontType.NUKAMISO;
            return this;
        }

        @Override
        public FontSizeSetting system() {
            this.fontType = FontType.SYSTEM;
            return this;
        }

        @Override
        public RenderingSetting size(int size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public WrapSetting renderOnCenter() {
            this.renderingPosition = RenderingPosition.CENTER;
            return this;
        }

        @Override
        public WrapSetting renderOnTop() {
            renderingPosition = RenderingPosition.TOP;
            return this;
        }

        @Override
        public WrapSetting renderOnLeft() {
            renderingPosition = RenderingPosition.LEFT;
            return this;
        }

        @Override
        public WrapSetting renderOnRight() {
            renderingPosition = RenderingPosition.RIGHT;
            return this;
        }

        @Override
        public WrapSetting renderOnBottom() {
            renderingPosition = RenderingPosition.BOTTOM;
            return this;
        }

        @Override
        public ColorSetting wrapSize(int wrapSize) {
            this.wrapSize = wrapSize;
            return this;
        }

        @Override
        public ColorSetting wrapSizeWithoutLineBreak(float width) {
            // wrapSize is left at -1, so the text is laid out without wrapping and create shrinks
            // it to this width instead.
            this.wrapWithoutLineBreak = true;
            this.width = width;
            return this;
        }

        @Override
        public DisposableManagement black() {
            this.color = Color.BLACK;
            return this;
        }

        @Override
        public DisposableManagement white() {
            this.color = Color.WHITE;
            return this;
        }

        @Override
        public DisposableManagement rgba(float red, float green, float blue, float alpha) {
            // White is stored as the base color for setText, and the given components then replace
            // it through setColor in create.
            return usingRgba(Color.WHITE, red, green, blue, alpha);
        }

        @Override
        public DisposableManagement gray() {
            this.color = Color.GRAY;
            return this;
        }

        private DisposableManagement usingRgba(Color color, float red, float green, float blue, float alpha) {
            this.color = color;
            this.useRgba = true;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        @Override
        public TouchableSetting<TextObjectWrapper> managedBy(AutoDisposableDelegation disposer) {
            this.disposer = disposer;
            return this;
        }

        @Override
        public Belonging<TextObjectWrapper> touchable() {
            this.canTouch = true;
            return this;
        }

        @Override
        public LayerPositioning<TextObjectWrapper> belongsTo(Group parent) {
            this.parent = parent;
            return this;
        }

        @Override
        public VisibleSetting<TextObjectWrapper> withZIndex(int index) {
            this.useUserDeterminedIndex = true;
            this.zIndex = index;
            return this;
        }

        @Override
        public Positioning<TextObjectWrapper> invisible() {
            this.visible = false;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> center() {
            this.position = Position.CENTER;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> left() {
            this.position = Position.LEFT;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> topLeft() {
            this.position = Position.TOP_LEFT;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> top() {
            this.position = Position.TOP;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> bottom() {
            this.position = Position.BOTTOM;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> right() {
            this.position = Position.RIGHT;
            return this;
        }

        @Override
        public PositioningX<TextObjectWrapper> topRight() {
            this.position = Position.TOP_RIGHT;
            return this;
        }

        @Override
        public PositioningY<TextObjectWrapper> toRight(float x) {
            // A fixed offset that ignores the size it is given.
            xp = new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return x;
                }
            };
            return this;
        }

        @Override
        public PositioningY<TextObjectWrapper> toRight(PositionCalculation xCalc) {
            xp = xCalc;
            return this;
        }

        @Override
        public PositioningY<TextObjectWrapper> toLeft(float x) {
            xp = new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    // Negated so that moving left gives a negative x offset, e.g. toLeft(12)
                    // yields -12.
                    return -x;
                }
            };
            return this;
        }

        @Override
        public PositioningY<TextObjectWrapper> toLeft(PositionCalculation xCalc) {
            // Wraps the caller's calculation and negates its result, keeping the size-dependent
            // behaviour but reversing the direction.
            xp = new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return -xCalc.calculateFromSize(size);
                }
            };
            return this;
        }

        @Override
        public PositioningY<TextObjectWrapper> noHorizontalMove() {
            xp =  new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return 0;
                }
            };
            return this;
        }

        /**
         * Ends the chain with zero offsets on both axes, the same as noHorizontalMove followed by
         * noVerticalMove.
         */
        @Override
        public TextObjectWrapper noMove() {
            xp =  new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return 0;
                }
            };
            return toUpper(0);
        }

        @Override
        public TextObjectWrapper toBottom(float y) {
            // Downward moves are negative y, e.g. toBottom(10) places the text at an offset of
            // -10.
            return toUpper(-y);
        }

        @Override
        public TextObjectWrapper toBottom(PositionCalculation calculation) {
            return create(new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return -calculation.calculateFromSize(size);
                }
            });
        }

        @Override
        public TextObjectWrapper noVerticalMove() {
            return toUpper(0);
        }

        @Override
        public TextObjectWrapper toUpper(float y) {
            return create(y);
        }

        @Override
        public TextObjectWrapper toUpper(PositionCalculation calculation) {
            return create(calculation);
        }

        /**
         * Builds the actor from the stored settings, scales it if needed, adds it to the parent,
         * then uses the scaled size to compute both offsets before positioning it.
         */
        private TextObjectWrapper create(PositionCalculation calculation) {
            TextObject object = new TextObject(rootStage, textObjectWidth, textObjectHeight);
            // Registered before any further setup, so the disposer already holds the object if a
            // later step throws.
            disposer.autoDispose(object);
            object.setFont(fontType.getFont());
            // setText returns the rendered size, width at index 0 and height at index 1; these
            // sizes drive scaling and offsets below.
            int[] sizes = object.setText(charSeq, fontSize, renderingPosition.getPosition(), color, wrapSize);
            // Done after setText so these components override the color passed to it.
            if (useRgba) {
                object.setColor(red, green, blue, alpha);
            }
            int objectWidth = sizes[0];
            int objectHeight = sizes[1];
            if (!canTouch) {
                object.setTouchable(Touchable.disabled);
            }
            object.setVisible(visible);
            // Scales down only, never up: a 400-pixel-wide rendering limited to 200 gets scale
            // 0.5, while one already narrower than the limit is left unchanged.
            if (this.wrapWithoutLineBreak && this.width < objectWidth) {
                float scale = this.width / objectWidth;
                object.setScale(scale);
            }
            // Must come before setZIndex, because in scene2d the z-index is the actor's position
            // among its parent's children and has no effect without a parent.
            parent.addActor(object);
            if (useUserDeterminedIndex) {
                object.setZIndex(zIndex);
            }
            // Offsets are computed from the displayed size, e.g. width 400 at scale 0.5 passes 200
            // to the calculation.
            float moveX = xp.calculateFromSize(objectWidth * object.getScaleX());
            float yp = calculation.calculateFromSize(objectHeight * object.getScaleY());
            // The chosen anchor applies both offsets to place the actor.
            position.setPosition(object, moveX, yp);
            // The wrapper keeps the unscaled sizes returned by setText, not the displayed ones.
            return new TextObjectWrapper(object, objectWidth, objectHeight);
        }

        /**
         * Adapts a fixed y offset to a calculation that ignores the size it is given.
         */
        private TextObjectWrapper create(final float y) {
            return create(new PositionCalculation() {
                @Override
                public float calculateFromSize(float size) {
                    return y;
                }
            });
        }
    }

    /**
     * Maps each font choice to the int passed to TextObject.setFont.
     */
    private enum FontType {
        NUKAMISO {
            @Override
            int getFont() {
                return 1;
            }
        },
        SYSTEM {
            @Override
            int getFont() {
                return 0;
            }
        };

        abstract int getFont();
    }

    /**
     * Maps each rendering choice to the int passed to setText as its position argument.
     */
    private enum RenderingPosition {
        TOP {
            @Override
            int getPosition() {
                return 1;
            }
        },
        LEFT {
            @Override
            int getPosition() {
                return 4;
            }
        },
        CENTER {
            @Override
            int getPosition() {
                return 0;
            }
        },
        RIGHT {
            @Override
            int getPosition() {
                return 8;
            }
        },
        BOTTOM {
            @Override
            int getPosition() {
                return 2;
            }
        };

        abstract int getPosition();
    }
}
