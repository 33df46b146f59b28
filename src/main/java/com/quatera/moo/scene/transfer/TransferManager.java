/*
 * Sends the transfer requests through the connection manager: confirm token status, issue a token,
 * cancel it, and complete a transfer onto this device. Success results are moved to the game
 * thread before sessionData.tokenStatus or the local save data is touched and before the caller's
 * callback runs. changeMachine chains its steps: it creates a user if none is saved, begins a
 * session, then posts completion. Each step starts only after the previous one succeeded.
 */
package com.quatera.moo.scene.transfer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.user.ModelChange;
import com.quatera.moo.api.user.ModelChangeCancel;
import com.quatera.moo.api.user.ModelChangeComplete;
import com.quatera.moo.api.user.ModelChangeConfirm;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.api.user.model.TokenRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;

import java.io.IOException;

/**
 * 機種変更(データ移行)の通信をまとめる。
 * tokenStatus: -1 = not yet asked, 1 = a transfer token is issued (transfer pending), 2 = no token.
 * Every callback runs on the game thread.
 */
public class TransferManager {
	/**
	 * These are written locally after issue and cancel succeed; confirm instead copies whatever
	 * status the server returns.
	 */
	private static final int TOKEN_STATUS_ISSUED = 1;
	private static final int TOKEN_STATUS_NONE = 2;

	private TransferManager() {
	}

	public interface TransferCallback<T> {
		void onSuccess(T result);

		/**
		 * body can be null when the failure did not come from the server, as when user creation
		 * fails.
		 */
		void onFailure(int statusCode, byte[] body);
	}

	/**
	 * Identifies this device's own user; complete builds its own request because it sends the
	 * entered code instead.
	 */
	private static ModelChangeReq createReq(RootStage rootStage) {
		final ModelChangeReq req = new ModelChangeReq();
		req.code = rootStage.gameData.localSaveData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		return req;
	}

