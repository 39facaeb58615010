/*
 * Supplies fragment_search_mates as this fragment's entire view, inflated without attaching to the
 * container. Nothing else is set up here.
 */
package com.belrelix.phrasemates.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.phrasemates.R;

public class SearchMatesFragment extends Fragment
{


    public SearchMatesFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_mates, container, false);
    }
}
