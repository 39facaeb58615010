/*
 * Holds one language row's flag and label views, cached as the row's tag.
 */
package com.belrelix.phrasemates.Extensions;

import android.widget.ImageView;
import android.widget.TextView;

public class CountryFlagItem
{
    public ImageView flagImageView;
    public TextView langTextView;
}
