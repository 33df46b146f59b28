package com.quatera.moo.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;

/**
 * ビルダーのベースとなる物を集めたクラス.
 */
public final class BuilderBase {
	/**
	 * Private constructor: this class only holds nested types and is never instantiated.
	 */
	private BuilderBase() {
	}

	/**
	 * 親要素に対するポジションの指定.
	 */
	public static enum Position {
		/**
		 * 中央.
		 */
		CENTER {
			@Override
			void setPosition(Actor actor, float x, float y) {
				// Only CENTER uses PositionUtil.setCenter. The other constants use setAnchor with
				// their Align value.
				PositionUtil.setCenter(actor, x, y);
			}
		},
		/**
		 * 左.
		 */
		LEFT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.left, x, y);
			}
		},
		/**
		 * 左上.
		 */
		TOP_LEFT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.topLeft, x, y);
			}
		},
		/**
		 * 上中.
		 */
		TOP {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.top, x, y);
			}
		},
		/**
		 * 下中.
		 */
		BOTTOM {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.bottom, x, y);
			}
		},
		/**
		 * 右.
		 */
		RIGHT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.right, x, y);
			}
		},
		/**
		 * 右上.
		 */
		TOP_RIGHT {
			@Override
			void setPosition(Actor actor, float x, float y) {
				PositionUtil.setAnchor(actor, Align.topRight, x, y);
			}
		},;

		/**
		 * Each constant passes x and y unchanged to PositionUtil as offsets from its anchor.
		 */
		abstract void setPosition(Actor actor, float x, float y);
	}

	/**
	 * The return types fix the call order of the builder: an optional touchable, then belongsTo,
	 * an optional withZIndex, an optional invisible, then the anchor, the horizontal move and the
	 * vertical move. The last step returns T, so no step can be repeated or called out of order.
	 */
	public static interface TouchableSetting<T> extends Belonging<T> {
		/**
		 * タッチ可能なActorにする場合に指定します.
		 *
		 * @return 所属を指定するためのオブジェクト
		 */
		Belonging<T> touchable();
	}

	/**
	 * Computes a move amount from a size supplied by the builder, for when the offset depends on a
	 * size instead of being a fixed value.
	 */
	public static interface PositionCalculation {
		float calculateFromSize(float size);
	}

	public static interface PositioningY<T> {
		/**
		 * 上下に移動しないことを指定します.
		 *
		 * @return 設定を終えたい本体
		 */
		T noVerticalMove();

		/**
		 * 下に移動します.
		 *
		 * @param diff 下に移動する量
		 * @return 設定を終えたい本体
		 */
		T toBottom(float diff);

		/**
		 * 下に移動します.
		 * <p>
		 * diffに指定する量を自分で計算する場合に.
		 * </p>
		 *
		 * @param calc 下に移動する量を計算する処理
		 * @return 設定を終えたい本体
		 */
		T toBottom(PositionCalculation calc);

		/**
		 * 上に移動します.
		 *
		 * @param diff 上に移動する量
		 * @return 設定を終えたい本体
		 */
		T toUpper(float diff);

		/**
		 * 上に移動します.
		 * <p>
		 * diffに指定する量を自分で計算する場合に.
		 * </p>
		 *
		 * @param calc 上に移動する量を計算する処理
		 * @return 設定を終えたい本体
		 */
		T toUpper(PositionCalculation calc);
	}

	/**
	 * noMove ends the chain right away. Every other method goes on to the vertical step.
	 */
	public static interface PositioningX<T> {
		/**
		 * 移動しないことを指定します.
		 *
		 * @return 設定を終えたい本体
		 */
		T noMove();

		/**
		 * 左右に移動しないことを指定します.
		 * <p>
		 * 上下に移動するか、移動しないかは指定できます.
		 * </p>
		 *
		 * @return 上下の調整をする為のオブジェクト
		 */
		PositioningY<T> noHorizontalMove();

		/**
		 * 左に移動します.
		 *
		 * @param diff 左に移動する量
		 * @return 上下の調整をする為のオブジェクト
		 */
		PositioningY<T> toLeft(float diff);

		/**
		 * 左に移動します.
		 * <p>
		 * diffに指定する量を自分で計算する場合に.
		 * </p>
		 *
		 * @param calc 左に移動する量を計算する処理
		 * @return 上下の調整をする為のオブジェクト
		 */
		PositioningY<T> toLeft(PositionCalculation calc);

		/**
		 * 右に移動します.
		 *
		 * @param diff 右に移動する量
		 * @return 上下の調整をする為のオブジェクト
		 */
		PositioningY<T> toRight(float diff);

		/**
		 * 右に移動します.
		 * <p>
		 * diffに指定する量を自分で計算する場合に.
		 * </p>
		 *
		 * @param calc 右に移動する量を計算する処理
		 * @return 上下の調整をする為のオブジェクト
		 */
		PositioningY<T> toRight(PositionCalculation calc);
	}

	/**
	 * ポジショニング設定を行うためのインターフェース.
	 *
	 * @param <T> 設定を終えたい本体
	 */
	public static interface Positioning<T> {
		/**
		 * ポジショニングを左上にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> topLeft();

		/**
		 * ポジショニングを上中央にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> top();

		/**
		 * ポジショニングを右上にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> topRight();

		/**
		 * ポジショニングを左にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> left();

		/**
		 * ポジショニングを中央にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> center();

		/**
		 * ポジショニングを右にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> right();

		/**
		 * ポジショニングを下中央にします.
		 *
		 * @return 残りの移動のための調整を行うオブジェクト
		 */
		PositioningX<T> bottom();
	}

	/**
	 * Because this extends Positioning, the invisible step may be skipped.
	 */
	public static interface VisibleSetting<T> extends Positioning<T> {
		/**
		 * 初期状態では非表示にします.
		 * <p>
		 * ポジションの指定をした上で、後から表示して、などのアニメ等の場合に.
		 * </p>
		 *
		 * @return ポジション設定を行うためのオブジェクト
		 */
		Positioning<T> invisible();
	}

	/**
	 * Because this extends VisibleSetting, withZIndex may be skipped.
	 */
	public static interface LayerPositioning<T> extends VisibleSetting<T> {
		/**
		 * 親要素内での重なり順を指定します.
		 * <p>
		 * １つのgroupに対して複数のActorを設置する場合に、対象のActorの重なり順を調整するために指定する.
		 * </p>
		 *
		 * @param layerIndex 親要素内での重なり順を表すindex値.
		 * @return 表示設定をするためのオブジェクト
		 */
		VisibleSetting<T> withZIndex(int layerIndex);
	}

	/**
	 * belongsToを指定するビルダーインターフェース.
	 *
	 * @param <T> 設定を終えたい本体
	 */
	public static interface Belonging<T> {
		/**
		 * どの親要素に所属するかを設定します.
		 *
		 * @param container 親要素
		 * @return レイヤー情報を指定するためのオブジェクト.
		 */
		LayerPositioning<T> belongsTo(final Group container);
	}
}
