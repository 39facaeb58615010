/*
 * Caches one mate row's views so MateListViewAdapter looks each up once per inflated row, not on
 * every bind.
 */
package com.belrelix.phrasemates.Activities.ListView;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MateListItem
{
    public TextView name;
    public TextView description;
    public TextView communityRating;
    public ImageView profilePicture;
    public ImageButton favoriteImageButton;
}
