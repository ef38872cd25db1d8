// Stand-in for the chat UI library, which no registry serves: a text field and a send button;
// the text is handed to the listener and cleared when the listener takes it.
package com.example.chatlibrary.commons.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        /** Returns true when the input was taken, so the field is cleared. */
        boolean onSubmit(CharSequence input);
    }

    private final EditText m_inputEditText;
    private InputListener m_inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        m_inputEditText = new EditText(context);
        addView(m_inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(v -> {
            if (m_inputListener != null && m_inputListener.onSubmit(m_inputEditText.getText())) {
                m_inputEditText.setText("");
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        m_inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return m_inputEditText;
    }
}
