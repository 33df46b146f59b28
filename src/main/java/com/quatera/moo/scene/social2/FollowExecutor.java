/*
 * Declares asynchronous follow and unfollow operations that report through a SocialCallback.
 * FollowExecutorUtil turns a failure into a popup. The daily-limit sentinel code is checked first.
 * After that, server error codes 20 and 22 map to localized messages, and every other case falls
 * back to the generic network error dialog.
 */
package com.quatera.moo.scene.social2;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

public interface FollowExecutor {

    /**
     * This sentinel is compared before the response model is looked at, so it wins over any server
     * error code that may also be present.
     */
    int ERROR_CODE_FOR_OVER_FOLLOW_COUNT_PER_DAY = Integer.MIN_VALUE;

    void follow(Social2User rivalData, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);

    void unfollow(Social2User rivalData, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);

    class FollowExecutorUtil {
        private FollowExecutorUtil() {}

        public static void showFailureDialog(RootStage rootStage, int errorCode, Social2DataManager.Social2Response model) {

            if (errorCode == FollowExecutor.ERROR_CODE_FOR_OVER_FOLLOW_COUNT_PER_DAY) {
                showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text4"));
                return;
            }

            // A null model, a null error response, or a null code all lead to the generic network
            // error dialog.
            if (model == null || model.errorResponse == null || model.errorResponse.code == null) {
                showNetworkErrorDialog(rootStage);
                return;
            }
            // The code arrives as a string and is parsed with Integer.parseInt; a non-numeric
            // string throws NumberFormatException here.
            int code = Integer.parseInt(model.errorResponse.code);
            switch(code) {
                case 20:
                    showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text1"));
                    break;
                case 22:
                    showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text2"));
                    break;
                default:
                    showNetworkErrorDialog(rootStage);
                    break;
            }
        }

        private static void showNetworkErrorDialog(RootStage rootStage) {
            new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
        }

        private static void showMessageDialog(RootStage rootStage, String message) {
            // The message dialog has an empty title, and onOk is overridden to do nothing.
            new MessageDialog(rootStage, "", message, true) {
                @Override
                public void onOk() {}
            }.showScene(rootStage.popupLayer);
        }
    }
}
