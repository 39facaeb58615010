package com.belrelix.phrasemates.Activities.ListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.util.List;

/**
 * This Adapter handles all GUI logic for the ListView of TranslationRequest objects. Handles loading
 * of all the layout elements from XML and assigns values to each element.
 */
public class TranslationRequestListViewAdapter extends ArrayAdapter<TranslationRequest> {
    private final Context context;
    private List<TranslationRequest> translationRequestArrayList;

    /**
     * Constructor prepares this instance of a ListView Adapter
     * @param context Application context, provided by calling fragment/activity
     * @param translationRequestArrayList The list containing all TranslationRequest objects
     */
    public TranslationRequestListViewAdapter(Context context, List<TranslationRequest> translationRequestArrayList) {
        // The layout id given to super is only used by ArrayAdapter's own getView. This getView
        // inflates fragment_translation_requests_item instead.
        super(context, R.layout.fragment_phrase_item, translationRequestArrayList);
        this.context = context;
        this.translationRequestArrayList = translationRequestArrayList;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public TranslationRequest getTranslationRequest(int position) {
        return translationRequestArrayList.get(position);
    }

    /**
     * This method should return the view containing a TranslationRequest Item for the given
     * position in the ListView.
     * @param position Position of the current item in the ListView, starts at 0
     * @param convertView View inflated by the previous call of getView
     * @param parent Reference to the parent ViewGroup in which getView will inflate
     * @return The view containing the TranslationRequest Item for the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder for the current view to be returned
        View rowView = convertView;

        // Grab the TranslationRequest object for the current position
        TranslationRequest currentTranslationRequest = translationRequestArrayList.get(position);

        // If we don't already have a view constructed:
        //    construct it, otherwise keep the old TranslationRequestListItem
        TranslationRequestListItem translationRequestListItem;
        // Only rows inflated here come back as convertView, so their tag is always a
        // TranslationRequestListItem.
        if (convertView == null) {

            // Inflate layout needed for this ListItem
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_translation_requests_item, parent, false);

            // Reference and store data to the corresponding TextView
            translationRequestListItem = new TranslationRequestListItem();
            translationRequestListItem.srcTextView = (TextView) rowView.findViewById(R.id.src_text);
            translationRequestListItem.dstTextView = (TextView) rowView.findViewById(R.id.dst_text);
            translationRequestListItem.srcFlagImageView = (ImageView) rowView.findViewById(R.id.src_flag);
            translationRequestListItem.dstFlagImageView = (ImageView) rowView.findViewById(R.id.dst_flag);
            // The translate button is not kept in the holder, so a recycled row finds it again
            // with findViewById.
            ImageButton translateImageButton = (ImageButton) rowView.findViewById(R.id.translate);

            // Set tag to the ID of the corresponding translation request
            translateImageButton.setTag(currentTranslationRequest.getId());

            // Save this ListItem
            rowView.setTag(translationRequestListItem);
        } else {
            translationRequestListItem = (TranslationRequestListItem) convertView.getTag();

            // A recycled row must point its translate button to the current request
            convertView.findViewById(R.id.translate).setTag(currentTranslationRequest.getId());
        }

        // Set the text and flags of the current item based on its request
        translationRequestListItem.srcTextView.setText(currentTranslationRequest.getSourcePhrase().getText());
        translationRequestListItem.srcFlagImageView.setImageDrawable(
                Utilities.getCountryFlag(
                        currentTranslationRequest.getSourcePhrase().getLanguage()
                )
        );
        translationRequestListItem.dstFlagImageView.setImageDrawable(
                Utilities.getCountryFlag(
                        currentTranslationRequest.getDestinationLanguage()
                )
        );

        // Return the completed view
        return rowView;
    }

}
