package com.zennerix.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zennerix.R;
import com.zennerix.view.typefaced.TypefacedTextView;

/**
 * A generic Spinner adapter which modifies the basic ArrayAdapter by adding custom styling to each spinner option.
 * This adapter adds the following:
 * support for displaying primary font in spinner selections
 * support for having the selected view highlighted (colored)
 * support for showing a swap view
 */
public class PPSpinnerAdapter extends ArrayAdapter<String> {
    private static final String TAG = "PPSpinnerAdapter";

    /**
     * The factory appends this string as the last choice. Any entry equal to it is drawn with the
     * swap layout instead of as text. A real choice with exactly this text would therefore also
     * show as the swap view.
     */
    public static final String SWAP_ITEM_KEY = "swap_item";

    private enum ViewType {dropdown, normal}

    private final Context m_context;
    private final String[] m_values;
    private final Spinner m_parentSpinner;
    private boolean m_highlightSelected = false;
    private int m_currentPosition;

    //resource ID's for Spinner background views (when the Spinner is opened AND closed)
    private int m_spinnerClosedResource = 0;
    private int m_spinnerOpenedResource = 0;

    //resource ID for the color to apply to the spinner text when closed
    private int m_closedTextColorId;

    private boolean m_underlineSelection;

    //custom sizing/font usage
    private boolean m_customTextSize;
    private float m_textSize;
    private float m_closedTextSize;
    private boolean m_customFont;
    private String m_normalFont;
    private String m_closedFont;


    /**
     * Create a spinner adapter that will allow selection of a related item.
     * @param context the context used to inflate the spinner views
     * @param parentSpinner the parent Spinner instance this adapter will support (used for styling changes as items are selected)
     * @param txtViewResourceId Layout ID of the drop down/extended spinner view
     * @param spinnerClosedResource Background drawable for the closed spinner (0 to use default)
     * @param spinnerOpenedResource Background drawable for the opened spinner (0 to use default)
     * @param objects String array of the Spinner choices
     * @param highlightSelected if true, the currently selected Spinner item will be highlighted
     * @param closedTextColorId the color resource ID to apply to Spinner text when closed
     * @param underlineSelection if true, the Spinner item text will be underlined
     * @param textSize the size to draw the drop down Spinner text
     * @param closedTextSize the size to draw the closed Spinner text
     * @param openedFont path to a custom font to use within the drop down Spinner view
     * @param closedFont path to a custom font to use with the closed Spinner
     */
    public PPSpinnerAdapter(Context context, Spinner parentSpinner, int txtViewResourceId, int spinnerClosedResource, int spinnerOpenedResource, String[] objects,
                            boolean highlightSelected, int closedTextColorId, boolean underlineSelection, float textSize, float closedTextSize, String openedFont, String closedFont) {
        // Only this constructor turns on custom text sizes and fonts. The shorter constructors
        // leave both flags false, so their views keep the size and font from the spinner_view
        // layout.
        super(context, txtViewResourceId, objects);
        m_context = context;
        m_values = objects;
        m_parentSpinner = parentSpinner;
        m_highlightSelected = highlightSelected;
        m_spinnerClosedResource = spinnerClosedResource;
        m_spinnerOpenedResource = spinnerOpenedResource;
        m_closedTextColorId = closedTextColorId;

        m_underlineSelection = underlineSelection;

        // Sizes are applied as COMPLEX_UNIT_PX, so callers pass pixel values, not sp or dp.
        m_customTextSize = true;
        m_textSize = textSize;
        m_closedTextSize = closedTextSize;

        m_customFont = true;
        m_normalFont = openedFont;
        m_closedFont = closedFont;
    }

    /**
     * Leaves underline, custom size and custom font off. Passing 0 for either background means the
     * Spinner background is never changed.
     */
    public PPSpinnerAdapter(Context context, Spinner parentSpinner, int txtViewResourceId, int spinnerClosedResource, int spinnerOpenedResource, String[] objects,
                            boolean highlightSelected, int closedTextColorId) {
        super(context, txtViewResourceId, objects);
        m_context = context;
        m_values = objects;
        m_parentSpinner = parentSpinner;
        m_highlightSelected = highlightSelected;
        m_spinnerClosedResource = spinnerClosedResource;
        m_spinnerOpenedResource = spinnerOpenedResource;
        m_closedTextColorId = closedTextColorId;
    }

    public PPSpinnerAdapter(Context context, Spinner parentSpinner, int txtViewResourceId, int spinnerClosedResource, int spinnerOpenedResource, String[] objects,
                            boolean highlightSelected) {
        this(context, parentSpinner, txtViewResourceId, spinnerClosedResource, spinnerOpenedResource, objects, highlightSelected, R.color.dark_text);
    }

    public PPSpinnerAdapter(Context context, Spinner parentSpinner, int txtViewResourceId, String[] objects) {
        this(context, parentSpinner, txtViewResourceId, objects, true, R.color.dark_text);
    }

    public PPSpinnerAdapter(Context context, Spinner parentSpinner, int txtViewResourceId, String[] objects,
                            boolean highlightSelected, int closedTextColorId) {
        this(context, parentSpinner, txtViewResourceId, 0, 0, objects, highlightSelected, closedTextColorId);
    }

