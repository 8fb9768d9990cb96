package com.evrinex.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinex.base.util.language.LocalManageUtil;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of every screen. onCreate runs {@link #initialize()}, which calls setRootView, then
 * initData, initWidget and loadData in that order. Subclasses that must wait for something
 * (a login, a permission) override initialize and call super.initialize later.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This activity as a Context; set before initialize runs. */
    public Context context;
    /** This activity; set before initialize runs. */
    public Activity activity;
    /** Root view of the layout set in setRootView (the content view's first child). */
    public ViewGroup rootView;
    /** Title text of the shared title bar (id tvTitle); null when the layout has no title bar. */
    public TextView tvTitle;
    /** Lifecycle events of this activity; requests end when DESTROY is published. */
    public final BehaviorSubject<ActivityLifeCycleEvent> lifecycleSubject = BehaviorSubject.create();

    private Dialog roundProcessDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the language saved in LanguageSet rather than the system locale.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        ActivityHelper.getInstance().addActivity(this);
        initialize();
    }

    /**
     * Sets the layout, looks up the root view and the title bar, then runs initData, initWidget
     * and loadData.
     */
    public void initialize() {
        setRootView();
        rootView = findRootView();
        initTitleBar();
        initData();
        initWidget();
        loadData();
    }

    /** Calls setContentView with the screen's layout. */
    public abstract void setRootView();

    /** Reads intent extras and other state; runs before initWidget. */
    public void initData() {
    }

    /** Sets up the views; runs after initData. */
    public void initWidget() {
    }

    /** Starts the screen's requests; runs last. */
    public void loadData() {
    }

    private ViewGroup findRootView() {
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            return (ViewGroup) content.getChildAt(0);
        }
        return content;
    }

    /**
     * The shared title bar holds a TextView tvTitle and an optional back arrow iv_back that closes
     * the screen.
     */
    private void initTitleBar() {
        tvTitle = findViewById(R.id.tvTitle);
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Shows the round progress dialog; a second call while it is showing does nothing.
     *
     * @param cancelable whether the back key may close it
     */
    public void showRoundProcessDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (roundProcessDialog == null) {
            roundProcessDialog = createRoundProcessDialog();
        }
        roundProcessDialog.setCancelable(cancelable);
        roundProcessDialog.setCanceledOnTouchOutside(false);
        if (!roundProcessDialog.isShowing()) {
            roundProcessDialog.show();
        }
    }

    /** Closes the round progress dialog if it is showing. */
    public void dismissProcessDialog() {
        if (roundProcessDialog != null && roundProcessDialog.isShowing()) {
            roundProcessDialog.dismiss();
        }
    }

    private Dialog createRoundProcessDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = getResources().getDisplayMetrics().density;
        int boxSize = (int) (80 * density);
        FrameLayout box = new FrameLayout(this);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        int barSize = (int) (40 * density);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(barSize, barSize);
        barParams.gravity = android.view.Gravity.CENTER;
        box.addView(progressBar, barParams);

        dialog.setContentView(box, new ViewGroup.LayoutParams(boxSize, boxSize));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        dismissProcessDialog();
        ActivityHelper.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
