/*
 * Shows the local user's avatar on the collaborator instructions screen, which is inflated from
 * the layout named in getLayoutId. Once the view exists, onViewCreated calls updateUserIconUI.
 * That method uses m_userPicture without a null check, so the picture view must already be bound
 * at that point.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ImageUtil;

/**
 * Story collaborator instructions screen, showing the user's avatar.
 */
public class StoryCollaboratorInstructionsFragment extends PPFragment {

    private static final String TAG = StoryCollaboratorInstructionsFragment.class.getSimpleName();

    @BindView(R.id.user_picture)
    CircularImageView m_userPicture;

    public static StoryCollaboratorInstructionsFragment newInstance() {

        StoryCollaboratorInstructionsFragment fragment = new StoryCollaboratorInstructionsFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        updateUserIconUI();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_story_collaborator_instructions;
    }


    /**
     * If the account has a non-empty profile_pic, its URL goes through compatibleImageUrl and is
     * loaded with the grey avatar as fallback. Otherwise the grey avatar is set directly. The
     * border colour is set only while getContext() is non-null, because the colour lookup needs a
     * context.
     */
    private void updateUserIconUI() {

        UserData.getCheckinEvent();
        Responses.Account account = UserData.getUserAccount();

        if (account != null && !TextUtils.isEmpty(account.profile_pic)) {
            String url = ImageUtil.compatibleImageUrl(account.profile_pic);
            ImageUtil.setProfilePic(account.getId(), m_userPicture, url, R.drawable.comment_avatar_back_grey);
        } else {
            m_userPicture.setImageResource(R.drawable.comment_avatar_back_grey);
        }
        if (getContext() != null) {
            m_userPicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
        }
    }
}
