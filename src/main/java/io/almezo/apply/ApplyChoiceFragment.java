/*
 * First screen of the merchant application flow: the user picks a virtual or physical application
 * or opens the agreement page. Both application buttons are gated on the agreement checkbox, which
 * is read only at click time and has no listener of its own. Choosing a type pushes the first form
 * screen of that type into R.id.container. The agreement link emits a custom action intent that
 * ApplyDelegate turns into a WebFragment.
 */
package io.almezo.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import io.almezo.common.BaseFragment;
import io.almezo.common.TransitionHelper;

public class ApplyChoiceFragment extends BaseFragment
    implements View.OnClickListener {

    public static final String TAG = "ApplyChoiceFragment";

    private View mBtnApplyVirtual;
    private View mBtnApplyPhysical;
    private View mLnkAgreement;
    private CheckBox mChkAgree;

    public static ApplyChoiceFragment newInstance() {
        ApplyChoiceFragment fragment = new ApplyChoiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ApplyChoiceFragment() { }

    @Override
    public String getTitle() {
        // Fragment-provided title; ApplyDelegate separately sets the action bar title from this
        // class's name.
        return "选择类别";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_apply_choice, container, false);

        mBtnApplyVirtual = layout.findViewById(R.id.btn_apply_virtual);
        mBtnApplyPhysical = layout.findViewById(R.id.btn_apply_physical);
        mChkAgree = (CheckBox) layout.findViewById(R.id.chk_agree);
        mLnkAgreement = layout.findViewById(R.id.lnk_agreement);

        // The fragment itself handles all three clicks and tells them apart by view id in onClick.
        mBtnApplyVirtual.setOnClickListener(this);
        mBtnApplyPhysical.setOnClickListener(this);
        mLnkAgreement.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // The three id checks are separate ifs, but the ids differ, so at most one branch runs per
        // click.
        if (v.getId() == R.id.btn_apply_virtual) {
            if (!mChkAgree.isChecked()) {
                // The toast is skipped when the fragment is detached and has no context; the early
                // return still blocks navigation.
                if (getContext() != null)
                    Toast.makeText(getContext(), "请先同意商家入驻协议", Toast.LENGTH_SHORT).show();
                return;
            }
            BaseFragment frag = ApplyVirtualFragmentOne.newInstance();
            // Virtual applications push through the fragment-based helper; the physical branch
            // below passes the activity's support fragment manager instead.
            TransitionHelper.with(this).push(frag)
                    .into(R.id.container);
        }
        if (v.getId() == R.id.btn_apply_physical) {
            if (!mChkAgree.isChecked()) {
                if (getContext() != null)
                    Toast.makeText(getContext(), "请先同意商家入驻协议", Toast.LENGTH_SHORT).show();
                return;
            }

            BaseFragment frag = ApplyPhysicalFragmentOne.newInstance();
            TransitionHelper.with(getActivity().getSupportFragmentManager()).push(frag)
                    .into(R.id.container);
        }

        //显示协议
        if (v.getId() == R.id.lnk_agreement) {
            // The action string and "Url" extra must match what ApplyDelegate.onFragmentIntent
            // reads to open the page.
            Intent intent = new Intent("io.almezo.apply.web");
            intent.putExtra("Url", "http://www.merchant.example/cjxy.html");
            startIntent(intent);
        }
    }


}
