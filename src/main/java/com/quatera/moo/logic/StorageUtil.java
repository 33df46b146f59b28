/*
 * Reads, writes and deletes whole byte arrays as files, using external storage on iOS and local
 * storage elsewhere through getFileHandle. writeSync flushes each write and, for file streams,
 * syncs it to disk before returning. createBackupAndSave writes a ".bk" copy first and then
 * replaces the main file from it; loadFromBackup reads that copy. The public methods are
 * synchronized on the class, so these operations never interleave.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageUtil {

	private static final String BACKUP_EXTENSION = ".bk";

	private StorageUtil() {
	}

	/**
	 * データを保存する。
	 * @param fileName 保存先ファイル名
	 * @param data 保存データバイナリ
	 * @throws Exception ファイル保存に関する例外がスローされる
	 */
	synchronized static public void save(String fileName, byte[] data) throws Exception {
		writeSync(getFileHandle(fileName), data);
	}


	/**
	 * データを保存する前にバックアップファイルを作成・保存する。
	 * @param fileName 保存先ファイル名
	 * @param data 保存データバイナリ
	 * @throws Exception ファイル保存に関する例外がスローされる
	 */
	synchronized static public void createBackupAndSave(String fileName, byte[] data) throws Exception {
		// 1. バックアップデータとして保存
		FileHandle backupFileHandle = getFileHandle(fileName + BACKUP_EXTENSION);
		// The full data reaches the backup before the main file is deleted below, so a complete
		// copy is on disk throughout.
		writeSync(backupFileHandle, data);

		// 2. オリジナルデータとして保存
		// 一旦現在のデータファイルを削除
		FileHandle orgFileHandle = getFileHandle(fileName);
		if (orgFileHandle.exists()) {
			orgFileHandle.delete();
		}
		// バックアップデータをコピー
		backupFileHandle.copyTo(orgFileHandle);
	}

	/**
	 * データを読み込む。
	 * @param fileName 保存先ファイル名
	 * @throws Exception ファイル読み込みに関する例外がスローされる
	 */
	synchronized static public byte[] load(String fileName) throws Exception {
		return getFileHandle(fileName).readBytes();
	}

	/**
	 * バックアップデータを読み込む。
	 * @param fileName 保存先ファイル名
	 * @throws Exception ファイル読み込みに関する例外がスローされる
	 */
	synchronized static public byte[] loadFromBackup(String fileName) throws Exception {
		return load(fileName + BACKUP_EXTENSION);
	}

	/**
	 * データを削除する
	 * @param fileName 保存先ファイル名
	 * @throws Exception ファイルの削除に関する例外がスローされる
	 */
	synchronized static public void delete(String fileName) throws Exception {
		getFileHandle(fileName).delete();
	}

	private static FileHandle getFileHandle(String fileName) {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return Gdx.files.external(fileName);
		} else {
			return Gdx.files.local(fileName);
		}
	}

	/**
	 * Makes the same choice as getFileHandle: External on iOS, Local for every other application
	 * type.
	 */
	synchronized static public Files.FileType getFileType() {
		switch (Gdx.app.getType()) {
		case iOS:
			return Files.FileType.External;
		case Desktop:
		case Android:
		default:
			return Files.FileType.Local;
		}
	}

	private static synchronized void writeSync(FileHandle file, byte[] data) throws IOException {
		Logger.debug("start - write sync:" + file.name());
		// write(false) truncates rather than appends, so a shorter payload leaves no tail of the
		// old file.
		OutputStream fos = file.write(false);
		try {
			fos.write(data);
			fos.flush();
			// Only FileOutputStream exposes getFD().sync(), so other streams stop at flush; the
			// finally block closes the stream even when write throws.
			if (fos instanceof FileOutputStream) {
				((FileOutputStream) fos).getFD().sync();
			}
		} finally {
			StreamUtils.closeQuietly(fos);
		}
		Logger.debug("end  - write sync:" + file.name());
	}
}
