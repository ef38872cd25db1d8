/*
 * Keeps the text within the configured maximum line count by watching every edit and trimming
 * characters once the layout shows too many lines. The watcher is added when inflation finishes,
 * so only instances inflated from layout XML get it.
 */
package com.zennerix.ppdrawing.view.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LimitedLinesEditText
    extends AppCompatEditText
{
    private static final String TAG = "LimitedLinesEditText";

    public LimitedLinesEditText(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public LimitedLinesEditText(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LimitedLinesEditText(final Context context)
    {
        super(context);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();

        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s)
            {
                // Text and layout can both be null, e.g. before the first layout pass, and then
                // nothing is trimmed.
                if ((null != getText()) && (null != getLayout()))
                {
                    // Removes the final character; editing inside afterTextChanged calls this
                    // watcher again, which checks the line count once more.
                    if (getLayout().getLineCount() > getMaxLines())
                    {
                        getText().delete(getText().length() - 1, getText().length());
                    }
                }
            }
        });
    }
}
