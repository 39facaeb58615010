package com.belrelix.phrasemates.Activities.ListView;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder for MyTranslationsListViewAdapter. The adapter does not set the edit and delete
 * buttons.
 */
public class MyTranslationsListItem
{
    public ImageView srcFlagImageView;
    public ImageView dstFlagImageView;
    public TextView srcTextView;
    public TextView dstTextView;
    public ImageButton editImageButton;
    public ImageButton deleteImageButton;
}
