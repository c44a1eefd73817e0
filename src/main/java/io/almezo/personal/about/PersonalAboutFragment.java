package io.almezo.personal.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.common.BaseFragment;
import io.almezo.qianmoandroid.R;

/**
 * About page: the app's name and installed version, and a link to the features page.
 */
public class PersonalAboutFragment extends BaseFragment {
    public static final String TAG = "PersonalAboutFragment";

    @Override
    public String getTitle() {
        return "关于";
    }

    public static PersonalAboutFragment newInstance() {
        PersonalAboutFragment fragment = new PersonalAboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalAboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_about, container, false);
        TextView version = (TextView) rootView.findViewById(R.id.about_version);
        version.setText("版本 " + getVersion());
        // The features page opens through the host's "PersonalFeatures" tag.
        rootView.findViewById(R.id.about_features).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction("PersonalFeatures", null);
            }
        });
        return rootView;
    }

    /**
     * The version name from the package, or its version code when no name is set.
     */
    private String getVersion() {
        try {
            PackageInfo info = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
