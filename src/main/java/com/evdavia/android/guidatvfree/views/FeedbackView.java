/*
 * Collects a name, email and message from an inflated feedback form and sends them as URL-encoded
 * query parameters in an asynchronous HTTP request. While the request runs, the loader is shown
 * and the send button is disabled. The result handler restores both and reports success only when
 * the response body equals "OK". The loader is hidden at construction and in startLoading, so the
 * form is usable at once.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.utils.ViewUtils;

import java.net.URLEncoder;

public class FeedbackView extends BaseLoadingView {

    public FeedbackView(Context context) {
        super(context);
        hideLoader();
    }

    @Override
    public View buildContentView(Context context, Object data) {

        View feedbackView = LayoutInflater.from(context).inflate(R.layout.feedback, null);

        feedbackView.findViewById(R.id.feedback_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read at click time, so they reflect whatever the user has typed by
                // then.
                final String name = ((EditText) findViewById(R.id.feedback_namefield)).getText().toString();
                final String email = ((EditText) findViewById(R.id.feedback_emailfield)).getText().toString();
                final String message = ((EditText) findViewById(R.id.feedback_messagefield)).getText().toString();

                // Only the message is required; an empty name or email is still sent, as an empty
                // parameter.
                if (message.length() == 0) {
                    ViewUtils.showInfo(getContext(), R.string.feedback_subtitle, R.string.feedback_message_empty);
                    return;
                }

                try {

                    // Disabling the button stops a second tap from starting another request until
                    // the handler or the catch block enables it again.
                    showLoader();
                    Button button = (Button) findViewById(R.id.feedback_button);
                    button.setEnabled(false);
                    button.setText(R.string.feedback_sending);

                    // The system property can replace the endpoint. Each value is encoded as UTF-8
                    // so spaces and separators cannot break the query, e.g. a message "a b&c"
                    // becomes "a+b%26c".
                    String url = System.getProperty("guidatv.feedback.url", "https://api.tvlistings-service.example/apps/tvapp/api/feedback.php") + "?app=android_guidatv" +
                            "&name=" + URLEncoder.encode(name, "UTF-8") +
                            "&email=" + URLEncoder.encode(email, "UTF-8") +
                            "&message=" + URLEncoder.encode(message, "UTF-8");

                    (new HttpRequest()).setURL(url).loadAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            super.handleMessage(msg);
                            // The button and loader are restored before the result is checked, so
                            // both the error path and the success path leave the form ready for
                            // another send.
                            hideLoader();
                            Button button = (Button) findViewById(R.id.feedback_button);
                            button.setEnabled(true);
                            button.setText(R.string.feedback_send);

                            // A failed request arrives as an Exception in msg.obj; any other
                            // object is cast to the raw response bytes.
                            if (msg.obj instanceof Exception) {
                                ViewUtils.showError(FeedbackView.this.getContext(), R.string.feedback_error);
                                return;
                            }

                            String response = new String((byte[]) msg.obj);
                            if (response.compareTo("OK") == 0)
                                ViewUtils.showInfo(FeedbackView.this.getContext(), R.string.feedback_subtitle, R.string.feedback_sent);
                            else
                                ViewUtils.showError(FeedbackView.this.getContext(), R.string.feedback_error);

                        }
                    });

                } catch (Exception e) {
                    // Reached if encoding or starting the request throws; it undoes the sending
                    // state set above.
                    findViewById(R.id.feedback_button).setEnabled(true);
                    hideLoader();
                    ((Button) findViewById(R.id.feedback_button)).setText(R.string.feedback_send);
                    ViewUtils.showError(FeedbackView.this.getContext(), R.string.feedback_error);
                }

            }
        });

        return feedbackView;
    }

    @Override
    public void retryButtonClicked() {

    }

    /**
     * The form has nothing to fetch, so starting a load only keeps the loader hidden.
     */
    @Override
    public void startLoading() {
        hideLoader();
    }
}
