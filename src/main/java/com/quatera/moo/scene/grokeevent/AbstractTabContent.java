/*
 * Base class for the event scene's tab panels. Each tab is sized 800 by 470 and reads the shared
 * event model through its owning scene. Subclasses register disposables in autoDisposables, and
 * these are released after the component's own dispose. Subclasses must supply a tab name and
 * init, while the refresh and show hooks do nothing by default.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;

public abstract class AbstractTabContent extends AbstractComponent {

	public final GrokeEventScene parent;
	protected Array<Disposable> autoDisposables = new Array<>();

	public GrokeEventModel getEventModel() {
		return parent.eventModel;
	}

	public abstract String getTabName();

	public AbstractTabContent(GrokeEventScene parent) {
		this.parent = parent;
		setSize(800, 470);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable child : autoDisposables) {
			child.dispose();
		}
	}

	@Override
	public abstract void init();

	public void refreshFollowStatus() {
	}

	public void onShowScene() {
	}

	/**
	 * Ranks from 1 up to the model's reward bound show as a number. For example, with a bound of
	 * 100, a rank of 0 and a rank of 101 both show "---".
	 */
	public String rankingText(int rank) {
		if (rank >= 1
		&& rank <= parent.eventModel.getRankinLowerBoundForReward()) {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", Integer.toString(rank));
		} else {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", "---");
		}
	}

	/**
	 * The session language is lowercased and appended, so "title" with JA gives "title_ja".
	 */
	protected String getLangResourceName(String fileName) {
		final String lang = parent.rootStage.gameData.sessionData.lang.name().toLowerCase();
		return fileName +"_"+ lang;
	}
}
