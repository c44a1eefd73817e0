/*
 * Shows the first step of the shop application, where the user picks a virtual or a physical shop.
 * onCreateView wires the two choice buttons and the agreement link to onClick on this fragment.
 * onClick reads the agreement checkbox before either choice, and only when it is ticked pushes the
 * matching next fragment into the container view through TransitionHelper.
 */
package io.almezo.apply.choice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import io.almezo.apply.R;
import io.almezo.apply.physical.ApplyClaimFragment;
import io.almezo.apply.virtual.ApplyVirtualFragment;
import io.almezo.common.BaseFragment;
import io.almezo.common.TransitionHelper;

/**
 * Lets the user choose between applying for a virtual or a physical shop.
 */
public class ApplyChoiceFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ApplyChoiceFragment.class.getSimpleName();

    private View mBtnApplyVirtual;
    private View mBtnApplyPhysical;
    private CheckBox mChkAgree;
    private View mLnkAgreement;

    public ApplyChoiceFragment() {

    }

    /**
     * Takes no parameters, so the argument bundle stays empty; it is attached anyway so
     * getArguments() returns a bundle rather than null.
     */
    public static ApplyChoiceFragment newInstance() {
        ApplyChoiceFragment fragment = new ApplyChoiceFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_apply_choice, container, false);

        mBtnApplyVirtual = layout.findViewById(R.id.btn_apply_virtual);
        mBtnApplyPhysical = layout.findViewById(R.id.btn_apply_physical);
        mChkAgree = (CheckBox) layout.findViewById(R.id.chk_agree);
        mLnkAgreement = layout.findViewById(R.id.lnk_agreement);

        mBtnApplyVirtual.setOnClickListener(this);
        mBtnApplyPhysical.setOnClickListener(this);
        mLnkAgreement.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // Both apply buttons are gated on the same checkbox: when it is unticked a short toast is
        // shown and the method returns before any fragment is created, so the user stays on this
        // screen.
        if(v.getId() == R.id.btn_apply_virtual) {
            if(!mChkAgree.isChecked()){
                Toast.makeText(getActivity(), "请先同意商家入驻协议", Toast.LENGTH_SHORT).show();
                return;
            }
            BaseFragment frag = ApplyVirtualFragment.newInstance();
            // Pushes the virtual application fragment into R.id.container, the same host view the
            // physical branch uses below.
            TransitionHelper.with(this).push(frag).into(R.id.container);
        }
        if(v.getId() == R.id.btn_apply_physical) {
            if(!mChkAgree.isChecked()){
                Toast.makeText(getActivity(), "请先同意商家入驻协议", Toast.LENGTH_SHORT).show();
                return;
            }
            BaseFragment frag = ApplyClaimFragment.newInstance();
            TransitionHelper.with(this).push(frag).into(R.id.container);
        }
        // The agreement link does not open anything yet; it only shows a short toast.
        if(v.getId() == R.id.lnk_agreement) {
            Toast.makeText(getActivity(), "商家入驻协议详情页", Toast.LENGTH_SHORT).show();
        }
    }

}
