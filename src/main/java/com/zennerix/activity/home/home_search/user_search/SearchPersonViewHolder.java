/*
 * Fills one list row from an AddFriendPerson and reports taps on the row and its action button to
 * a Listener. A holder is reused across positions, so reset wipes the previous person's images,
 * text, corners and pending Picasso request before either configure method runs. Both configure
 * methods store the person and row index that the click handlers later report. They then apply the
 * shared styling: corner images and an alternating background, plus a coloured placeholder avatar
 * picked by row index when no photo can be shown. ZenneRix users get a follow or unfollow button
 * with a loading spinner; local contacts get an invite button and a photo read from the contacts
 * provider.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.common.AddFriendPerson;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * One row shows either a ZenneRix user with a follow/unfollow button or a local contact with an
 * invite button.
 */
public class SearchPersonViewHolder extends RecyclerView.ViewHolder
{
    private static final String TAG = SearchPersonViewHolder.class.getSimpleName();

    @BindView(R.id.no_avatar_image_view) ImageView m_noAvatarImageView;
    @BindView(R.id.user_image) ImageView m_userImageView;

    @BindView(R.id.name_text_view) TextView m_nameTextView;
    @BindView(R.id.sub_label_one_text_view) TextView m_subOneTextView;
    @BindView(R.id.sub_label_two_text_view) TextView m_subTwoTextView;

    @BindView(R.id.add_friend_button) Button m_addFriendButton;
    @BindView(R.id.add_friend_button_plus_icon) ImageView m_addFriendPlusIcon;
    @BindView(R.id.add_friends_row_loading_view) ProgressBar m_loadingView;
    @BindView(R.id.inner_content_layout) RelativeLayout m_innerContentLayout;

    @BindView(R.id.bottom_left_corner_image) ImageView m_bottomLeftCornerImage;
    @BindView(R.id.bottom_right_corner_image) ImageView m_bottomRightCornerImage;
    @BindView(R.id.top_left_corner_image) ImageView m_topLeftCornerImage;
    @BindView(R.id.top_right_corner_image) ImageView m_topRightCornerImage;

    @BindView(R.id.shadow_view) View m_shadowView;

    private Listener m_listener;
    private AddFriendPerson m_currentPerson;
    private int m_currentIndex;
    /**
     * Number of coloured placeholder avatars cycled through by row index.
     */
    private static final int NO_IMAGE_COUNT = 4;

    public interface Listener
    {
        void onPersonRowClicked(AddFriendPerson addFriendPerson, int rowNum);
        void onFollowClicked(AddFriendPerson addFriendPerson, int rowNum);
        void onUnFollowClicked(AddFriendPerson addFriendPerson, int rowNum);
        void onInviteContactClicked(AddFriendPerson addFriendPerson, int rowNum);
    }

