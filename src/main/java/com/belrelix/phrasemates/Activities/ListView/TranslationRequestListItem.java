package com.belrelix.phrasemates.Activities.ListView;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a single TranslationRequest list item, similar to PhraseListItem but without
 * the favorite and flag buttons.
 */
public class TranslationRequestListItem {
    /**
     * These are filled once per inflated row and kept as that row's tag.
     */
    public TextView srcTextView;
    public TextView dstTextView;
    public ImageView srcFlagImageView;
    public ImageView dstFlagImageView;
}
