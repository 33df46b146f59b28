/*
 * Lays out a vertical list of rows built from the scene's info data, adding them one at a time
 * through delayed actions. init() converts the data to models and sizes the list to fit every row;
 * run() must follow it because it reads the converted list. Each added row is linked as next of
 * the row before it, and the first becomes head, which the query methods read. The scene given to
 * the public constructor also serves as disposer, layer provider and remove handler.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.AutoDisposableDelegation;
import com.quatera.moo.scene.info.ContentLayerProvider;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoList;
import com.quatera.moo.scene.info.model.InfoModel;

/**
 * インフォメーションデータ一覧を表現するアクター
 */
public class ListDisplayAction extends AbstractComponent implements Runnable, ContentLayerProvider {
	private static final float ROW_HEIGHT = 72;
	private static final float ROW_MARGIN = 5;
	private final RootStage rootStage;
	private final AutoDisposableDelegation disposer;
	private final Array<InfoData> array;
	private final ContentLayerProvider provider;
	private InfoScene scene;
	private final ClickHandler handler;
	/**
	 * リストヘッダーのCompositor。
	 */
	private Row head;
	/**
	 * リストの一時保持用
	 */
	private Array<InfoModel> list;
	/**
	 * 現在走っているRowの直前を指し示す。
	 */
	private final Option<Row> previous = new Option<>();
	/**
	 * 行の幅
	 */
	private static final float ROW_WIDTH = 896f;

	private ListDisplayAction(
			final RootStage rootStage,
			final Array<InfoData> array,
			final AutoDisposableDelegation disposer,
			final ContentLayerProvider provider,
			final ClickHandler handler) {
		this.rootStage = rootStage;
		this.disposer = disposer;
		this.array = array;
		this.provider = provider;
		this.handler = handler;
	}

	public ListDisplayAction(final InfoScene scene) {
		this(scene.getRootStage(), scene.getArray(), scene, scene, scene);
		this.scene = scene;
	}

	@Override
	public void init() {
		this.list = InfoList.convertModels(array);
		// Rows are 72 high with 5 between them and none after the last: 3 rows give 3 * 77 - 5 =
		// 226, and an empty list gives 0.
		float height = list.size == 0 ? 0 : ((ROW_HEIGHT + ROW_MARGIN) * list.size) - ROW_MARGIN;
		setSize(ROW_WIDTH, height);
	}

	@Override
	public void run() {
		// Ordered array pre-sized to one action per row.
		final Array<Action> actions = Array.of(true, list.size, Action.class);
		for (int index = 0; index < list.size; index++) {
			final InfoModel model = list.get(index);
			final InfoModelAdapter adapter = new InfoModelAdapter(rootStage, scene, disposer, model);
			// Copied into a final local so the anonymous Runnable can capture it; rows receive 0,
			// -1, -2 and so on, in list order.
			final int i = -index;
			// Inside the sequence each delay starts only after the previous step finishes, so rows
			// are added one after another rather than all at once.
			actions.add(Actions.delay(0.016666668f, Actions.run(new Runnable() {
				public void run() {
					final Row row = adapter.createRow(provider);
					row.onRemove(handler);
					addActor(row);
					row.currentPosition(i);

					// head is set only by the first step to run; isShowingRow and getHead
					// dereference it, so they need at least one row to have been added.
					if (previous.isEmpty()) {
						head = row;
					}
					previous.ifPresent(new Consumer<Row>() {
						@Override
						public void accept(final Row r) {
							r.setNext(row.asElement());
						}
					});
					// Holds this row so that the next step links it as its next.
					previous.swap(row);
				}
			})));
		}
		addAction(Actions.sequence(actions.toArray()));
	}

	@Override
	public Group take() {
		return provider.take();
	}

	public boolean isShowingRow() {
		return head.hasShowingRow();
	}

	/**
	 * 先頭のRowを取得
	 *
	 * @return 先頭のRowコンポジター
	 */
	public Row getHead() {
		return head.getHead();
	}

	/**
	 * シーンの行数に合わせて高さを更新し、子アクターを1行分下へずらす
	 */
	void refreshHeight(final int h) {
		// Height comes from scene.rowCount rather than from list, with the same 72 + 5 per row and
		// no margin after the last.
		float height = scene.rowCount * (ROW_HEIGHT + ROW_MARGIN) - ROW_MARGIN;
		setHeight(height);

		for (final Actor a : getChildren()) {
			// Moves every child down by one row pitch, 77.
			a.setY(a.getY() - (ROW_HEIGHT + ROW_MARGIN));
		}
		// Marks the scene's scroll for re-layout after the size change.
		scene.scroll.invalidate();
	}

	private static interface Consumer<T> {
		void accept(T t);
	}

	/**
	 * Mutable holder for the most recently added row: it starts empty, swap replaces the value,
	 * and null is rejected.
	 */
	private static class Option<T> {
		private T ref = null;
		private boolean empty = true;

		boolean isEmpty() {
			return empty;
		}

		void ifPresent(final Consumer<? super T> consumer) {
			if (!isEmpty()) {
				consumer.accept(ref);
			}
		}

		void swap(final T t) {
			if (t == null) {
				throw new IllegalArgumentException("next value cannot be accepted.");
			}
			ref = t;
			empty = false;
		}
	}
}
