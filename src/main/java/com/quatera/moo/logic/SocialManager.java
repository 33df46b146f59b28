package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * Sharing through the platform: text messages, mail, SNS posts and screenshots.
 */
public interface SocialManager {
    void sendMail(String subject, String body);

    void sendMessage(String subject, String body);

    void postMessageToLine(String body);

    void postMessageToFaceBook(String body);

    void tweet(String body);

    /**
     * Writes the pixmap as a PNG file to share and returns it.
     */
    FileHandle writeScreenshotForTweet(Pixmap pixmap);

    void tweet(String tweetMessage, FileHandle screenShot, Callback<Void> callback);

    void hasTwitterSession(Callback<Boolean> callback);

    void clearTwitterSession(Callback<Void> callback);

    /**
     * Exactly one of the two methods is called per request.
     */
    interface Callback<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