	/**
	 * トークン状況を確認し、sessionData.tokenStatus を更新する。
	 */
	public static void confirmTokenStatus(final RootStage rootStage, final TransferCallback<ModelChangeReq> callback) {
		// Kept in a local so the success callback can hand the same request back to the caller.
		final ModelChangeReq req = createReq(rootStage);
		rootStage.connectionManager.post(new ModelChangeConfirm("https://api.example/" + ApiConstants.API_URL_MODEL_CHANGE_CONFIRM, req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ModelChangeRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.tokenStatus = res.tokenStatus;
						callback.onSuccess(req);
					}
				});
			}

			@Override
			public void onFailure(int code, byte[] body) {
				super.onFailure(code, body);
				failure(rootStage, callback, code, body);
			}
		});
	}

	/**
	 * 移行用トークンを発行する。
	 */
	public static void issueToken(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
		rootStage.connectionManager.post(new ModelChange("https://api.example/" + ApiConstants.API_URL_MODEL_CHANGE, createReq(rootStage), rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ModelChangeRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Issue reads no status from the response; a success alone is taken to
						// mean a token is now pending.
						rootStage.gameData.sessionData.tokenStatus = TOKEN_STATUS_ISSUED;
						final TokenRes tokenRes = new TokenRes();
						tokenRes.token = res.token;
						callback.onSuccess(tokenRes);
					}
				});
			}

			@Override
			public void onFailure(int code, byte[] body) {
				super.onFailure(code, body);
				failure(rootStage, callback, code, body);
			}
		});
	}

	/**
	 * 発行済みトークンを取り消す。
	 */
	public static void cancelToken(final RootStage rootStage, final TransferCallback<ModelChangeRes> callback) {
		rootStage.connectionManager.post(new ModelChangeCancel("https://api.example/" + ApiConstants.API_URL_MODEL_CHANGE_CANCEL, createReq(rootStage), rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ModelChangeRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.tokenStatus = TOKEN_STATUS_NONE;
						callback.onSuccess(res);
					}
				});
			}

			@Override
			public void onFailure(int code, byte[] body) {
				super.onFailure(code, body);
				failure(rootStage, callback, code, body);
			}
		});
	}

	/**
	 * 入力されたコードとトークンで引き継ぎを行う。このデバイスにまだユーザーがなければ先に作り、
	 * セッションを開いてから送る。成功すると引き継いだユーザーのコードと uuid をローカルに保存する。
	 * 入力誤りはサーバーのエラーコードのまま ERROR_CODE_CHANGE_MACHINE で返す。
	 */
	public static void changeMachine(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
		final String localCode = rootStage.gameData.localSaveData.code;
		// An empty code counts as no user, the same as null. The user must exist first because the
		// session request sends the saved code.
		if (localCode == null || localCode.isEmpty()) {
			rootStage.saveDataManager.createUserForModelChange(rootStage, new SaveDataManager.SaveDataCallback() {
				@Override
				public void onSuccess() {
					beginSessionAndComplete(rootStage, code, token, callback);
				}

				@Override
				public void onFailure(int reason) {
					// The save manager's reason takes the status slot and the body is null, so
					// receivers must handle a missing body.
					callback.onFailure(reason, null);
				}
			});
		} else {
			beginSessionAndComplete(rootStage, code, token, callback);
		}
	}

	private static void beginSessionAndComplete(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
		final SessionBeginReq sessionReq = new SessionBeginReq();
		// This is read after any user creation above, so a freshly created user's code is sent.
		sessionReq.code = rootStage.gameData.localSaveData.code;
		rootStage.connectionManager.post(new SessionBegin("https://api.example/x/user/session", sessionReq, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(SessionBeginRes res) {
				super.onSuccess(res);
				// Completion is posted only from inside the session success, so the transfer
				// request always follows an opened session.
				complete(rootStage, code, token, callback);
			}

			@Override
			public void onFailure(int status, byte[] body) {
				super.onFailure(status, body);
				failure(rootStage, callback, status, body);
			}
		});
	}

	private static void complete(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
		final ModelChangeReq req = new ModelChangeReq();
		req.code = code;
		req.token = token;
		// code and token are the values the player entered, while uuid is this device's saved one.
		req.uuid = rootStage.gameData.localSaveData.uuid;
		rootStage.connectionManager.post(new ModelChangeComplete("https://api.example/" + ApiConstants.API_URL_MODEL_CHANGE_COMPLETE, req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ModelChangeRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The response's code and uuid replace the local identity. They are saved
						// before the callback runs, so the transferred user is kept whatever the
						// caller does next.
						rootStage.gameData.localSaveData.code = res.code;
						rootStage.gameData.localSaveData.uuid = res.uuid;
						rootStage.gameData.localSaveData.user_data_delete = false;
						rootStage.saveDataManager.saveLocalData(rootStage.gameData);
						// The status is reset to not yet asked, since any token state known so far
						// belonged to the user just replaced.
						rootStage.gameData.sessionData.tokenStatus = -1;
						callback.onSuccess(res);
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] body) {
				super.onFailure(status, body);
				// The HTTP status is passed on unless the body carries ERROR_CODE_CHANGE_MACHINE,
				// which then becomes the reason so the caller can tell this case apart.
				int reason = status;
				if (isErrorCode(body, ApiConstants.ERROR_CODE_CHANGE_MACHINE)) {
					reason = ApiConstants.ERROR_CODE_CHANGE_MACHINE;
				}
				failure(rootStage, callback, reason, body);
			}
		});
	}

	/**
	 * Parses the body as UTF-8 JSON into ErrorRes and compares its code text with the number
	 * written in decimal; errorCode 5 matches "5" but not "05". A null, empty or unparsable body
	 * gives false.
	 */
	private static boolean isErrorCode(byte[] body, int errorCode) {
		if (body == null || body.length == 0) {
			return false;
		}
		try {
			final ErrorRes error = new ObjectMapper().readValue(new String(body, ApiConstants.UTF8), ErrorRes.class);
			return String.valueOf(errorCode).equals(error.code);
		} catch (IOException e) {
			Logger.debug("Json parse error.", e);
			return false;
		}
	}

	/**
	 * Posts the failure to the game thread, matching how success results are delivered.
	 */
	private static void failure(final RootStage rootStage, final TransferCallback<?> callback, final int status, final byte[] body) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(status, body);
			}
		});
	}
}
