/*
 * Binds TranslationRequest objects to ListView rows with the view-holder pattern. A row is
 * inflated only when none is offered for recycling, and its views are cached in a
 * MyTranslationRequestsListItem kept in the row's tag. Each bind fills those views from the
 * request at that position. The row shows the source phrase text with its language flag, the
 * destination language's flag, and an empty destination text.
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
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.util.List;

public class MyTranslationRequestsListViewAdapter extends ArrayAdapter<TranslationRequest>
{
    private final Context context;
    private List<TranslationRequest> translationRequestArrayList;

    public MyTranslationRequestsListViewAdapter(Context context, List<TranslationRequest> translationRequestArrayList)
    {
        super(context, R.layout.fragment_my_translation_requests_item, translationRequestArrayList);
        this.context = context;
        this.translationRequestArrayList = translationRequestArrayList;
    }

    public TranslationRequest getTranslationRequest(int position)
    {
        // Reads the constructor's list directly; an out-of-range position throws
        // IndexOutOfBoundsException.
        return translationRequestArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyTranslationRequestsListItem holder;
        View row = convertView;
        TranslationRequest translationRequest = translationRequestArrayList.get(position);
        Phrase src = translationRequest.getSourcePhrase();

        // Inflates only when nothing is offered for reuse; otherwise it reuses the holder an
        // earlier call stored in the tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_my_translation_requests_item, parent, false);

            holder = new MyTranslationRequestsListItem();
            holder.srcTextView = (TextView) row.findViewById(R.id.src_text);
            holder.dstTextView = (TextView) row.findViewById(R.id.dst_text);
            holder.srcFlagImageView = (ImageView) row.findViewById(R.id.src_flag);
            holder.dstFlagImageView = (ImageView) row.findViewById(R.id.dst_flag);

            row.setTag(holder);
        }
        else
        {
            holder = (MyTranslationRequestsListItem) convertView.getTag();
        }

        holder.srcTextView.setText(src.getText());
        // Only the destination language is read from a request here, so the text is cleared, which
        // also wipes whatever a recycled row still held.
        holder.dstTextView.setText("");
        holder.srcFlagImageView.setImageDrawable(Utilities.getCountryFlag(src.getLanguage()));
        holder.dstFlagImageView.setImageDrawable(Utilities.getCountryFlag(translationRequest.getDestinationLanguage()));

        return row;
    }
}
