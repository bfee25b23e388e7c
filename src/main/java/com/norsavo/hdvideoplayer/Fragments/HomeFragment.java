package com.norsavo.hdvideoplayer.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.R;

/**
 * The first screen after loading: it leads to All videos and to Folders, as the drawer does, and
 * shows the native ad.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private NativeExpressAdView nativeAdView;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.btn_all_videos).setOnClickListener(this);
        view.findViewById(R.id.btn_folders).setOnClickListener(this);
        nativeAdView = (NativeExpressAdView) view.findViewById(R.id.nativeAdView);
        ((MainActivity) getActivity()).adsUtil.loadNativeAd(nativeAdView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
        ((MainActivity) getActivity()).checkNavigationDrawerItem("home");
    }

    @Override
    public void onDestroyView() {
        // The view and its ad are made anew by onCreateView, so this ad is freed.
        nativeAdView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The same drawer item is picked, so the screen opens just as it does from the drawer.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        int itemId = v.getId() == R.id.btn_all_videos ? R.id.nav_all_videos : R.id.nav_folders;
        ((MainActivity) getActivity()).onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
    }
}
