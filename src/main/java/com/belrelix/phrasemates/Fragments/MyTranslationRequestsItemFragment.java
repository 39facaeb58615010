/*
 * Inflates fragment_my_translation_requests_item as this fragment's view, leaving the container to
 * attach it. The fragment has no state or listeners.
 */
package com.belrelix.phrasemates.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.phrasemates.R;

public class MyTranslationRequestsItemFragment extends Fragment
{

    public MyTranslationRequestsItemFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_translation_requests_item, container, false);
    }
}
