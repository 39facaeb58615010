/*
 * Supplies fragment_my_translations_item as its view, inflated unattached so the fragment system
 * adds it. No other behavior or state.
 */
package com.belrelix.phrasemates.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.phrasemates.R;

public class MyTranslationsItemFragment extends Fragment
{

    public MyTranslationsItemFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_translations_item, container, false);
    }
}
