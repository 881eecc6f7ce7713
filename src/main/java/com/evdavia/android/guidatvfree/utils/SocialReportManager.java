/*
 * Opens FeedbackActivity to report a message, passing a reason code under FEEDBACK_REASON and a
 * String map of arguments under FEEDBACK_ARGS as intent extras.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.Intent;

import com.evdavia.android.guidatvfree.FeedbackActivity;

import java.util.HashMap;

public class SocialReportManager {

    public static final String FEEDBACK_GENERIC = "generic";
    public static final String FEEDBACK_SOCIAL_REPORT = "social_report";

    public static final String FEEDBACK_REASON = "FEEDBACK_TYPE";
    public static final String FEEDBACK_ARGS = "FEEDBACK_ARGS";

    /**
     * Reads the arguments as key, value pairs: ("message_id", "42") gives {message_id=42}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps the
     * later value.
     */
    private static HashMap<String, String> createArgs(String... args) {

        HashMap<String, String> hm = new HashMap<>();

        int i;
        for(i=0; i < args.length; i+=2)
            hm.put(args[i], args[i + 1]);

        return hm;
    }

    public static void reportMessage(Context ctx, String messageid) {

        Intent intent = new Intent(ctx, FeedbackActivity.class);
        intent.putExtra(FEEDBACK_REASON, FEEDBACK_SOCIAL_REPORT);

        HashMap<String, String> args = createArgs("message_id", messageid);
        // The HashMap goes in as a Serializable extra, so the receiver reads it back with
        // getSerializableExtra.
        intent.putExtra(FEEDBACK_ARGS, args);

        ctx.startActivity(intent);
    }
}
