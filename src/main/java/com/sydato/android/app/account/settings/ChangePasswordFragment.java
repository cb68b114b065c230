/*
 * Inflates the change-password layout and hands the view, together with the host activity, to
 * ChangePasswordFragmentView. The fragment keeps no reference to that object and does nothing
 * else.
 */
package com.sydato.android.app.account.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * The change-password form; ChangePasswordFragmentView does the work.
 */
public class ChangePasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        new ChangePasswordFragmentView(getActivity(), view);
        return view;
    }
}
