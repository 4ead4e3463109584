/*
 * A tab page that only inflates its fixed layout and loads no data; the empty public constructor
 * lets the system recreate it.
 */
package com.pelnetro.hartpick.Property;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnetro.hartpick.R;

public class SellingFragment extends Fragment {

    public SellingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_selling, container, false);
    }
}