    public SearchPersonViewHolder(View itemView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setListener(final Listener listener)
    {
        m_listener = listener;
    }

    public void reset()
    {
        m_currentPerson = null;
        // -1 marks a holder that has been reset but not yet configured; m_currentPerson is null in
        // that state.
        m_currentIndex = -1;
        // Cancelling the pending load stops an image requested for the previous person from
        // landing in this recycled row.
        Picasso.with(m_userImageView.getContext()).cancelRequest(m_userImageView);
        // The odd-cell colour is the default; commonUIConfiguration switches to the even-cell
        // colour for odd indices.
        m_innerContentLayout.setBackgroundResource(R.color.search_person_odd_cell);

        m_topLeftCornerImage.setVisibility(View.GONE);
        m_topRightCornerImage.setVisibility(View.GONE);
        m_bottomLeftCornerImage.setVisibility(View.GONE);
        m_bottomRightCornerImage.setVisibility(View.GONE);

        m_shadowView.setVisibility(View.INVISIBLE);
        m_userImageView.setVisibility(View.INVISIBLE);
        m_noAvatarImageView.setVisibility(View.INVISIBLE);
        m_nameTextView.setText("");
        m_subOneTextView.setText("");
        // The second sub label is hidden here and neither configure method shows it again.
        m_subTwoTextView.setVisibility(View.GONE);

        m_addFriendButton.setVisibility(View.VISIBLE);
        m_addFriendButton.setText("");
        m_addFriendPlusIcon.setVisibility(View.INVISIBLE);
        m_loadingView.setVisibility(View.INVISIBLE);
    }

    // UI Configuration Helpers ---------------------------------------------------------------------------------------
    public void configureForAddZenneRixFriend(final AddFriendPerson addFriendPerson,
                                               final int rowNum,
                                               final boolean isFirstRow,
                                               final boolean isLastRow)
    {
        // reset runs again here, so the row is clean even when a caller skips its own reset.
        reset();
        m_currentPerson = addFriendPerson;
        m_currentIndex = rowNum;
        commonUIConfiguration(rowNum, isFirstRow, isLastRow);

        // Configure Images
        if(TextUtils.isEmpty(addFriendPerson.profilePicUrl))
        {
            configureAsNoUserImage(rowNum);
        }
        else
        {
            // An empty profilePicUrl falls back to the placeholder, and so does a null or empty
            // URL returned by ImageUtil.compatibleImageUrl.
            String loadUrl = ImageUtil.compatibleImageUrl(addFriendPerson.profilePicUrl);
            if(loadUrl != null && loadUrl.length() > 0)
            {
                m_shadowView.setVisibility(View.VISIBLE);
                m_userImageView.setVisibility(View.VISIBLE);
                // The shadow and image view are shown before the load, and no_image_icon is passed
                // as the fallback drawable.
                ImageUtil.setProfilePic(addFriendPerson.userId, m_userImageView, loadUrl, R.drawable.no_image_icon);
            }
            else
            {
                configureAsNoUserImage(rowNum);
            }
        }

        // Configure Text
        m_nameTextView.setText(addFriendPerson.fullName());
        m_subOneTextView.setText(addFriendPerson.decodedUsername());

        // Configure Button
        String currentUserId = UserData.getLocalUserId();
        // userId must be non-null here; the local user's own row hides the button with INVISIBLE,
        // which keeps its layout space.
        if(addFriendPerson.userId.equals(currentUserId))
        {
            m_addFriendButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_addFriendButton.setText(addFriendPerson.isFollowed ? m_addFriendButton.getContext().getString(R.string.add_friends_unfollow)
                                                                 : m_addFriendButton.getContext().getString(R.string.add_friends_follow));
        }
        // The spinner shows only while a follow call is in flight for someone not yet followed;
        // otherwise setLoadingAnimating sets the plus icon.
        setLoadingAnimating(!addFriendPerson.isFollowed && addFriendPerson.currentlyPerformingFollowCall);
    }

    public void configureForInviteFriend(final AddFriendPerson addFriendPerson,
                                         final int rowNum,
                                         final boolean isFirstRow,
                                         final boolean isLastRow)
    {
        reset();
        m_currentPerson = addFriendPerson;
        m_currentIndex = rowNum;
        commonUIConfiguration(rowNum, isFirstRow, isLastRow);

        // Configure Image
        if(TextUtils.isEmpty(addFriendPerson.profilePicUrl))
        {
            configureAsNoUserImage(rowNum);
        }
        else
        {
            // For local contacts, profilePicUrl is parsed as a contacts-provider URI, and the
            // photo is opened and decoded right here during binding.
            String loadUrl = addFriendPerson.profilePicUrl;
            Uri contactPhotoUri = Uri.parse(loadUrl);
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(m_userImageView.getContext().getContentResolver(),
                                                                                            contactPhotoUri);
            if (inputStream != null)
            {
                m_shadowView.setVisibility(View.VISIBLE);
                m_userImageView.setVisibility(View.VISIBLE);
                BufferedInputStream buff = new BufferedInputStream(inputStream);
                // The decoded bitmap is set even when decoding returns null; only a null stream
                // leads to the placeholder.
                Bitmap photo = BitmapFactory.decodeStream(buff);
                m_userImageView.setImageBitmap(photo);
                try
                {
                    // A failure to close is only logged, since the bitmap has already been decoded
                    // and set by this point.
                    buff.close();
                    inputStream.close();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "ERROR: Failed to close photo stream: " + e.getLocalizedMessage());
                }
            }
            else
            {
                configureAsNoUserImage(rowNum);
            }
        }

        // Configure Text
        m_nameTextView.setText(addFriendPerson.fullName());
        // Without a phone number the first sub label keeps the empty text from reset.
        if(!TextUtils.isEmpty(addFriendPerson.phone))
        {
            m_subOneTextView.setText(addFriendPerson.phone);
        }

        // Configure Button
        m_addFriendButton.setText(m_addFriendButton.getContext().getString(R.string.add_friends_invite));
        // Invite rows always show the plus icon, because setLoadingAnimating is not called for
        // contacts.
        m_addFriendPlusIcon.setVisibility(View.VISIBLE);
    }

