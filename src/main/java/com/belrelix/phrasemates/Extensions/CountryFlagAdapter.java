/*
 * Feeds a list or spinner with one row per language code from the language_values array, each row
 * showing a flag drawable and the matching label from language_labels. The constructor loads both
 * arrays once. getCount and getView then read them by position. getView keeps a CountryFlagItem as
 * each row's tag, so a recycled row skips the view lookups. getLanguage turns a selected position
 * back into its code.
 */
package com.belrelix.phrasemates.Extensions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.util.Arrays;
import java.util.List;

// A base adapter to manage languages with flags
public class CountryFlagAdapter extends ArrayAdapter<String>
{
    /**
     * Used only for its layout inflater service when a new row is built.
     */
    private final Context context;
    /**
     * Fixed-size list over the resource array. Position i here is position i in every row and in
     * getLanguage.
     */
    private List<String> languageCodes;
    /**
     * Indexed by a code's place in languageCodes, so it must hold at least as many entries as
     * there are codes.
     */
    String[] languageLabels;

    // Initial population of the country items and flags
    public CountryFlagAdapter(Context context)
    {
        // The layout id only sets the default row; getView inflates rows itself. No items are
        // handed to the superclass, so getCount and the rows follow languageCodes by position.
        super(context, R.layout.fragment_language_select);
        this.context = context;
        languageCodes = Arrays.asList(App.getContext().getResources().getStringArray(R.array.language_values));
        languageLabels = App.getContext().getResources().getStringArray(R.array.language_labels);
    }

    public String getLanguage(int index)
    {
        return languageCodes.get(index);
    }

    @Override
    public int getCount()
    {
        return languageCodes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CountryFlagItem holder;
        View row = convertView;
        String language = languageCodes.get(position);

        // A null convertView means there is no recycled row, so inflate one and cache its two
        // child views in a holder stored as the tag.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_language_select, parent, false);

            holder = new CountryFlagItem();
            holder.flagImageView = (ImageView) row.findViewById(R.id.flag);
            holder.langTextView = (TextView) row.findViewById(R.id.lang);

            row.setTag(holder);
        }
        else
        {
            // A recycled row was built by the branch above, so its tag is a CountryFlagItem.
            holder = (CountryFlagItem)convertView.getTag();
        }

        holder.flagImageView.setImageDrawable(Utilities.getCountryFlag(language));

        // indexOf returns the first match, so this equals position unless a code repeats. With
        // codes [a, b, a], position 2 shows the label at index 0.
        int languageLabelIndex = languageCodes.indexOf(language);
        holder.langTextView.setText(languageLabels[languageLabelIndex]);

        return row;
    }
}
