/*
 * Shows a person's profile picture in an ImageView. A non-empty profilePicUrl goes through
 * ImageUtil.compatibleImageUrl and is loaded by Picasso with no_image_icon as placeholder;
 * otherwise the icon is set directly.
 */
package com.zennerix.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

public class ImageViewUtil
{
	public static void setRemotePersonImage(final Context context, Person person, final ImageView imageView)
	{
		if (imageView != null && context != null)
		{
			// Cancelling any earlier request for this view first keeps a slower, older load from
			// replacing the image chosen here.
			Picasso.with(context).cancelRequest(imageView);
			if (person != null && !TextUtils.isEmpty(person.profilePicUrl))
			{
				String compatibleUrl = ImageUtil.compatibleImageUrl(person.profilePicUrl);
				Picasso.with(context).load(compatibleUrl).placeholder(R.drawable.no_image_icon).into(imageView);
			}
			else
			{
				imageView.setImageResource(R.drawable.no_image_icon);
			}
		}
	}
}
