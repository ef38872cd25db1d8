/*
 * Compound text-editing panel that wires a back button, an accept button, a font-cycling button, a
 * pinch-to-size view and a color palette around one EditText. The color, font index and size it
 * keeps are gathered by generateTextObjectDetails into a TextObjectDetails.
 * updateWithTextObjectDetails loads an existing object for editing and keeps it, so its identifier
 * and center point carry into later generated details. The soft keyboard is requested as soon as
 * the widget is built, and hideTextWidget hides it. The listener only hears done or cancel; the
 * caller reads the result itself.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.model.TextObjectDetails;
import com.zennerix.ppdrawing.util.PPDrawTypefaceManager;
import com.zennerix.ppdrawing.view.color_choosers.HorizontalColorPallet;

import java.util.Locale;

public class TextToolWidget extends RelativeLayout implements
        HorizontalColorPallet.HorizontalColorPalletListener,
        PinchScaleForTextSizeView.Listener {

    private ImageButton m_backButton;
    private EditText m_textView;
    private ImageButton m_acceptButton;
    private HorizontalColorPallet m_horizontalColorPallet;
    private PinchScaleForTextSizeView m_pinchForTextSizeView;
    private TextView m_fontNameView;
    private FrameLayout m_fontClickButton;

    private static final String TAG = "TextToolWidget";

    private TextObjectDetails m_previousObjectDetails;

    /**
     * The start size of 16 lies inside the 12 to 60 range the pinch view clamps to. Sizes go to
     * EditText.setTextSize(float), which reads them as scaled pixels.
     */
    private static final int INITIAL_TEXT_COLOR = Color.WHITE;
    private static final float INITIAL_TEXT_SIZE = 16f;
    private static final float MIN_TEXT_SIZE = 12f;
    private static final float MAX_TEXT_SIZE = 60f;

    private int m_textColor;
    private float m_currentFontSize;

    /**
     * Parallel to m_typefaceFonts: the same index gives the display name and its font file, so
     * both arrays must keep the same length and order.
     */
    private String[] m_typefaceNames = { "Open Sans", "Lato", "Montserrat", "Quicksand", "Roboto" };
    private String[] m_typefaceFonts = {
            "opensans_regular.ttf", "lato_regular.ttf",
            "montserrat_regular.ttf", "quicksand_regular.ttf",
            "roboto_regular.ttf"
    };
    /**
     * Starts at 0, so generated details report the first name until another font is chosen.
     */
    private int m_fontIndex;

    public interface TextToolWidgetListener {

        void onTextToolDone();
        void onTextToolCancelled();

    }

    private TextToolWidgetListener m_listener;

    public TextToolWidget(Context context) {
        super(context);
        init(context);
    }

    public TextToolWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextToolWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.text_tool_widget, this, true);
        ButterKnife.bind(this);

        m_backButton = (ImageButton)findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        m_acceptButton = (ImageButton)findViewById(R.id.tick_button);
        m_acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptClicked();
            }
        });

        m_pinchForTextSizeView = (PinchScaleForTextSizeView)findViewById(R.id.pinch_for_text_view);
        // Pinch results come back through onFontSizeUpdated.
        m_pinchForTextSizeView.setListener(this);

        m_fontNameView = (TextView)findViewById(R.id.font_text_view);
        m_fontClickButton = (FrameLayout)findViewById(R.id.font_text_click_view);
        m_fontClickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNextFont();
            }
        });

        m_textColor = INITIAL_TEXT_COLOR;
        m_currentFontSize = INITIAL_TEXT_SIZE;

        m_textView = (EditText) findViewById(R.id.text_tool_text);
        m_textView.setDrawingCacheEnabled(true);
        m_textView.requestFocus();
        // Posting puts the keyboard request on the view's message queue, so it runs after this
        // setup has returned; SHOW_FORCED is passed to showSoftInput.
        m_textView.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_textView, InputMethodManager.SHOW_FORCED);
            }
        });

        m_pinchForTextSizeView = (PinchScaleForTextSizeView)findViewById(R.id.pinch_for_text_view);
        // The pinch view multiplies from this size, so the first pinch starts at 16.
        m_pinchForTextSizeView.setFontSize(m_currentFontSize);
        m_pinchForTextSizeView.setMinMaxFontSize(MIN_TEXT_SIZE, MAX_TEXT_SIZE);

        m_horizontalColorPallet = (HorizontalColorPallet)findViewById(R.id.horizontal_color_pallet);
        m_horizontalColorPallet.setListener(this);

    }

    @Override
    public void onColorSelected(final int color) {
        m_textColor = color;
        m_textView.setTextColor(color);
    }

    public void setListener(final TextToolWidgetListener listener) {
        m_listener = listener;
    }

    public void hideTextWidget() {
        // Hides only the soft keyboard, using the EditText's window token; the widget's visibility
        // is untouched.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_textView.getWindowToken(), 0);
    }

    /**
     * An index outside 0 to 4 is logged and ignored. This method does not change m_fontIndex, so
     * calling it directly leaves generated details naming the previous font.
     */
    public void setFontWithIndex(final int index) {
        if ((index < 0) || (index >= m_typefaceFonts.length)) {
            Log.e(TAG, String.format(Locale.US, "ERROR: setFontWithIndex, invalid index provided: %d", index));
            return;
        }

        // The typeface is looked up by file name and applied to both the text and the label, so
        // the label previews the font.
        final Typeface typeface = PPDrawTypefaceManager.get().getTypeface(getContext(), m_typefaceFonts[index]);
        m_textView.setTypeface(typeface);
        m_fontNameView.setTypeface(typeface);

        m_fontNameView.setText(m_typefaceNames[index]);
    }

    /**
     * Cycles through the fonts; from index 4 the increment gives 5, which wraps to 0.
     */
    private void selectNextFont() {
        m_fontIndex++;
        if (m_fontIndex >= m_typefaceFonts.length) {
            m_fontIndex = 0;
        }

        setFontWithIndex(m_fontIndex);
    }

    /**
     * Matches on display name, not file name. A null or unknown name matches nothing and leaves
     * the font unchanged.
     */
    private void selectFontWithName(final String fontName) {
        for (int i = 0; i < m_typefaceFonts.length; i++) {
            if (m_typefaceNames[i].equals(fontName)) {
                m_fontIndex = i;
                setFontWithIndex(m_fontIndex);
                break;
            }
        }
    }

    public EditText getEditTextView() {
        return m_textView;
    }

    public TextObjectDetails generateTextObjectDetails() {

        final TextObjectDetails textObjectDetails = new TextObjectDetails();
        textObjectDetails.textColor = m_textColor;
        textObjectDetails.fontName = m_typefaceNames[m_fontIndex];
        textObjectDetails.fontSize = m_currentFontSize;
        textObjectDetails.text = m_textView.getText().toString();
        if (TextUtils.isEmpty(textObjectDetails.text.trim())) {
            textObjectDetails.text = null;
        }

        // When nothing was loaded, the identifier and center point keep whatever TextObjectDetails
        // sets by default.
        if (null != m_previousObjectDetails) {
            textObjectDetails.identifier = m_previousObjectDetails.identifier;
            textObjectDetails.centerPoint = m_previousObjectDetails.centerPoint;
        }

        return textObjectDetails;

    }

    public void updateWithTextObjectDetails(final TextObjectDetails textObjectDetails) {
        // The stored details are not reset later in this class, so every later snapshot reuses
        // their identifier and center point.
        m_previousObjectDetails = textObjectDetails;
        m_textView.setTextColor(textObjectDetails.textColor);
        m_textColor = textObjectDetails.textColor;
        selectFontWithName(textObjectDetails.fontName);
        // The loaded size is applied as given, without the 12 to 60 clamp. Passing it to the pinch
        // view makes the next pinch scale from it.
        m_textView.setTextSize(textObjectDetails.fontSize);
        m_currentFontSize = textObjectDetails.fontSize;
        m_pinchForTextSizeView.setFontSize(m_currentFontSize);
        m_textView.setText(textObjectDetails.text);
        // Puts the cursor after the last character.
        m_textView.setSelection(m_textView.getText().length());
    }

    @Override
    public void onFontSizeUpdated(final float newSize) {
        m_currentFontSize = newSize;
        m_textView.setTextSize(newSize);
    }

    public void onBackClicked() {
        // With no listener set, the click does nothing.
        if (null != m_listener) {
            m_listener.onTextToolCancelled();
        }
    }

    public void onAcceptClicked() {
        // With no listener set, the click does nothing.
        if (null != m_listener) {
            m_listener.onTextToolDone();
        }
    }
}
