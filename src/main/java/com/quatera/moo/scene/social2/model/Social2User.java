/*
 * A social user keyed by code, with public mutable fields that Social2Model overwrites in place.
 * isHelpingForGroke is false without cargo, and true only if some slot has helpState 1 and
 * slotState 0. toString returns the code.
 */
package com.quatera.moo.scene.social2.model;

import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;

public class Social2User {

	public String code;
	public String name;
	public int level;
	public long login;
	public Cargo cargo;
	public int iconId;

	public Social2User() {
	}

	/**
	 * Leaves cargo null, as Social2Model's placeholders need.
	 */
	public Social2User(String code, String name, int level, long login, int iconId) {
		this(code, name, level, login, null, iconId);
	}

	public Social2User(String code, String name, int level, long login, Cargo cargo, int iconId) {
		this.code = code;
		this.name = name;
		this.level = level;
		this.login = login;
		this.cargo = cargo;
		this.iconId = iconId;
	}

	public boolean isHelpingForGroke() {
		if(this.cargo == null) {
			return false;
		}

		for(Slot slot: this.cargo.slots) {
			if(slot.helpState == 1 && slot.slotState == 0) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return code;
	}
}
