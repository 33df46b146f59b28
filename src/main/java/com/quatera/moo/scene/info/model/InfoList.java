/*
 * Turns raw info records into display models: convertModels maps each record's reward fields to an
 * InfoReward through asReward, wraps the record and its reward in an InfoModel, drops models that
 * report themselves invalid, and returns the rest ordered by creation time, oldest first. asReward
 * never returns null; an unknown reward type is logged and falls back to an InfoItem with id 0, so
 * one odd record does not stop the whole list from being built.
 */
package com.quatera.moo.scene.info.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.scene.info.model.reward.Experience;
import com.quatera.moo.scene.info.model.reward.InfoDeco;
import com.quatera.moo.scene.info.model.reward.InfoItem;
import com.quatera.moo.scene.info.model.reward.InfoReward;
import com.quatera.moo.scene.info.model.reward.Ruby;
import com.quatera.moo.scene.info.model.reward.Shell;

import java.util.Comparator;
import java.util.NoSuchElementException;

public class InfoList {
	private InfoList() {
	}

	public static Array<InfoModel> convertModels(Array<InfoData> data) {
		Array<InfoModel> result = Array.of(InfoModel.class);

		for(InfoData entity : data) {
			InfoReward reward = asReward(entity.rewardType, entity.rewardCount, entity.rewardId);
			InfoModel model = new InfoModel(entity, entity.type, entity.id, entity.title, entity.note
					, entity.createDateTime, entity.limitDateTime, reward);
			if(model.isInvalid()) {
				continue;
			}
			result.add(model);
		}

		// 作成日時の昇順
		result.sort(new Comparator<InfoModel>() {
			@Override
			public int compare(InfoModel o1, InfoModel o2) {
				// Returns only the sign of the difference instead of casting it to int, since the
				// cast would drop the high bits of a long gap; for example, a diff of 2^32 would
				// become 0 and read as equal.
				long diff = o1.getCreated() - o2.getCreated();
				return diff == 0 ? 0 : diff < 0 ? -1 : 1;
			}
		});

		return result;
	}

	static InfoReward asReward(int rewardType, int rewardCount, int rewardId) {
		InfoReward reward;

		switch(rewardType) {
			case 2:// XP
				reward = new Experience(rewardCount);
				break;
			case 3:// 貝殻
				reward = new Shell(rewardCount);
				break;
			case 4:// ルビー
				reward = new Ruby(rewardCount);
				break;
			case 5:// アイテムを配布
			case 7:
			case 8:
			case 9:
			case 10:
				reward = new InfoItem(rewardId, rewardCount);
				break;
			case 6:// デコを配布
				reward = new InfoDeco(rewardId, rewardCount);
				break;
			default:
				// 報酬種別に相当するものが見つからない
				final NoSuchElementException error = new NoSuchElementException(
						String.format("reward type[%d] is not defined" +
								"(rewardType=%d, rewardCount=%d rewardId=%d).", rewardType, rewardType, rewardCount, rewardId));
				// The exception is built only to carry the message and a stack trace into the
				// debug log; it is never thrown.
				Logger.debug("Unexpected coupon", error);
				reward = new InfoItem(0, rewardCount);
		}

		return reward;
	}
}
