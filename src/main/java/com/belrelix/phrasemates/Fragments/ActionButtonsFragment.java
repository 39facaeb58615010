/*
 * Inflates fragment_action_buttons as this fragment's whole view without attaching it to the
 * container. The fragment adds no listeners or state of its own.
 */
package com.belrelix.phrasemates.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.phrasemates.R;

public class ActionButtonsFragment extends Fragment
{


    public ActionButtonsFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_action_buttons, container, false);
    }
}
