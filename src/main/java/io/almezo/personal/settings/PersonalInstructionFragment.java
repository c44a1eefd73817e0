package io.almezo.personal.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;
import io.almezo.personal.R;

/**
 * Instruction page, opened from the coupon list's help item: how cash coupons are used.
 */
public class PersonalInstructionFragment extends BaseFragment {
    public static final String TAG = "PersonalInstructionFragment";

    @Override
    public String getTitle() {
        return "使用说明";
    }

    public static PersonalInstructionFragment newInstance() {
        PersonalInstructionFragment fragment = new PersonalInstructionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalInstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_instruction, container, false);
    }
}
