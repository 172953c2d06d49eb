package com.mibemex.slideshow.tutorial;

import android.os.Bundle;
import android.support.v4.app.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tutorial page that inflates layoutRes; layoutRes must be set before the view is created.
 */
public class ExplanationFragment extends m {


    public int layoutRes;
    View view;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view=inflater.inflate(layoutRes, container, false);
        return view;
    }

}
