/*
 * Implements the app's sharing interface on Android: plain text goes out through a system chooser,
 * and a screenshot with a message goes out as an image share. A screenshot is first written as a
 * PNG into a "tempscreenshots" folder under the environment's temp directory. tweet then copies
 * that PNG into the MediaStore images collection and attaches the resulting content URI to an
 * ACTION_SEND intent. If WRITE_EXTERNAL_STORAGE is not granted, tweet stores its three arguments
 * in fields and requests the permission. onRequestPermissionsResult replays the call with those
 * fields once the permission is granted.
 */
package com.quatera.moo;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SocialManager;

import java.io.IOException;
import java.io.OutputStream;

public class SocialManagerImpl implements SocialManager, ActivityCompat.OnRequestPermissionsResultCallback {
	RootStage rootStage;
	Context context;
	/**
	 * Request code given to requestPermissions; onRequestPermissionsResult acts only on results
	 * that carry this same value.
	 */
	private final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	/**
	 * These three fields hold a tweet call's arguments while a permission request is pending;
	 * tweet sets them together and they are cleared together after the replay.
	 */
	private String tempMessage = null;
	private FileHandle tempScreenShot = null;
	private SocialManager.Callback<Void> tempCallback = null;

	public SocialManagerImpl(RootStage rootStage, Context context) {
		this.rootStage = rootStage;
		this.context = context;
	}

	@Override
	public void sendMail(final String subject, final String body) {
	}

	@Override
	public void sendMessage(final String subject, final String body) {
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// subject is used only as the chooser title. A failure to start the chooser is logged and
		// not rethrown.
		try {
			AndroidLauncher.getMainActivity().startActivity(Intent.createChooser(intent, subject));
		} catch(Exception ex) {
			Logger.debug(ex.getMessage());
		}
	}

	@Override
	public void postMessageToLine(final String body){
	}

	@Override
	public void postMessageToFaceBook(final String body){
	}

	@Override
	public void tweet(final String body){
	}

	@Override public FileHandle writeScreenshotForTweet(Pixmap pixmap) {
		return writeImageFile(pixmap);
	}

	private FileHandle writeImageFile(Pixmap pixmap) {
		// The millisecond timestamp gives a different name to calls made in different
		// milliseconds.
		final String filename = "moomin_screenshot_" + System.currentTimeMillis() + ".png";
		FileHandle fileHandle = rootStage.environment.getTempDirectory().child("tempscreenshots");
		// Earlier files with this prefix are deleted first, so after the write the folder holds
		// only the newest screenshot from this method.
		for (FileHandle file : fileHandle.list()) {
			if (file.name().startsWith("moomin_screenshot_")) {
				file.delete();
			}
		}
		FileHandle screenShot = fileHandle.child(filename);
		PixmapIO.writePNG(screenShot, pixmap);
		Logger.debug("Image file path: " + screenShot.path());
		return screenShot;
	}

	private Uri writeImageFileToExternalStorage(FileHandle fileHandle) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileHandle.name());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts a new image row named after the file and then streams the PNG bytes into the
		// returned content URI; an IOException is rethrown wrapped in GdxRuntimeException.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			out.write(fileHandle.readBytes());
		} catch (IOException ex) {
			throw new GdxRuntimeException(ex);
		}
		return uri;
	}

	@Override public void tweet(final String tweetMessage, FileHandle screenShot, final Callback<Void> callback) {
		int permissionState = ContextCompat.checkSelfPermission(
				AndroidLauncher.getMainActivity().getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Without the permission the call stops here and the callback is not invoked; the
		// permission result arrives later through onRequestPermissionsResult.
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			Logger.debug("WRITE_EXTERNAL_STORAGE is not granted.");
			tempMessage = tweetMessage;
			tempScreenShot = screenShot;
			tempCallback = callback;
			ActivityCompat.requestPermissions(
					AndroidLauncher.getMainActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_WRITE_EXTERNAL_STORAGE);
			return;
		}

		Uri external = writeImageFileToExternalStorage(screenShot);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, external);
		intent.putExtra(Intent.EXTRA_TEXT, tweetMessage);
		// Lets the app chosen to receive the share read the MediaStore content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(external, "image/png");
		try {
			AndroidLauncher.getMainActivity().startActivity(Intent.createChooser(intent, null));
			// onSuccess fires as soon as the chooser starts, not when sharing completes; if
			// startActivity throws, the callback is never called.
			callback.onSuccess(null);
		} catch(Exception ex) {
			Logger.debug(ex.getMessage());
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.debug("onRequestPermissionsResult requestCode: " + requestCode);
		if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
			// Only the first result is checked because the request asks for a single permission.
			// On denial the stored fields stay set.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The replayed call checks the permission again before it writes and shares.
				tweet(tempMessage, tempScreenShot, tempCallback);
				tempMessage = null;
				tempScreenShot = null;
				tempCallback = null;
			}
		}
	}

	@Override public void hasTwitterSession(Callback<Boolean> callback) {
	}

	@Override public void clearTwitterSession(Callback<Void> callback) {
	}
}
