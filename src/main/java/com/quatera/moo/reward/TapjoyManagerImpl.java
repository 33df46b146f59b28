package com.quatera.moo.reward;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.reward.TapjoyManager;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

/**
 * Shows Tapjoy offers and reports when the view opens and closes through caller-supplied
 * Runnables. One listener is registered with Tapjoy on first use, and each showOffers call swaps
 * in new callbacks. setUserID sends the player's code as the Tapjoy user id.
 */
public class TapjoyManagerImpl implements TapjoyManager {
	private AndroidLauncher androidLauncher;
	private RootStage rootStage;
	private MooTJViewListener viewListener;

	public TapjoyManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
		this.androidLauncher = androidLauncher;
		this.rootStage = rootStage;
	}

	@Override
	public void setUserID() {
		Tapjoy.setUserID(rootStage.gameData.coreData.code);
	}

	@Override
	public void showOffers(final Runnable onAppear, final Runnable onDisappear) {
		// When Tapjoy is not connected, both callbacks run at once, in open-then-close order, so
		// the caller still sees a complete cycle.
		if (!Tapjoy.isConnected()) {
			onAppear.run();
			onDisappear.run();
			return;
		}
		// The listener is registered only once, and later calls reuse it.
		if (viewListener == null) {
			viewListener = new MooTJViewListener();
			Tapjoy.setTapjoyViewListener(viewListener);
		}

		// Callbacks are replaced before the view opens, so the open and close events fire the
		// Runnables from this call.
		viewListener.setOnAppear(onAppear);
		viewListener.setOnDisappear(onDisappear);

		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				Tapjoy.showOffers();
			}
		});
	}

	/**
	 * Forwards only the did-open and did-close events to the stored Runnables, and ignores the
	 * will-open and will-close events.
	 */
	private static class MooTJViewListener implements TJViewListener {

		private Runnable onAppear;
		private Runnable onDisappear;

		private void setOnDisappear(final Runnable onDisappear) {
			this.onDisappear = onDisappear;
		}

		private void setOnAppear(final Runnable onAppear) {
			this.onAppear = onAppear;
		}

		@Override
		public void onViewWillClose(final int i) {
		}

		@Override
		public void onViewDidClose(final int i) {
			// Runs the onDisappear Runnable set by the latest showOffers call.
			onDisappear.run();
		}

		@Override
		public void onViewWillOpen(final int i) {
		}

		@Override
		public void onViewDidOpen(final int i) {
			onAppear.run();
		}
	}
}
