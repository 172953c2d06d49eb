/*
 * Fragment that inflates whatever layout resource is in layoutRes; the field has to be set before
 * onCreateView runs, as the pager adapter does right after construction.
 */
package com.mibemex.slideshow.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExplanationFragment extends Fragment {


    public int layoutRes;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view=inflater.inflate(layoutRes, container, false);
        return view;
    }

}
