/*
 * Shows the selected images full size in a ViewPager, one pre-inflated page per path, and keeps
 * the toolbar title set to the current page number and the count. Deleting a page sends a
 * DeleteImage message with its position through the fragment listener. It then trims this
 * fragment's own paths and pages to match, or pops back when the last image goes.
 */
package io.almezo.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;

import java.util.ArrayList;

public class ShowImageFragment extends BaseFragment {
    public static final String TAG = "ShowImageFragment";

    private ShowImagePagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * One inflated page per path, kept index-aligned with mList so each deletion removes from
     * both.
     */
    private ArrayList<View> mViews;
    /**
     * Index of the page on screen. The page listener updates it, and delete and the title read it.
     */
    private int mPosition;
    private ArrayList<String> mList;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param images A collection of image paths.
     * @return A new instance of fragment ShowImageFragment.
     */
    public static ShowImageFragment newInstance(ArrayList<String> images, int position) {
        ShowImageFragment fragment = new ShowImageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("Images", images);
        args.putInt("Position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The paths are copied into a new list, so trimming them here does not change the list
            // the caller passed in.
            ArrayList<String> list = getArguments().getStringArrayList("Images");
            mPosition = getArguments().getInt("Position");
            mList = new ArrayList<>();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            mViews = new ArrayList<>();

            for (int i = 0; i < list.size(); ++i) {
                mList.add(list.get(i));
                View view = inflater.inflate(R.layout.page_image, null);
                mViews.add(view);
            }
            mAdapter = new ShowImagePagerAdapter(getActivity(), mList, mViews);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_show_image, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mPosition = position;
                UpdateTitle();
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
        // The title is also set directly, covering the case where choosing the start page triggers
        // no page change.
        UpdateTitle();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_image, menu1);
        super.onCreateOptionsMenu(menu1, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean done = true;
        if (menu.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        } else if (menu.getItemId() == R.id.action_delete) {
            Intent intent = new Intent();
            intent.putExtra("Position", mPosition);
            // The listener removes the image from the publish list first; this fragment then
            // adjusts its own copies.
            mListener.onFragmentInteraction("DeleteImage", intent);
            // With one image left, deleting it leaves nothing to show, so the viewer closes.
            if (mList.size() == 1) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
            } else {
                // On the last page the pager first moves back one, and its listener sets mPosition
                // to that page, so the deleted entry is at mPosition + 1. For example, with three
                // images on page 2, the pager goes to page 1 and index 2 is removed.
                if (mPosition == mList.size() - 1) {
                    mViewPager.setCurrentItem(mPosition - 1);
                    mList.remove(mPosition + 1);
                    mViews.remove(mPosition + 1);
                } else if (mPosition > 0) {
                    mList.remove(mPosition);
                    mViews.remove(mPosition);
                } else {
                    // On the first page the pager moves to page 1 before index 0 is removed.
                    mViewPager.setCurrentItem(1);
                    mList.remove(0);
                    mViews.remove(0);
                }
                mAdapter.notifyDataSetChanged();
                UpdateTitle();
            }
        } else {
            done = super.onOptionsItemSelected(menu);
        }
        return done;
    }

    /**
     * The title is one-based, so page index 1 of 3 shows 2/3. It is sent to the listener as a
     * SetTitle message.
     */
    private void UpdateTitle() {
        String title = "图片 " + (mPosition + 1) + "/" + mList.size();
        Intent titleIntent = new Intent();
        titleIntent.putExtra("Title", title);
        mListener.onFragmentInteraction("SetTitle", titleIntent);
    }
}
