/*
 * Shows a follow-status badge. It draws one of three icons from the social atlas and reports taps
 * to the subclass through onTap. The constructor loads the atlas and builds the icons, and init
 * must then run to scale and attach them. update picks which icon is visible from an integer
 * status code. Until update or refresh runs, no icon is hidden.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class Social2FollowStatusComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final TextureAtlas socialAtlas;
	/**
	 * The follow and friend icons draw a shadow offset by (3, -3) before themselves; the other
	 * icon has no shadow.
	 */
	private final AtlasImage follow ;
	private final AtlasImage other ;
	private final AtlasImage friend ;
	private final Group followArea;
	/**
	 * Holds the last status given to the constructor or update; the tap listener reads this field
	 * when the tap happens.
	 */
	private int status;
	public Social2FollowStatusComponent(RootStage rootStage, int status) {
		this.rootStage = rootStage;
		this.socialAtlas = rootStage.assetManager.get("image/social_2.txt", TextureAtlas.class);
		follow  = new AtlasImage(socialAtlas.findRegion("social_icon_favorite1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		other = new AtlasImage(socialAtlas.findRegion("social_icon_favorite2")) ;
		friend = new AtlasImage(socialAtlas.findRegion("social_icon_favorite3")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		followArea = new Group();

		this.status = status;
	}

	@Override
	public void init() {
		follow.setScale(0.8f);
		other.setScale(0.8f);
		friend.setScale(0.8f);
		addActor(follow);
		addActor(other);
		addActor(friend);
		// getWidth ignores the 0.8 scale, so the tap area and the component are sized to the
		// unscaled follow icon.
		followArea.setSize(follow.getWidth(), follow.getHeight());
		setSize(follow.getWidth(), follow.getHeight());
		followArea.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				// status here is the field, not a captured copy, so a tap after update(3) reports
				// 3.
				onTap(status);
			}
		});
		// The tap area is added after the icons so it sits on top of them and is hit first.
		addActor(followArea);
	}

	public void update(int status) {
		this.status = status;
		// Status 1 shows the follow icon and 3 shows the friend icon; 0, 2 and any other value
		// show the other icon.
		switch(status) {
		case 0:{
			follow.setVisible(false);
			other.setVisible(true);
			friend.setVisible(false);
			break;}
		case 1:{
			follow.setVisible(true);
			other.setVisible(false);
			friend.setVisible(false);
			break;}
		case 2: {
			follow.setVisible(false);
			friend.setVisible(false);
			other.setVisible(true);
			break;}
		case 3:{
			follow.setVisible(false);
			friend.setVisible(true);
			other.setVisible(false);
			break;}
		default:{
			follow.setVisible(false);
			friend.setVisible(false);
			other.setVisible(true);
			break;}
		}
	}

	public void refresh(int status) {
		update(status);
	}

	protected abstract void onTap(int status);
}
