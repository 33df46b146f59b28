/*
 * Computes a uniform shrink factor that fits a w by h image inside a square of a given size, never
 * enlarging it.
 */
package com.quatera.moo.scene.info.layout;

/**
 * 画像を指定サイズ内に収めるための縮小率を算出するクラス
 */
public class ScaleCalculation {
	private static final float IMAGE_SIZE = 60f;
	private static final ScaleCalculation calculator = new ScaleCalculation(IMAGE_SIZE);
	private final float size;

	private ScaleCalculation(final float size) {
		this.size = size;
	}

	public float calculate(final float w, final float h) {
		final float walpha = size < w ? size / w : 1;
		final float halpha = size < h ? size / h : 1;
		// The smaller ratio wins so that both sides fit: 120 by 30 in 60 gives min(0.5, 1) = 0.5,
		// and sizes of zero or less give 1.
		return walpha < halpha ? walpha : halpha;
	}

	public static float apply(final float w, final float h) {
		return calculator.calculate(w, h);
	}

	public static float imageSize() {
		return IMAGE_SIZE;
	}

	/**
	 * Factory for a square size other than the shared 60-unit one that apply uses.
	 */
	static ScaleCalculation sizeOf(final float s) {
		return new ScaleCalculation(s);
	}
}
