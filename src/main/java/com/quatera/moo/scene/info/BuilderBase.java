/*
 * Fluent-builder stages for placing a scene2d actor, where each interface returns the next stage.
 * A chain goes: parent group (Belonging), optional z-index, optional invisibility, an anchor
 * (Positioning), a horizontal offset (PositioningX), then a vertical offset (PositioningY), whose
 * call returns the built T. TouchableSetting sits in front of Belonging so a touch flag can be set
 * first. Offsets are either fixed floats or PositionCalculation callbacks fed with a size.
 * Position turns each anchor choice into libGDX Align flags and applies it through PositionUtil.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;

public final class BuilderBase {
	/**
	 * No instances; the class only groups the nested types.
	 */
	private BuilderBase() {}

	public interface Belonging<T> {
		LayerPositioning<T> belongsTo(Group parent);
	}

	public interface LayerPositioning<T> extends VisibleSetting<T> {
		/**
		 * 値は10個刻みで入力する<br/>
		 * (画像の持つIndex + 0) ~ (画像の持つIndex + 9)に対応する
		 * 
		 * @param zi
		 *            Z-Index
		 * @return VisibleSetting<T> インターフェース(メソッドチェーン)
		 */
		VisibleSetting<T> withZIndex(int zi);
	}

	public interface VisibleSetting<T> extends Positioning<T> {
		Positioning<T> invisible();
	}

	public interface Positioning<T> {
		PositioningX<T> bottom();

		PositioningX<T> center();

		PositioningX<T> left();

		PositioningX<T> right();

		PositioningX<T> top();

		PositioningX<T> topLeft();

		PositioningX<T> topRight();
	}

	public interface PositioningX<T> {
		PositioningY<T> toLeft(float xSize);

		PositioningY<T> toLeft(PositionCalculation xSizeCalc);

		/**
		 * Skips the PositioningY stage and returns the built object at once.
		 */
		T noMove();

		PositioningY<T> noHorizontalMove();

		PositioningY<T> toRight(float xSize);

		PositioningY<T>  toRight(PositionCalculation xSizeCalc);
	}

	public interface PositioningY<T> {
		T toUpper(float ySize);

		T toUpper(PositionCalculation ySizeCalc);

		T toBottom(float ySize);

		T noVerticalMove();

		T toBottom(PositionCalculation ySizeCalc);
	}

	/**
	 * Lets an offset depend on the actor's extent; ImageBuilder passes the scaled width or height
	 * here.
	 */
	public interface PositionCalculation {
		/**
		 * @param size 開始地点となる末端座標
		 */
		float calculateFromSize(float size);
	}

	public interface TouchableSetting<T> extends Belonging<T> {

		/**
		 * 画面タッチによるイベント処理の対象になることをあらわします
		 * 
		 * @return フィルタ後の新しいインターフェース
		 */
		Belonging<T> touchable();

	}

	/**
	 * Each constant hands the actor, x and y to PositionUtil with its own Align combination
	 * (TOP_LEFT, for example, is Align.top | Align.left); CENTER calls setCenter, which takes no
	 * flags.
	 */
	public enum Position {
		CENTER {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setCenter(actor, x, y);
			}
		},
		LEFT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.left, x, y);
			}
		},
		TOP_LEFT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.top | Align.left, x, y);
			}
		},
		TOP {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.top, x, y);
			}
		},
		BOTTOM {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.bottom, x, y);
			}
		},
		RIGHT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.right, x, y);
			}
		},
		TOP_RIGHT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.top | Align.right, x, y);
			}
		};

		abstract void setPosition(Actor actor, float x, float y);
	}

}
