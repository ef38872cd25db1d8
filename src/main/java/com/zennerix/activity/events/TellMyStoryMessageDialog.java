/*
 * Shows a story message popup built from the stored inviter, message and type. The title comes
 * from one of two format strings, chosen by whether the message was sent locally, and the message
 * is shown in quotes. In the local case the description is hidden, and so is an empty message.
 * Tapping the outer layout dismisses the dialog.
 */
package com.zennerix.activity.events;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

import java.util.Locale;

public class TellMyStoryMessageDialog extends Dialog {

    @BindView(R.id.title_text_view) TextView m_titleTextView;
    @BindView(R.id.message_text_view) TextView m_messageTextView;
    @BindView(R.id.desc_text_view) TextView m_descTextView;

    private String m_inviter;
    private String m_message;
    private String m_type;
    private boolean m_sentByLocal;

    private static final String TAG = TellMyStoryMessageDialog.class.getSimpleName();

    /**
     * Values are only stored here; the views do not exist until onCreate.
     */
    public TellMyStoryMessageDialog(final Context context,
            final String inviter, final String message, final String type, final boolean sentByLocal) {
        super(context, R.style.ZenneRix_Dialog);
        m_inviter = inviter;
        m_message = message;
        m_type = type;
        m_sentByLocal = sentByLocal;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request has to come before setContentView, and binding after it, because
        // the bound ids live in that layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tell_story_message_popup);
        ButterKnife.bind(this);

        // Both format strings take the inviter, then the type. A null inviter becomes empty text
        // and a null type becomes "no commentary".
        String title = "";
        if (m_sentByLocal) {
            title = String.format(Locale.US,
                    getContext().getString(R.string.event_tell_story_local_message_formatted_title),
                    (m_inviter != null ? m_inviter : ""),
                    (m_type != null ? m_type : "no commentary"));
        } else {
            title = String.format(Locale.US,
                    getContext().getString(R.string.event_tell_story_message_formatted_title),
                    (m_inviter != null ? m_inviter : ""),
                    (m_type != null ? m_type : "no commentary"));
        }
        m_titleTextView.setText(title);

        // A message hi is shown as hi wrapped in double quotes. An empty or null message hides the
        // view only when sent locally; otherwise the view is left as laid out.
        if (!TextUtils.isEmpty(m_message)) {
            m_messageTextView.setText(String.format(Locale.US, "%s%s%s", "\"", m_message, "\""));
        } else if (m_sentByLocal) {
            m_messageTextView.setVisibility(View.GONE);
        }

        if (m_sentByLocal) {
            m_descTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Any tap on the outer layout closes the dialog.
     */
    @OnClick(R.id.outer_layout)
    public void onClicked(final View view) {
        dismiss();
    }

}
