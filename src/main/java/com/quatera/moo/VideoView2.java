package com.quatera.moo;

import android.content.Context;
import android.widget.VideoView;

import com.quatera.moo.framework.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * VideoView that also plays a file from the app's assets: a relative path such as "movie/op.mp4"
 * names an asset. The media player cannot open an asset by path, so the asset is copied once into
 * the cache directory and played from there. Absolute paths and URIs go to VideoView unchanged.
 */
public class VideoView2 extends VideoView {

    public VideoView2(Context context) {
        super(context);
    }

    @Override
    public void setVideoPath(String path) {
        if (path.startsWith("/") || path.contains("://")) {
            super.setVideoPath(path);
            return;
        }
        final File file = new File(getContext().getCacheDir(), path);
        if (!file.exists()) {
            copyAsset(path, file);
        }
        // If the copy failed the player reports an error, and VideoView then ends the playback.
        super.setVideoPath(file.getAbsolutePath());
    }

    private void copyAsset(String assetPath, File dest) {
        // Written under a temporary name first, so a broken copy is never taken for a finished one.
        final File temp = new File(dest.getPath() + ".tmp");
        temp.getParentFile().mkdirs();
        try (InputStream in = getContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(temp)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.debug("VideoView2: cannot copy asset " + assetPath, e);
            temp.delete();
            return;
        }
        if (!temp.renameTo(dest)) {
            temp.delete();
        }
    }
}
