/*
 * Caches the two flag images and two texts of one translation-request row for its adapter.
 */
package com.belrelix.phrasemates.Activities.ListView;

import android.widget.ImageView;
import android.widget.TextView;

public class MyTranslationRequestsListItem
{
    public ImageView srcFlagImageView;
    public ImageView dstFlagImageView;
    public TextView srcTextView;
    public TextView dstTextView;
}
