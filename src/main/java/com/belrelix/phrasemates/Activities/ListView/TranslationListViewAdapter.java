package com.belrelix.phrasemates.Activities.ListView;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.Activities.PhraseDetailsActivity;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.Utilities;

import java.util.List;

/**
 * This Adapter handles all GUI logic for the ListView of Translation objects. Handles loading of all the
 * layout elements from XML, assigns values to each element, shows the favorited and flagged state,
 * and opens the details screen when an item is clicked.
 */
public class TranslationListViewAdapter extends ArrayAdapter<Translation> {
    private final Context context;
    /**
     * The adapter reads this list directly through get(position), not through getItem().
     */
    private List<Translation> translationArrayList;

    /**
     * Constructor prepares this instance of a ListView Adapter
     * @param context Application context, provided by calling fragment/activity
     * @param translationArrayList The list containing all Translation objects
     */
    public TranslationListViewAdapter(Context context, List<Translation> translationArrayList) {
        super(context, R.layout.fragment_phrase_item, translationArrayList);
        this.context = context;
        this.translationArrayList = translationArrayList;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public Translation getTranslation(int position) {
        return translationArrayList.get(position);
    }

    /**
     * This method should return the view containing a Phrase Item for the given position in the
     * ListView.
     * @param position Position of the current item in the ListView, starts at 0
     * @param convertView View inflated by the previous call of getView
     * @param parent Reference to the parent ViewGroup in which getView will inflate
     * @return The view containing the Phrase Item for the given position
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder for the current view to be returned, starts as the recycled view
        View rowView = convertView;

        // Grab the Translation object for the current position
        Translation currentTranslation = translationArrayList.get(position);

        // Both phrases are used below without null checks, so every Translation must carry a
        // source and a destination phrase.
        Phrase srcPhrase = currentTranslation.getSourcePhrase();
        Phrase dstPhrase = currentTranslation.getDestinationPhrase();

        // If we don't already have a view constructed:
        //    construct it, otherwise keep the old PhraseListItem
        PhraseListItem phraseListItem;
        // Rows inflated here are the only ones passed back as convertView, so each recycled row
        // already has a PhraseListItem tag.
        if (rowView == null) {

            // Assign view to the inflation of the list_item XML file
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_phrase_item, parent, false);

            // Reference and store data to the corresponding TextView
            phraseListItem = new PhraseListItem();
            phraseListItem.srcTextView = (TextView) rowView.findViewById(R.id.src_text);
            phraseListItem.dstTextView = (TextView) rowView.findViewById(R.id.dst_text);
            phraseListItem.srcFlagImageView = (ImageView) rowView.findViewById(R.id.src_flag);
            phraseListItem.dstFlagImageView = (ImageView) rowView.findViewById(R.id.dst_flag);
            phraseListItem.favoriteImageButton = (ImageButton) rowView.findViewById(R.id.favorite);
            phraseListItem.flagImageButton = (ImageButton) rowView.findViewById(R.id.flag);
            // The tag is read back in the else branch and again by the click listener below.
            rowView.setTag(phraseListItem);
        } else {
            phraseListItem = (PhraseListItem) rowView.getTag();
        }

        // Set the text and flags of the current item based on its phrases
        phraseListItem.srcTextView.setText(srcPhrase.getText());
        phraseListItem.dstTextView.setText(dstPhrase.getText());
        phraseListItem.srcFlagImageView.setImageDrawable(Utilities.getCountryFlag(srcPhrase.getLanguage()));
        phraseListItem.dstFlagImageView.setImageDrawable(Utilities.getCountryFlag(dstPhrase.getLanguage()));

        // Set favorited state of the button
        phraseListItem.favoriteImageButton.setSelected(currentTranslation.isFavorited());
        // The colours are looked up again on every getView call.
        int disabledColor = App.getContext().getResources().getColor(R.color.icon_inactive);
        int enabledColor = App.getContext().getResources().getColor(R.color.favorite_on);

        // Set icon color based on current favorited state
        if (currentTranslation.isFavorited()) {
            // Each branch sets its own filter because a recycled row still carries the tint of the
            // item it showed before.
            phraseListItem.favoriteImageButton.setColorFilter(enabledColor, PorterDuff.Mode.MULTIPLY);
        } else {
            phraseListItem.favoriteImageButton.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }

        // HANDLE FLAGGING, ONLY IF ONLINE
        if (App.isInternetConnectionAvailable()) {

            // Set flagged state of the button, shown again on a row recycled while offline
            phraseListItem.flagImageButton.setVisibility(View.VISIBLE);
            phraseListItem.flagImageButton.setSelected(currentTranslation.isFlagged());
            disabledColor = App.getContext().getResources().getColor(R.color.icon_inactive);
            enabledColor = App.getContext().getResources().getColor(R.color.flag_on);

            // Set icon color
            if (currentTranslation.isFlagged()) {
                phraseListItem.flagImageButton.setColorFilter(enabledColor, PorterDuff.Mode.MULTIPLY);
            } else {
                phraseListItem.flagImageButton.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            }

            // Hide flag tools for offline mode
        } else {
            phraseListItem.flagImageButton.setVisibility(View.GONE);
        }

        // The JSON lives on the holder, so a click on a recycled row sends the Translation it
        // shows now. The value is rewritten on every getView call.
        phraseListItem.translationJson = new Gson().toJson(currentTranslation);

        // Create anonymous listener to open the Translation details when an item is clicked
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked row carries its PhraseListItem as tag
                PhraseListItem phraseListItem = (PhraseListItem) v.getTag();

                Intent mIntent = new Intent(context, PhraseDetailsActivity.class);
                // startActivity needs FLAG_ACTIVITY_NEW_TASK when context is not an Activity, such
                // as the application context.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Send full Translation object in JSON format via intent
                mIntent.putExtra("translation", phraseListItem.translationJson);

                context.startActivity(mIntent);
            }
        };

        // Assign the anonymous click listener to the current view
        rowView.setClickable(true);
        rowView.setOnClickListener(clickListener);

        // Return the completed view
        return rowView;
    }
}
