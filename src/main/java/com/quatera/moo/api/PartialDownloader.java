package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Streams a file to disk with a plain GET. The bytes go to a part file in the cache directory;
 * when a transfer breaks off, the request is retried like AbstractHttp's and resumes from the bytes
 * already written with a Range header. Once the whole file is there it is moved to downloadFile
 * and onComplete gets its length and MD5 digest.
 */
public abstract class PartialDownloader implements HttpClient {

    /**
     * Broken transfers retried before ERROR_IO is reported, as in AbstractHttp.
     */
    protected static final int MAX_RETRY_COUNT = 3;

    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private final long fileSize;
    private final FileHandle downloadFile;
    private final FileHandle partFile;
    private final State state = new State();
    private Runnable onEnd;

    /**
     * @param fileSize expected size in bytes, or 0 or less when unknown
     */
    public PartialDownloader(String url, long fileSize, FileHandle downloadFile, FileHandle cacheDirectory) {
        this.url = url;
        this.fileSize = fileSize;
        this.downloadFile = downloadFile;
        this.partFile = cacheDirectory.child(downloadFile.name() + ".part");
        // A part file left by an earlier download is not trusted: each downloader starts empty and
        // resumes only its own broken transfers.
        if (partFile.exists()) {
            partFile.delete();
        }
    }

    /**
     * Called on the network thread as bytes arrive. totalBytesExpectedToWrite is 0 or less when
     * the size is unknown.
     */
    public abstract void inProgress(long totalBytesWritten, long totalBytesExpectedToWrite);

    /**
     * Called on the network thread once the file is in place at downloadFile.
     */
    public abstract void onComplete(long totalBytesWritten, byte[] hash);

    @Override
    public void connect(Environment env) {
        state.ended = false;
        state.retry = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
            return;
        }

        final long offset = partFile.exists() ? partFile.length() : 0;
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(url);
        httpRequest.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
        if (offset > 0) {
            httpRequest.setHeader("Range", "bytes=" + offset + "-");
        }
        Logger.debug("Start download. URL:" + url + " offset:" + offset);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final int status = httpResponse.getStatus().getStatusCode();
                Logger.debug("HTTP status:" + status + " URL:" + url);
                // 206 continues the part file; 200 sends the whole file, so it starts again.
                // 416 means the range starts at the end: the part file already holds everything.
                if (status == 416 && offset > 0 && offset == fileSize) {
                    complete();
                    return;
                }
                if (status != 200 && status != 206) {
                    try {
                        byte[] body = httpResponse.getResult();
                        onFailure(status, body != null ? body : StreamUtils.EMPTY_BYTES);
                    } finally {
                        end();
                    }
                    return;
                }
                final boolean append = status == 206;
                final long written;
                try {
                    written = write(httpResponse, append ? offset : 0);
                } catch (IOException e) {
                    // The bytes written so far stay in the part file for the retry.
                    Logger.debug("Download interrupted. URL:" + url, e);
                    retryOrFail();
                    return;
                }
                if (fileSize > 0 && written < fileSize) {
                    Logger.debug("Download incomplete. URL:" + url + " " + written + "/" + fileSize);
                    retryOrFail();
                    return;
                }
                complete();
            }

            @Override
            public void failed(Throwable t) {
                Logger.debug(url + " failed", t);
                if (state.ended) return;
                retryOrFail();
            }

            @Override
            public void cancelled() {
                Logger.debug(url + " cancelled");
                if (state.ended) return;
                onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
                end();
            }
        });
    }

    /**
     * Copies the body into the part file, from offset on, and returns the part file's length.
     */
    private long write(Net.HttpResponse httpResponse, long offset) throws IOException {
        final long contentLength = parseLength(httpResponse.getHeader("Content-Length"));
        final long expected = fileSize > 0 ? fileSize : (contentLength >= 0 ? offset + contentLength : -1);
        long total = offset;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = httpResponse.getResultAsStream();
            if (in == null) throw new IOException("No response body");
            out = partFile.write(offset > 0);
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            inProgress(total, expected);
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                inProgress(total, expected);
            }
            out.flush();
        } catch (RuntimeException e) {
            // FileHandle reports its write errors as GdxRuntimeException.
            throw new IOException(e);
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(in);
        }
        return total;
    }

    private static long parseLength(String value) {
        if (value == null) return -1;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Moves the part file into place and reports its length and MD5.
     */
    private void complete() {
        try {
            final byte[] hash;
            try {
                hash = digest(partFile);
                downloadFile.parent().mkdirs();
                partFile.moveTo(downloadFile);
            } catch (IOException | RuntimeException e) {
                Logger.debug("Failed to store download. URL:" + url, e);
                partFile.delete();
                onFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                return;
            }
            onComplete(downloadFile.length(), hash);
        } finally {
            end();
        }
    }

    private static byte[] digest(FileHandle file) throws IOException {
        final MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = null;
        try {
            in = file.read();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return md.digest();
    }

    /**
     * Within the limit only the retry flag is set, and ConnectionManager connects again later;
     * past it the failure is final and counts as a network error.
     */
    private void retryOrFail() {
        if (state.retryCount < MAX_RETRY_COUNT) {
            state.retry = true;
            state.retryCount++;
            Logger.debug("retry:" + state.retryCount + "times... URL:" + url);
            end();
            return;
        }
        state.networkError = true;
        partFile.delete();
        onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
        end();
    }

    private void end() {
        state.ended = true;
        if (onEnd != null) onEnd.run();
    }

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        return new ResultState(state.networkError, null,
                (state.retry && state.retryCount <= MAX_RETRY_COUNT), state.retryCount);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void process() {
    }

    private class State {
        private int retryCount = 0;
        private boolean retry = false;
        private boolean networkError = false;
        private boolean ended;
    }
}
