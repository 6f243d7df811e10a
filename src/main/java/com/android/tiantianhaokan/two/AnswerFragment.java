/*
 * Supplies a fragment whose whole view is the list layout inflated from resources, with no data
 * binding or listeners of its own.
 */
package com.android.tiantianhaokan.two;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tiantianhaokan.R;

public class AnswerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_layout_ttx_list,container,false);

    }
}
