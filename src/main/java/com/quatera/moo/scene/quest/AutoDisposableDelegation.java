package com.quatera.moo.scene.quest;

import com.badlogic.gdx.utils.Disposable;

/**
 * Owner that releases registered components together, or can exclude them.
 */
public interface AutoDisposableDelegation {
	/**
	 * 破棄されるようにするコンポーネントを登録します.
	 *
	 * @param disposable 破棄されるコンポーネント.
	 */
	void autoDispose(Disposable disposable);

	/**
	 * 破棄対象を破棄しないようにします.
	 *
	 * @param disposable 破棄対象から除外するコンポーネント
	 */
	void removeDisposable(Disposable disposable);
}
