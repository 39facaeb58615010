/*
 * Binds Translation objects, each with a source and a destination phrase, to ListView rows showing
 * both texts and both language flags. Rows are inflated only when none is recycled, and their
 * views are cached in a MyTranslationsListItem held in the row's tag. updateTranslation swaps an
 * edited translation into the list by id, and getView then draws from that same list.
 */
package com.belrelix.phrasemates.Activities.ListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.util.List;

public class MyTranslationsListViewAdapter extends ArrayAdapter<Translation>
{
    private final Context context;
    private List<Translation> translationArrayList;

    public MyTranslationsListViewAdapter(Context context, List<Translation> translationArrayList)
    {
        super(context, R.layout.fragment_my_translations_item, translationArrayList);
        this.context = context;
        this.translationArrayList = translationArrayList;
    }

    public Translation getTranslation(int position)
    {
        // Reads the constructor's list directly; an out-of-range position throws
        // IndexOutOfBoundsException.
        return translationArrayList.get(position);
    }

    /**
     * Scans from the start, replaces the first element whose id matches, and stops. With no match
     * the list is left unchanged. Rows redraw only after notifyDataSetChanged, which is left to
     * the caller.
     */
    public void updateTranslation(Translation translation)
    {
        for (int i = 0; i < translationArrayList.size(); i++)
        {
            if (translationArrayList.get(i).getId() == translation.getId())
            {
                translationArrayList.set(i, translation);
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyTranslationsListItem holder;
        View row = convertView;
        Translation translation = translationArrayList.get(position);
        Phrase src = translation.getSourcePhrase();
        Phrase dst = translation.getDestinationPhrase();

        // Inflates only when nothing is offered for reuse; otherwise it takes the holder an
        // earlier call stored in the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_my_translations_item, parent, false);

            holder = new MyTranslationsListItem();
            holder.srcTextView = (TextView) row.findViewById(R.id.src_text);
            holder.dstTextView = (TextView) row.findViewById(R.id.dst_text);
            holder.srcFlagImageView = (ImageView) row.findViewById(R.id.src_flag);
            holder.dstFlagImageView = (ImageView) row.findViewById(R.id.dst_flag);

            row.setTag(holder);
        }
        else
        {
            holder = (MyTranslationsListItem) convertView.getTag();
        }

        // Both texts and both flags are rewritten on each bind so a recycled row shows nothing of
        // its previous translation.
        holder.srcTextView.setText(src.getText());
        holder.dstTextView.setText(dst.getText());
        holder.srcFlagImageView.setImageDrawable(Utilities.getCountryFlag(src.getLanguage()));
        holder.dstFlagImageView.setImageDrawable(Utilities.getCountryFlag(dst.getLanguage()));

        return row;
    }
}
