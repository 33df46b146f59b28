/*
 * An immutable remaining-time value: a count paired with a Unit whose getUnitName looks up a
 * localized label, with INVALID and NO_LIMIT giving an empty label. noLimit returns one shared
 * instance with count 0, and equals and hashCode compare both count and unit, so two instances
 * match only when both are the same.
 */
package com.quatera.moo.scene.info.model;

import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class LeftTime {
	private static final LeftTime NO_LIMIT = new LeftTime(0, Unit.NO_LIMIT);

	public static LeftTime noLimit() {
		return NO_LIMIT;
	}

	public static enum Unit {
		INVALID() {
			@Override
			public String getUnitName() {
				return "";
			}
		},
		SECONDS {
			@Override
			public String getUnitName() {
				// SECONDS uses the same text key as MINUTES, so both show the minute label.
				return LocalizeHolder.INSTANCE.getText("w_min");
			}
		},
		MINUTES {
			@Override
			public String getUnitName() {
				return LocalizeHolder.INSTANCE.getText("w_min");
			}
		},
		HOURS {
			@Override
			public String getUnitName() {
				return LocalizeHolder.INSTANCE.getText("w_hr");
			}
		},
		DATES {
			@Override
			public String getUnitName() {
				return LocalizeHolder.INSTANCE.getText("w_day");
			}
		},
		NO_LIMIT {
			@Override
			public String getUnitName() {
				return "";
			}
		},
		;

		public abstract String getUnitName();
	}

	private final long left;
	private final Unit unit;

	public LeftTime(long left, Unit unit) {
		if(unit == null) {
			throw new IllegalArgumentException("unit cannot be null");
		}
		this.left = left;
		this.unit = unit;
	}

	public long getLeft() {
		return left;
	}

	public Unit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LeftTime{");
		sb.append("left=").append(left);
		sb.append(", unit=").append(unit);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof LeftTime)) return false;

		final LeftTime leftTime = (LeftTime) o;

		if(left != leftTime.left) return false;
		if(unit != leftTime.unit) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit count into 32 bits by XOR of its high and low halves, the same scheme
		// Long.hashCode uses.
		int result = (int) (left ^ (left >>> 32));
		result = 31 * result + unit.hashCode();
		return result;
	}
}
