package io.almezo.personal.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;
import io.almezo.qianmoandroid.R;

/**
 * Features page: a short list of what the app offers.
 */
public class PersonalFeaturesFragment extends BaseFragment {
    public static final String TAG = "PersonalFeaturesFragment";

    @Override
    public String getTitle() {
        return "功能介绍";
    }

    public static PersonalFeaturesFragment newInstance() {
        PersonalFeaturesFragment fragment = new PersonalFeaturesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalFeaturesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_features, container, false);
    }
}
