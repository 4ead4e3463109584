/*
 * A tab page that only inflates its fixed layout; it keeps no state and loads no data, and its
 * empty public constructor lets the system recreate it.
 */
package com.pelnetro.hartpick.Property;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnetro.hartpick.R;

public class RentingFragment extends Fragment {



    public RentingFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_renting, container, false);
    }

}
