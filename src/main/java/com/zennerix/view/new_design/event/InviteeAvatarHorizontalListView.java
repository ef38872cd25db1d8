/*
 * Shows a row of round invitee avatars sized to the view's current width, with a trailing label
 * counting the invitees that did not fit. setInvitees stores a copy of the set and builds the row
 * at once, and onMeasure rebuilds it whenever the measured size differs from the size last built
 * for. A call made before the view has a size is therefore repeated once measuring supplies one.
 * Each rebuild goes through layoutUI, which cancels pending image loads for the old avatars,
 * empties the inner horizontal LinearLayout that initialize creates once, and refills it with
 * avatars, gaps and the label.
 */
package com.zennerix.view.new_design.event;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.util.view.ImageViewUtil;
import com.zennerix.view.common.CircleImageView;
import com.zennerix.view.typefaced.TypefaceManager;
import com.zennerix.view.typefaced.TypefacedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InviteeAvatarHorizontalListView extends RelativeLayout {

    private static final String TAG = InviteeAvatarHorizontalListView.class.getSimpleName();

    /**
     * Null until setInvitees runs, and onMeasure treats null as nothing to lay out yet. The order
     * of the list follows the iteration order of the set that was passed in.
     */
    private List<Person> m_invitees;

    /**
     * Written only when layoutUI gets past its early return, so after an empty list or a zero size
     * the next measure with a different size triggers another attempt.
     */
    private int m_lastLayedOutWidth;
    private int m_lastLayedOutHeight;

    private LinearLayout m_horizontalLayout;
    /**
     * Sized to the full invitee count but filled only up to the visible count, so trailing slots
     * stay null; layoutUI skips those nulls when it cancels loads.
     */
    private ImageView[] m_avatarImages;
    private TypefacedTextView m_moreTextView;
    private int m_horizontalGapSpace;

    private boolean m_initialized;

    public InviteeAvatarHorizontalListView(final Context context) {
        this(context, null);
    }

    public InviteeAvatarHorizontalListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds no children here; the inner row is created on the first layoutUI call.
     */
    public InviteeAvatarHorizontalListView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs at most once per instance and adds the single full-size horizontal LinearLayout that
     * every rebuild empties and refills.
     */
    private void initialize(final Context context) {
        if (m_initialized) {
            return;
        }
        m_initialized = true;

        final LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.MATCH_PARENT));
        addView(horizontalLayout);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        m_horizontalLayout = horizontalLayout;
    }

    public void setInvitees(final Context context, final Set<Person> invitees) {
        // Copies into a list so avatars can be picked by index. Null becomes an empty list, and
        // the immediate rebuild then clears the row.
        m_invitees = invitees != null ? new ArrayList<>(invitees) : new ArrayList<Person>();

        // Zero sizes tell layoutUI to fall back to getWidth and getHeight, which are still zero
        // before the first layout pass.
        this.layoutUI(context, 0, 0);
    }

    private void layoutUI(final Context context, int width, int height) {
        initialize(context);

        // Cancels the old avatars' remote loads before their views are dropped, so no pending
        // request stays tied to a discarded view.
        if (m_horizontalLayout != null && m_horizontalLayout.getChildCount() > 0) {
            if (m_avatarImages != null && m_avatarImages.length > 0) {
                for (final ImageView imageView : m_avatarImages) {
                    if (imageView != null) {
                        Picasso.with(getContext()).cancelRequest(imageView);
                    }
                }
            }
            m_horizontalLayout.removeAllViews();
            m_avatarImages = null;
        }
        if (width == 0) {
            width = getWidth();
        }
        if (height == 0) {
            height = getHeight();
        }
        if (m_invitees == null || m_invitees.size() == 0 || width == 0 || height == 0) {
            return;
        }

        final String more = context.getString(R.string.invitees_widget_more);

        // The label is first filled with the total count and measured only to find how much width
        // to reserve for it. If it is shown, its text is replaced with the hidden count at the
        // end.
        m_moreTextView = new TypefacedTextView(context);
        final Typeface typeface = TypefaceManager.get().getTypeface(context.getString(R.string.sofiapro_regular));
        if (typeface != null) {
            m_moreTextView.setTypeface(typeface);
        }
        m_moreTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        m_moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_small));
        m_moreTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        m_moreTextView.setText(String.format(Locale.US, more, m_invitees.size()));
        m_moreTextView.setGravity(Gravity.CENTER_VERTICAL);

        // measure(0, 0) passes UNSPECIFIED specs, which gives the label's natural width.
        m_moreTextView.measure(0, 0);
        final int moreWidth = m_moreTextView.getMeasuredWidth();
        final int remainingTotalWidth = width - moreWidth;

        // Stores the full width, with the height, for the comparison in onMeasure.
        m_lastLayedOutWidth = width;
        m_lastLayedOutHeight = height;

        m_horizontalGapSpace = context.getResources().getDimensionPixelSize(R.dimen.common_horizontal_avatars_gaps);

        final int totalCount = m_invitees.size();
        final int imageCount = m_invitees.size();
        final int imageWidth = height - m_horizontalGapSpace;

        // The divisor equals height, which the early return guarantees is nonzero. For example,
        // width 300, label 50, height 40 and gap 4 give 250 remaining, image width 36 and 250 / 40
        // = 6 slots, so with 10 invitees six show and the label reports 4. With 7 invitees, only
        // one would be hidden and 36 < 50, so all 7 show. A label wider than the view makes the
        // quotient zero or negative, and then no avatar is added.
        int visibleImageCount = Math.min(imageCount, remainingTotalWidth / (imageWidth + m_horizontalGapSpace));
        // If only one avatar would be hidden and it is narrower than the "more" label, show it instead
        if (visibleImageCount == totalCount - 1 && imageWidth < moreWidth) {
            visibleImageCount = totalCount;
        }

        m_avatarImages = new CircleImageView[totalCount];

        // Counts down for each avatar added; whatever is left is the number shown in the label.
        int remainingCount = totalCount;
        for (int i = 0; i < visibleImageCount; i++) {
            final Person invitee = m_invitees.get(i);

            remainingCount--;

            CircleImageView imageView = new CircleImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            // Padding of one gap on every side insets the drawn circle inside its slot.
            imageView.setPadding(m_horizontalGapSpace, m_horizontalGapSpace, m_horizontalGapSpace, m_horizontalGapSpace);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder is set before the remote load is started.
            imageView.setImageResource(R.drawable.no_image_icon);
            ImageViewUtil.setRemotePersonImage(context, invitee, imageView);

            m_avatarImages[i] = imageView;

            m_horizontalLayout.addView(imageView);

            // Gaps go only between avatars, never after the last one; the label adds its own gap
            // below.
            if (i < visibleImageCount - 1) {
                View gap = new View(getContext());
                gap.setLayoutParams(new LayoutParams(m_horizontalGapSpace, ViewGroup.LayoutParams.MATCH_PARENT));
                m_horizontalLayout.addView(gap);
            }
        }

        // The label is added only when some invitees are hidden, and one gap comes before it.
        if (remainingCount > 0) {
            View gap = new View(getContext());
            gap.setLayoutParams(new LayoutParams(m_horizontalGapSpace, LayoutParams.MATCH_PARENT));
            m_horizontalLayout.addView(gap);

            m_moreTextView.setText(String.format(Locale.US, more, remainingCount));
            m_horizontalLayout.addView(m_moreTextView);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rebuilds only after setInvitees has run and only when either dimension differs from the
        // stored ones.
        if (m_invitees != null && (width != m_lastLayedOutWidth || height != m_lastLayedOutHeight)) {
            // Rebuilding before super.onMeasure means the newly added children are measured in
            // this same pass.
            layoutUI(getContext(), width, height);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