    private void commonUIConfiguration(final int rowNum, final boolean isFirstRow, final boolean isLastRow)
    {
        // Configure Corners
        if(isFirstRow)
        {
            m_topRightCornerImage.setVisibility(View.VISIBLE);
            m_topLeftCornerImage.setVisibility(View.VISIBLE);
        }
        // Bottom corners appear only when the last row has an even index; for example, with five
        // rows the last index is 4 and the corners show, while with four rows the last index is 3
        // and they do not.
        if(isLastRow && rowNum % 2 == 0)
        {
            m_bottomRightCornerImage.setVisibility(View.VISIBLE);
            m_bottomLeftCornerImage.setVisibility(View.VISIBLE);
        }

        // Configure Background
        if(rowNum % 2 == 1)
        {
            m_innerContentLayout.setBackgroundResource(R.color.search_person_even_cell);
        }
    }

    private void configureAsNoUserImage(final int rowNum)
    {
        m_noAvatarImageView.setVisibility(View.VISIBLE);
        m_noAvatarImageView.setImageResource(noAvatarResourceForIndexRow(rowNum));
    }

    private int noAvatarResourceForIndexRow(final int indexRow)
    {
        // Cycles colours by index modulo four; for example, row 6 gives 6 % 4 = 2 and the red
        // icon, while row 7 gives 3 and the violet icon.
        int remainder = indexRow % NO_IMAGE_COUNT;
        switch(remainder)
        {
            // A negative index leaves a negative remainder in Java, which matches no case and
            // falls to the violet icon through default.
            default:
            case 3:
            {
                return R.drawable.colabuservioleticon;
            }
            case 0:
            {
                return R.drawable.colabuserblueicon;
            }
            case 1:
            {
                return R.drawable.colabuserpurpleicon;
            }
            case 2:
            {
                return R.drawable.colabuserredicon;
            }
        }
    }

    private void setLoadingAnimating(final boolean isLoading)
    {
        // Does nothing on a reset holder with no person, because the non-loading branch reads the
        // person's userId and follow state.
        if(m_currentPerson == null) { return; }
        if(isLoading)
        {
            m_addFriendPlusIcon.setVisibility(View.INVISIBLE);
            m_loadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            String currentUserId = UserData.getLocalUserId();
            boolean currentLoggedInUser = m_currentPerson.userId.equals(currentUserId);
            // When not loading, the plus icon shows only for someone who is not followed and is
            // not the logged-in user.
            m_addFriendPlusIcon.setVisibility(m_currentPerson.isFollowed || currentLoggedInUser ? View.INVISIBLE : View.VISIBLE);
            m_loadingView.setVisibility(View.INVISIBLE);
        }
    }

    // UI Click Events ------------------------------------------------------------------------------------------------
    @OnClick(R.id.inner_content_layout)
    public void onRowClicked(final View itemView)
    {
        if(m_listener != null)
        {
            // Reports the person and index stored by the last configure call; on a holder that was
            // only reset these are null and -1.
            m_listener.onPersonRowClicked(m_currentPerson, m_currentIndex);
        }
    }

    @OnClick(R.id.add_friend_button)
    public void onAddFriendButtonClicked(final View view)
    {
        // Taps are ignored while a follow call is in flight; m_currentPerson must be set here,
        // since its flag is read before any null check.
        if(m_listener == null || m_currentPerson.currentlyPerformingFollowCall) { return; }
        if(m_currentPerson.personType == AddFriendPerson.AddFriendPersonType.ZenneRixUser)
        {
            // The spinner starts before the listener is notified, so the row shows progress right
            // away for both follow and unfollow.
            setLoadingAnimating(true);
            if(m_currentPerson.isFollowed)
            {
                m_listener.onUnFollowClicked(m_currentPerson, m_currentIndex);
            }
            else
            {
                m_listener.onFollowClicked(m_currentPerson, m_currentIndex);
            }
        }
        else
        {
            // Any person who is not a ZenneRix user is treated as a contact to invite.
            m_listener.onInviteContactClicked(m_currentPerson, m_currentIndex);
        }
    }
}
