/*
 * Shows queued popup scenes one at a time: post shows a scene at once only if the queue was empty,
 * and each shown scene's close callback removes the head and shows the next one, so the head of
 * the queue is the popup on screen.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public class PopupLayer extends Group {
	private final RootStage rootStage;
	private final Array<SceneObject> queue = new Array<>();

	public PopupLayer(final RootStage rootStage) {
		this.rootStage = rootStage;
		setTouchable(Touchable.childrenOnly);
	}

	/**
	 * ポップアップをキューに登録します。
	 * @param obj ポップアップ
	 */
	public synchronized void post(final SceneObject obj) {
		queue.add(obj);
		if (queue.size == 1) {
			showNext();
		}
	}

	public synchronized int getQueueSize() {
		return queue.size;
	}

	/**
	 * 次に表示するポップアップがあるなら表示します
	 */
	private void showNext() {
		if (queue.size == 0) {
			return;
		}
		final SceneObject popup = queue.first();
		popup.setOnClose(new Runnable() {
			@Override public void run() {
				queue.removeIndex(0);
				showNext();
			}
		});
		popup.showScene(this);
	}

	/**
	 * タイトルへ戻る時に呼ばれます。
	 * 現在表示中のシーンを閉じ、キューを空にします。
	 */
	public void initForReturnToTitle() {
		rootStage.gameData.sessionData.isSuspensionSaveData = true;
		if (rootStage.loadingLayer.isVisible()) {
			rootStage.loadingLayer.hideWaitTime(null);
			rootStage.loadingLayer.clearWaitAction();
			rootStage.loadingLayer.setVisible(false);
		}
		if (queue.size >= 1) {
			// Only the head is kept, so if closing it runs the close callback, there is no next
			// scene left to show.
			queue.truncate(1);
			SceneObject scene = queue.first();
			for (Actor a : scene.getChildren()) {
				if (a instanceof SceneObject) {
					SceneObject so = (SceneObject) a;
					so.useAnimation = false;
					so.closeScene();
				}
			}
			scene.useAnimation = false;
			scene.closeScene();
		}
		rootStage.gameData.sessionData.isSuspensionSaveData = false;
		// Empties the queue whether or not the close callback has already removed the head.
		queue.clear();
	}

	synchronized void clearQueueOnNetworkError() {
		// The head is kept because it is still on screen, and its own close callback removes it
		// later.
		if (queue.size <= 1) {
			return;
		}
		// 最初のシーン以外はキューから取り除く
		queue.removeRange(1, queue.size - 1);
	}
}
