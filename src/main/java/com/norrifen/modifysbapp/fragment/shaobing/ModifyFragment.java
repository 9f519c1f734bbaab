/*
 * Inflates the fragment_modify layout as its view and calls initViews once the host activity is
 * created; initViews has an empty body, so the screen shows only that layout.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;

public class ModifyFragment extends Fragment {
    private View rootView;
    private int currentPage = 1;
    public ModifyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modify, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set here.
        initViews();
    }


    private void initViews() {


    }
}
