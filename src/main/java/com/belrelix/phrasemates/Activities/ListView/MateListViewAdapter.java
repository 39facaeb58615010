/*
 * Binds User objects to mate rows of a ListView. getView inflates a row only when the list offers
 * none to recycle and keeps a MateListItem holder in the row's tag. On every call it rewrites each
 * view from the user at that position: full name, description, labelled community rating, a
 * rounded profile picture loaded through Universal Image Loader, and a tinted favorite button. The
 * constructor builds one set of image options, and every row shares it.
 */
package com.belrelix.phrasemates.Activities.ListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;

import java.util.List;

public class MateListViewAdapter extends ArrayAdapter<User>
{
    private final Context context;
    private List<User> mateArrayList;
    DisplayImageOptions userImageOptions;

    public MateListViewAdapter(Context context, List<User> mateArrayList)
    {
        super(context, R.layout.fragment_mate_item, mateArrayList);
        this.context = context;
        this.mateArrayList = mateArrayList;

        // Corners get a 50-pixel radius and the picture stays transparent while loading. A null
        // URI or a failed load shows the default profile icon. Images are cached in memory and on
        // disk and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 and drops alpha.
        userImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(50))
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.com_facebook_profile_default_icon)
                .showImageOnFail(R.drawable.com_facebook_profile_default_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public User getMate(int position)
    {
        // Reads the list given to the constructor; a position outside it throws
        // IndexOutOfBoundsException.
        return mateArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MateListItem holder;
        View row = convertView;
        User mate = mateArrayList.get(position);

        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_mate_item, parent, false);

            holder = new MateListItem();
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.description = (TextView) row.findViewById(R.id.description);
            holder.communityRating = (TextView) row.findViewById(R.id.community_rating);
            holder.profilePicture = (ImageView) row.findViewById(R.id.profile_pic);
            holder.favoriteImageButton = (ImageButton) row.findViewById(R.id.favorite);

            row.setTag(holder);
        }
        else
        {
            holder = (MateListItem) row.getTag();
        }

        // Each view is set on every call because a recycled row still shows the previous user's
        // values.
        holder.name.setText(mate.getFirstName() + " " + mate.getLastName());
        holder.description.setText(mate.getDescription());
        holder.communityRating.setText(context.getString(R.string.community_rating) + ": " + mate.getCommunityRating());

        // Load the profile picture
        if (mate.getFacebookId() != 0)
        {
            // For a nonzero Facebook id such as 42, the URL is the Graph API base path from
            // resources followed by 42/picture?width=100&height=100. An id of 0 takes the else
            // branch.
            String profileUrl = context.getString(R.string.path_facebook_graph_api) + mate.getFacebookId() + "/picture?width=100&height=100";
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(profileUrl, holder.profilePicture, userImageOptions);
        }
        else
        {
            // No picture: a null URI cancels a recycled row's load and shows the default icon.
            ImageLoader.getInstance().displayImage(null, holder.profilePicture, userImageOptions);
        }

        holder.favoriteImageButton.setSelected(mate.getFavorited());
        int inactiveColor = App.getContext().getResources().getColor(R.color.icon_inactive);
        int favoriteColor = App.getContext().getResources().getColor(R.color.favorite_on);
        // Both branches set a filter so a recycled row never keeps the other state's tint.
        // MULTIPLY scales the icon's colors by the chosen color.
        if (mate.getFavorited())
        {
            holder.favoriteImageButton.setColorFilter(favoriteColor, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            holder.favoriteImageButton.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
        }
        return row;
    }
}
