/*
 * Shows one person in the invitee list: profile picture, full name, username and a tick that marks
 * selection. configureViewHolder resets the row, then binds a person with its section, row, list
 * position and selected state. updateSelected later changes the tick with a zoom animation without
 * a rebind. The stored values go back through InviteeRowClickListener when the row is tapped, and
 * getInvitee tells callers which person the recycled row currently shows.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

public class InviteeViewHolder extends RecyclerView.ViewHolder
{
    public interface InviteeRowClickListener
    {
        void onInviteeClicked(final Person invitee, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView );
    }

    @BindView(R.id.invitee_user_image_view) ImageView                   m_userImageView;
    @BindView(R.id.invitee_tick_image) ImageView                        m_tickImageView;
    @BindView(R.id.invitee_full_name_text_view ) TextView               m_fullNameTextView;
    @BindView(R.id.invitee_username_text_view ) TextView                m_usernameTextView;

    /**
     * Position values from the last configure call, or -1 after a reset.
     */
    private int                     m_currentSectionIndex;
    private int                     m_currentRowIndex;
    private int                     m_currentAbsolutePosition;
    private Person                  m_currentPerson;
    /**
     * True while a tick animation runs; m_inviteeSelected holds the state the tick must show once
     * that animation ends.
     */
    private boolean                 m_animatingTick;
    private boolean                 m_inviteeSelected;
    private InviteeRowClickListener m_inviteeClickListener;

    public InviteeViewHolder( final View itemView )
    {
        super( itemView );
        ButterKnife.bind( this, itemView );
    }

    /**
     * Restores the defaults a recycled row may have lost: hidden tick, white background and no
     * listener. The white reset matters because configure sets a background only on odd rows;
     * without it, an even row could keep the off-white of its last use. m_inviteeSelected is not
     * cleared here, because configure sets it.
     */
    public void resetViewHolder()
    {
        m_currentPerson = null;
        m_currentSectionIndex = -1;
        m_currentRowIndex = -1;
        m_currentAbsolutePosition = -1;
        m_tickImageView.setVisibility( View.INVISIBLE );
        m_animatingTick = false;
        m_inviteeClickListener = null;
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));

        // Stop any existing picasso request, to make sure an old request for another ViewHolder does not end
        // up showing for this ViewHolder when this image is replaced in this UI
        Picasso.with( m_userImageView.getContext() ).cancelRequest( m_userImageView );
    }

    /**
     * invitee must not be null. The tick is shown or hidden at once, without animation, to match
     * inviteeSelected.
     */
    public void configureViewHolder( final Person invitee, final int sectionIndex, final int rowIndex, final int absolutePosition, final boolean inviteeSelected, final InviteeRowClickListener inviteeRowClickListener )
    {
        resetViewHolder();

        m_currentPerson = invitee;
        m_currentSectionIndex = sectionIndex;
        m_currentRowIndex = rowIndex;
        m_currentAbsolutePosition = absolutePosition;
        m_inviteeSelected = inviteeSelected;
        m_tickImageView.setVisibility( inviteeSelected ? View.VISIBLE : View.INVISIBLE );
        m_inviteeClickListener = inviteeRowClickListener;

        // A null or empty url from compatibleImageUrl falls back to the placeholder icon, so a
        // person without a picture does not show the image from the row's earlier use.
        String profileUrl = ImageUtil.compatibleImageUrl( invitee.profilePicUrl );
        if ( profileUrl != null && profileUrl.length() > 0 ) {
            ImageUtil.setProfilePic( invitee.userId, m_userImageView, profileUrl, R.drawable.no_image_icon );
        } else {
            m_userImageView.setImageResource( R.drawable.no_image_icon );
        }

        // Apply background colors to rows, so they look like they have lines separating them
        if ( rowIndex % 2 == 1 )
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.slightly_off_white_color));

        m_fullNameTextView.setText( invitee.fullName() );
        m_usernameTextView.setText( invitee.decodedUsername() );
    }

    /**
     * Changes the tick to match selected, animating it in or out, and does nothing when selected
     * equals the current state. A call that comes while the tick is still animating only changes
     * the flag, and the running animation's end listener applies the latest value. Example:
     * selecting starts the bounce-in; deselecting before it ends leaves it running, and when it
     * ends the tick is made invisible.
     */
    public void updateSelected( final boolean selected )
    {
        if ( selected == m_inviteeSelected ) return;
        m_inviteeSelected = selected;

        // Already animating tick
        if ( m_animatingTick ) return;

        // Animate selection
        m_animatingTick = true;
        // The tick must be visible for either animation to show, including the zoom out; its final
        // visibility is set when the animation ends.
        m_tickImageView.setVisibility( View.VISIBLE );

        final int animRes = selected ? R.anim.zoom_bounce_in_anim : R.anim.zoom_bounce_out_anim;
        final Animation anim = AnimationUtils.loadAnimation( itemView.getContext(), animRes  );
        anim.setAnimationListener( new Animation.AnimationListener() {
            @Override public void onAnimationStart( Animation animation ) {}
            @Override public void onAnimationRepeat( Animation animation ) {}
            @Override
            public void onAnimationEnd( Animation animation )
            {
                m_tickImageView.setVisibility( m_inviteeSelected ? View.VISIBLE : View.INVISIBLE );
                m_animatingTick = false;
            }
        });

        m_tickImageView.startAnimation( anim );
    }

    /**
     * Null after a reset and before the first configure call.
     */
    public Person getInvitee () {
        return m_currentPerson;
    }

    @OnClick(R.id.invitee_row_click_capture_view)
    public void onClickInvitee( final View view )
    {
        // A reset removes the listener, so taps on an unbound row do nothing.
        if ( m_inviteeClickListener != null ) {
            m_inviteeClickListener.onInviteeClicked( m_currentPerson, m_currentSectionIndex, m_currentRowIndex, m_currentAbsolutePosition, itemView);
        }
    }
}
