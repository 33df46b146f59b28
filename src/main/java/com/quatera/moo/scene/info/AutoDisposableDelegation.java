/*
 * Contract for registering a libGDX Disposable for automatic disposal, or withdrawing it.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.utils.Disposable;

/**
 * 自動で破棄するオブジェクトを登録・解除するための取り決め宣言
 */
public interface AutoDisposableDelegation {

	void autoDispose(Disposable disposable);

	void removeDisposable(Disposable disposable);

}
