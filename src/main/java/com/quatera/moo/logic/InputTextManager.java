/*
 * Shows the platform text-input dialog and passes a cleaned name to the callback, or reports
 * cancellation. Blank input reopens the same dialog, and non-blank input is cut to maxSize and
 * stripped of disallowed characters.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.quatera.moo.framework.RootStage;

public class InputTextManager {

	public static void inputText(final RootStage rootStage,
			final String title, final String defaultName, final String hint, final int maxSize,
			final InputTextCallback callback) {

		Input.TextInputListener listener = new Input.TextInputListener() {
			@Override
			public void input(String text) {
				rootStage.seManager.play("se/ok.wav");
				// Whitespace-only input reopens the dialog with this same listener, so the prompt
				// repeats until something non-blank is entered or the user cancels.
				if (text.trim().length() == 0) {
					Gdx.input.getTextInput(this, title, defaultName, hint);
				} else {
					// Truncation happens before stripping, so the result can be shorter than
					// maxSize; maxSize counts UTF-16 chars.
					if (text.length() > maxSize) {
						callback.input(trimInvalidCharaFromName(text.substring(0, maxSize)));
					} else {
						callback.input(trimInvalidCharaFromName(text));
					}
				}
			}

			@Override
			public void canceled() {
				callback.canceled();
			}
		};
		Gdx.input.getTextInput(listener, title, defaultName, hint);
	}


	/**
	 * 名前に使用できない文字を削除
	 */
	public static String trimInvalidCharaFromName(String name){
		// Each char of the name that appears in this list is dropped and all others are kept in
		// order: "a_b" becomes "ab".
		final String invalidChara = "+/<>:{}[]#%^*=_\\|~$\"'&\u00e5\u00c5,;?@";
		StringBuilder stringBuilder = new StringBuilder(20);
		for(char c : name.toCharArray()) {
			boolean isValidChara = true;
			for (char invalid : invalidChara.toCharArray()) {
				if (c == invalid) {
					isValidChara = false;
					break;
				}
			}
			if(isValidChara){
				stringBuilder.append(c);
			}
		}
		return stringBuilder.toString();
	}

	public interface InputTextCallback {
		void input(String text);
		void canceled();
	}

}
