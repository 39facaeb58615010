/*
 * Shows a status bar saying whether App reports an internet connection, with wording and color
 * chosen from paired resources by that one flag. The check runs once in onCreateView, so the bar
 * keeps its first state if connectivity changes while the view exists. The fragment listens for
 * clicks on its own root view. A click whose view id is network_connectivity_fragment opens an
 * alert that offers the premium features screen or closes.
 */
package com.belrelix.phrasemates.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.phrasemates.Activities.PremiumFeaturesActivity;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;

public class NetworkConnectivityFragment extends Fragment implements View.OnClickListener
{
    public NetworkConnectivityFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_network_connectivity, container, false);

        TextView network = (TextView) v.findViewById(R.id.network_connectivity);

        // Set the network status based on local state
        boolean connection = App.isInternetConnectionAvailable();
        // Text and color come from the same flag, so they always agree: true picks
        // network_connected for both.
        int textResource = connection ? R.string.network_connected : R.string.network_disconnected;
        int colorResource = connection ? R.color.network_connected : R.color.network_disconnected;
        network.setText(getString(textResource));
        network.setBackgroundColor(getResources().getColor(colorResource));

        // Set the click listener
        v.setOnClickListener(this);

        return v;
    }

    // All view onClick events
    @Override
    public void onClick(View v)
    {
        // Which button was clicked?
        switch(v.getId())
        {
            // Network connectivity bar at top of screen
            case R.id.network_connectivity_fragment:
                // Any other view id matches no case and does nothing.
                showNetworkConnectivityDialog();
                break;
        }
    }

    private void showNetworkConnectivityDialog()
    {
        // getActivity supplies the dialog's context, so this must run while the fragment is
        // attached to an activity.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.network_offline_favorites_title))
                .setMessage(getString(R.string.network_offline_favorites_message))
                .setPositiveButton(getString(R.string.header_premium_features), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("Network Connectivity", "Go to premium features screen");
                                // Opens the premium screen over the host activity. The negative
                                // button passes a null listener, which only dismisses the dialog.
                                startActivity(new Intent(getActivity(), PremiumFeaturesActivity.class));
                            }
                        })
                .setNegativeButton(getString(R.string.message_close), null)
                .show();
    }
}
