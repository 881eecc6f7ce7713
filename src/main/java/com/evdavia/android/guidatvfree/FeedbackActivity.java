package com.evdavia.android.guidatvfree;

import android.os.Bundle;
import android.widget.EditText;

import com.evdavia.android.guidatvfree.utils.SocialReportManager;
import com.evdavia.android.guidatvfree.views.FeedbackView;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback form. Callers may pass a reason (SocialReportManager.FEEDBACK_REASON, extra
 * "FEEDBACK_TYPE") and a HashMap of string arguments (extra "FEEDBACK_ARGS"), e.g. a reported
 * comment's "message_id"; without a reason it is a generic feedback.
 */
public class FeedbackActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.menu_feedback);
		getSupportActionBar().setSubtitle(R.string.feedback_subtitle);

		FeedbackView feedbackView = new FeedbackView(this);
		setContentView(feedbackView);

		// FeedbackView sends only name, email and message, so a report carries its reason and
		// arguments at the top of the message, e.g. "social_report message_id=123".
		String reason = getIntent().getStringExtra(SocialReportManager.FEEDBACK_REASON);
		if (reason != null && reason.compareTo(SocialReportManager.FEEDBACK_GENERIC) != 0) {
			String text = reason;
			HashMap<String, String> args = (HashMap<String, String>) getIntent().getSerializableExtra(SocialReportManager.FEEDBACK_ARGS);
			if (args != null) {
				for (Map.Entry<String, String> arg : args.entrySet())
					text += " " + arg.getKey() + "=" + arg.getValue();
			}
			((EditText) feedbackView.findViewById(R.id.feedback_messagefield)).setText(text + "\n");
		}
	}
}