    /**
     * Returns null when objects is null. Otherwise the choices are copied into a new array with
     * SWAP_ITEM_KEY appended, so the caller's array is left unmodified. For example, {"A", "B"}
     * becomes {"A", "B", "swap_item"}, and the swap view sits at position objects.length. A
     * closedTextColorId of 0 falls back to dark_text.
     */
    public static PPSpinnerAdapter spinnerAdapterWithSwapItem(Context context, Spinner parentSpinner, int txtViewResourceId, int spinnerClosedResource, int spinnerOpenedResource, String[] objects, boolean highlightSelected, int closedTextColorId) {
        if (objects == null) return null;

        String[] swappedValues = new String[objects.length + 1];
        for (int i = 0; i < objects.length; i++) {
            swappedValues[i] = objects[i];
        }

        swappedValues[objects.length] = SWAP_ITEM_KEY;

        PPSpinnerAdapter spinnerAdapter = new PPSpinnerAdapter(context, parentSpinner, txtViewResourceId,  spinnerClosedResource, spinnerOpenedResource, swappedValues, highlightSelected, closedTextColorId != 0 ? closedTextColorId : R.color.dark_text);

        return spinnerAdapter;
    }

    /**
     * Specify whether the selected string should be highlighted.
     */
    public void setHighlightSelected(boolean highlightSelected) {
        this.m_highlightSelected = highlightSelected;
    }

    /**
     * Specify the drawable resource to use when drawing the Spinner when opened.
     */
    public void setSpinnerOpenedResource(int spinnerOpenedResource) {
        this.m_spinnerOpenedResource = spinnerOpenedResource;
    }

    public String[] getValues() {
        return m_values;
    }

    /**
     * Specify the drawable resource to use when drawing the Spinner when closed.
     */
    public void setSpinnerClosedResource(int spinnerClosedResource) {
        this.m_spinnerClosedResource = spinnerClosedResource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, ViewType.dropdown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, ViewType.normal);
    }

    /**
     * Inflates a new view on every call and ignores convertView. The position must index into
     * m_values, which includes the swap entry when the factory was used.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent, ViewType viewType) {
        // If this spinner has a swap button display a separate layout. This layout is kind of hacky since the view position
        //  was chosen so that it overlaps the closed spinner view.
        String value = m_values[position];
        // The isEmpty check also covers a null entry, so equals is never called on null.
        if (!TextUtils.isEmpty(value) && value.equals(SWAP_ITEM_KEY)) {
            RelativeLayout spinnerSwapLayout = (RelativeLayout) LayoutInflater.from(m_context).inflate(R.layout.spinner_swap_view, parent, false);
            return spinnerSwapLayout;
        }

        final TypefacedTextView mySpinner = (TypefacedTextView) LayoutInflater.from(m_context)
                .inflate(R.layout.spinner_view, parent, false);

        if (m_underlineSelection) {
            // The value is wrapped in HTML tags, so characters such as < or & inside a choice are
            // read as markup rather than shown literally.
            mySpinner.setText(Html.fromHtml("<u>" + m_values[position] + "</u>"));
        }
        else {
            mySpinner.setText(m_values[position]);
        }

        if (m_customTextSize) {
            if (viewType == ViewType.normal) {
                mySpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_closedTextSize);
            } else {
                mySpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_textSize);
            }
        }

        if (m_customFont) {
            if (viewType == ViewType.normal) {
                mySpinner.setTypefaceFileName(m_closedFont);
            } else {
                mySpinner.setTypefaceFileName(m_normalFont);
            }
        }

        // The closed view always uses m_closedTextColorId. Dropdown rows turn green only when
        // highlighting is on and the row is the Spinner's selected position; every other row uses
        // dark_text.
        if (viewType == ViewType.normal) { //the currently selected background needs to be set to the correct text color
            mySpinner.setTextColor(m_context.getResources().getColor(m_closedTextColorId));
        }
        else if (!this.m_highlightSelected || position != m_parentSpinner.getSelectedItemPosition()) { //we shouldn't be highlighting OR this is not the currently selected item dark text
            mySpinner.setTextColor(m_context.getResources().getColor(R.color.dark_text));
        }
        else { //this is the currently selected item, highlight it
            mySpinner.setTextColor(m_context.getResources().getColor(R.color.green));
        }

        //apply the correct spinner background color
        if (m_spinnerClosedResource != 0 && m_spinnerOpenedResource != 0) {
            if (viewType == ViewType.normal) { //the currently selected background needs to be set
                m_parentSpinner.setBackgroundResource(m_spinnerClosedResource);
            } else if (viewType == ViewType.dropdown) {
                // A dropdown row is only drawn while the list is open, so the Spinner switches to
                // the opened background here.
                m_parentSpinner.setBackgroundResource(m_spinnerOpenedResource);

                //when the spinner backgrounds are assigned to the outer layout, these background colors will change based on different Spinner clicks.
                // make sure the background of the real Spinner is changed AND only do this when the spinner is closed
                mySpinner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Runs when this row leaves the window, for example when the popup is
                        // dismissed. Each inflated row has its own listener, so this may run
                        // several times; every run sets the same closed resource.
                        m_parentSpinner.setBackgroundResource(m_spinnerClosedResource);
                        // Removes itself after the first detach, so a row that is reattached later
                        // does not reset the background again.
                        mySpinner.removeOnAttachStateChangeListener(this);
                    }

                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }
                });
            }
        }

        return mySpinner;
    }
}
