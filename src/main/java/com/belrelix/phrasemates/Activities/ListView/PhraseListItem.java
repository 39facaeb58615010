/*
 * Caches one phrase row's two flags, two texts, favorite and flag buttons, and keeps a string
 * field alongside them.
 */
package com.belrelix.phrasemates.Activities.ListView;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class PhraseListItem
{
    public ImageView srcFlagImageView;
    public ImageView dstFlagImageView;
    public TextView srcTextView;
    public TextView dstTextView;
    public ImageButton favoriteImageButton;
    public ImageButton flagImageButton;
    public String translationJson;
}
