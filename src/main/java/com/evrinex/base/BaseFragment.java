package com.evrinex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. onCreateView inflates initRootViewResource() into rootView, then
 * runs {@link #initialize()}: initData, initWidget and loadData in that order.
 */
public abstract class BaseFragment extends Fragment {

    /** The view inflated from initRootViewResource(). */
    public View rootView;
    /** The host activity as a Context, so requests can bind to its lifecycle. */
    public Context cxt;
    /** The host activity. */
    public Activity aty;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        aty = getActivity();
        cxt = aty != null ? aty : context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(initRootViewResource(), container, false);
        initialize();
        return rootView;
    }

    /** Layout resource of this fragment. */
    public abstract int initRootViewResource();

    /** Runs initData, initWidget and loadData; rootView is already inflated. */
    public void initialize() {
        initData();
        initWidget();
        loadData();
    }

    /** Reads arguments and other state; runs before initWidget. */
    public void initData() {
    }

    /** Sets up the views of rootView; runs after initData. */
    public void initWidget() {
    }

    /** Starts the fragment's requests; runs last. */
    public void loadData() {
    }
}
