/*
 * Models one slot in a collection tab's star track and presents it as a bonus row. The constructor
 * compares the slot's position with two counts from GameData, the stars now held and the stars
 * shown last time, and sets the complete and newStar flags that getStar later reads. When
 * collection data is present, its numeric reward_type is mapped once to a RewardType constant.
 * That constant supplies the icon actor and the info reward type and id behind the BonusItemRow
 * methods. Slots without collection data use the grey-blue colours instead of the warm ones.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.CollectionData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

public class RewardItemModel implements BonusItemRow {

	/**
	 * Each constant holds a numeric code, the one getType matches, and an info reward type
	 * returned by getInfoRewardType. It also overrides how its icon and info id are found; for
	 * example, item(3, 5) reports info type 5 and uses reward_id as its id.
	 */
	public enum RewardType {
		ruby(1, 4) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("common_icon_money2"));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				// Ruby and shell ignore the collection data and report 0. Item, deco, home and
				// home_bg report the reward_id.
				return 0;
			}
		},
		shell(2, 3) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				return new AtlasImage(atlas.findRegion("common_icon_money1"));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				return 0;
			}
		},
		item(3, 5) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				// The region name is "item" joined with reward_id, so reward_id 12 looks up region
				// "item12".
				return new AtlasImage(atlas.findRegion("item" + data.reward_id));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				return collectionData.reward_id;
			}
		},
		deco(4, 6) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				return DecoImage.create(rootStage.assetManager, data.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				return collectionData.reward_id;
			}
		},
		home(5, 13) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				return HomeDecoImage.createHomeDecoImage(rootStage.assetManager, data.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				return collectionData.reward_id;
			}
		},
		home_bg(6, 14) {
			@Override
			public Actor getIconImage(RootStage rootStage, CollectionData data) {
				return HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, data.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collectionData) {
				return collectionData.reward_id;
			}
		},
		;
		/**
		 * getType maps codes through these constants, so they must match the first constructor
		 * argument of each enum constant.
		 */
		static final int REWARD_TYPE_RUBY = 1;
		static final int REWARD_TYPE_SHELL = 2;
		static final int REWARD_TYPE_ITEM = 3;
		static final int REWARD_TYPE_DECO = 4;
		static final int REWARD_TYPE_HOME = 5;
		static final int REWARD_TYPE_HOME_BG = 6;
		private final int type;
		private final int infoRewardType;

		RewardType(int type, int infoRewardType) {
			this.type = type;
			this.infoRewardType = infoRewardType;
		}

		public abstract Actor getIconImage(RootStage rootStage, CollectionData data);

		public abstract int getInfoRewardTypeId(CollectionData collectionData);

		public int getInfoRewardType() {
			return infoRewardType;
		}

		/**
		 * Any code other than 1 to 6 throws IllegalArgumentException, so an unknown reward_type in
		 * the collection data makes the model's constructor fail.
		 */
		public static RewardType getType(int type) {
			switch (type) {
				case REWARD_TYPE_RUBY: return ruby;
				case REWARD_TYPE_SHELL: return shell;
				case REWARD_TYPE_ITEM: return item;
				case REWARD_TYPE_DECO: return deco;
				case REWARD_TYPE_HOME: return home;
				case REWARD_TYPE_HOME_BG: return home_bg;
				default: throw new IllegalArgumentException("invalid type");
			}
		}
	}

	static final int REWARD_TYPE_RUBY = 1;
	static final int REWARD_TYPE_SHELL = 2;
	static final int REWARD_TYPE_ITEM = 3;
	static final int REWARD_TYPE_DECO = 4;

	private boolean newStar = false;
	private boolean complete = false;
	private final CollectionTab.Type type;
	private final boolean reward;
	public final CollectionData collection;
	private RewardType rewardType;
	public final int position;

	public RewardItemModel(final CollectionData collectionData, GameData gameData, CollectionTab.Type type, int position) {
		this.position = position;
		this.collection = collectionData;
		this.type = type;
		// With no collection data the slot carries no reward, and rewardType stays null.
		if (collectionData == null) {
			this.reward = false;
		} else {
			this.reward = true;
			this.rewardType = RewardType.getType(collectionData.reward_type);
		}

		// Example: starDisplayCount 3 and starCount 5 make positions 1 to 5 complete, positions 4
		// and 5 also newStar, and position 6 onward neither.
		final int starDisplayCount = type.getStarDisplayCount(gameData);
		final int starCount = type.getStarCount(gameData);

		if (position <= starCount) { // --- スター数を確保済み
			complete = true;
		}

		if (starDisplayCount < position && position <= starCount) { //--- 前回開いた時点では報酬未達成で、今達成しているもの
			newStar = true;
		}
	}

	public RewardType getRewardType() {
		return rewardType;
	}

	/**
	 * Reward slots get warm colours and plain slots a grey-blue pair. A new Color is built on each
	 * call, so changing the returned object does not affect later calls.
	 */
	public Color getBgColor() {
		if (reward) {
			return new Color(1.0f, 0.93333334f, 0.7137255f, 1.0f);
		}
		return new Color(0.85882354f, 0.91764706f, 0.90588236f, 1.0f);
	}

	public Color getOuterEdgeColor() {
		if (reward) {
			return new Color(0.9882353f, 0.6862745f, 0.33333334f, 1.0f);
		}
		return new Color(0.83137256f, 0.8627451f, 0.90588236f, 1.0f);
	}

	/**
	 * newStar is checked before complete, so a star just reached still shows as a silhouette even
	 * though complete is also true. getNewStar gives the coloured star without looking at either
	 * flag.
	 */
	public Star getStar(RootStage rootStage) {
		if (newStar) {
			return Star.largeSilhouette(rootStage);
		}
		if (complete) {
			// The tab type picks the star colour, and any type not listed here falls back to
			// yellow.
			switch (type) {
				case ROULETTE: return Star.largeRed(rootStage, true);
				case AWARD: return Star.largeGreen(rootStage, true);
				case DECO: return Star.largeBlue(rootStage, true);
				case HOME: return Star.largePink(rootStage, true);
				default: return Star.largeYellow(rootStage, true);
			}
		}
		return Star.largeSilhouette(rootStage);
	}

	public Star getNewStar(RootStage rootStage) {
		switch (type) {
			case ROULETTE: return Star.largeRed(rootStage, true);
			case AWARD: return Star.largeGreen(rootStage, true);
			case DECO: return Star.largeBlue(rootStage, true);
			case HOME: return Star.largePink(rootStage, true);
			default: return Star.largeYellow(rootStage, true);
		}
	}

	public boolean isReward() {
		return reward;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isNewStar() {
		return newStar;
	}


	@Override
	public Actor getIconImage(RootStage rootStage) {
		// The icon comes from the RewardType chosen in the constructor, fed with this slot's
		// collection data.
		return rewardType.getIconImage(rootStage, collection);
	}

	@Override
	public int getId() {
		return collection.reward_id;
	}

	@Override
	public int getInfoRewardType() {
		// The info type is the second constructor argument of the slot's RewardType, such as 13
		// for home.
		return getRewardType().getInfoRewardType();
	}

	@Override
	public int getInfoRewardTypeId() {
		return rewardType.getInfoRewardTypeId(collection);
	}

	@Override
	public int getRewardCount() {
		return collection.reward_number;
	}

	@Override
	public String getBonusTitle() {
		// The same localization key is used for every slot, so all rows share one title.
		return LocalizeHolder.INSTANCE.getText("co_text3");
	}

	@Override
	public String getBonusNote() {
		// The slot position, as decimal text, is passed to the tab type to build the note, for
		// example "4" for position 4.
		return type.getRewardText(Integer.toString(position));
	}
}
