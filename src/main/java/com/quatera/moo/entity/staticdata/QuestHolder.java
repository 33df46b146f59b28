/*
 * Loads quest static data, adjusts each row's rewards during loading, and finds quests by type.
 */
package com.quatera.moo.entity.staticdata;

import com.quatera.moo.framework.Logger;

/** クエストステータスマスタデータをロードします */
public class QuestHolder extends AbstractHolder<Quest> {
	public static final QuestHolder INSTANCE = new QuestHolder();

	private QuestHolder() {
		super("quest", Quest.class);
	}

	@Override
	protected void custom(Quest q) {
		super.custom(q);
		// Ruby is zeroed only when shell, xp and ruby are all nonzero. For example, shell 100, xp
		// 50 and ruby 5 becomes ruby 0, while a shell of 0 keeps the ruby.
		if (q.reward_shell != 0 && q.reward_xp != 0 && q.reward_ruby != 0) {
			Logger.debug("クエストid="+q.id+"の報酬ルビー数を強制的に0に");
			q.reward_ruby = 0 ;
		}
	}
	
	/**
	 * Returns the first match that the map's iteration reaches, or null, so the pick among several
	 * quests of one type does not follow id.
	 */
	public Quest findByQuestType(Quest.Type questType) {
		for (Quest q : map.values()) {
			if (q.quest_type == questType.value) {
				return q;
			}
		}
		return null;
	}
	
	public Quest findByQuestTypeAndSpecifiedId(Quest.Type questType,int id) {
		for (Quest q : map.values()) {
			if (q.quest_type == questType.value  && q.id_specified == id) {
				return q;
			}
		}
		return null;
	}
}
