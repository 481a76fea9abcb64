// Stand-in for the Facebook SDK (see StandInDialog).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.StandInGraph;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends StandInDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final int GAME_REQUEST_CODE = 64209;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, GAME_REQUEST_CODE);
    }

    /**
     * Recipients are exactly those set on the content, or an empty list; in the SDK they are whom
     * the user picked.
     */
    @Override
    Result resultFor(GameRequestContent content, AccessToken token) {
        List<String> to = content != null && content.getRecipients() != null ? content.getRecipients() : new ArrayList<String>();
        return new Result(StandInGraph.newRequestId(), to);
    }
}
