// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, 0.9.x API): runtime permission requests as an RxJava 2 Observable.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks Android for permissions through a headless fragment added to the activity. Each
 * {@link #request} emits one Boolean when subscribed and answered (true when every permission is
 * granted) and completes. When all are already granted (or before Android 6) it emits true at
 * once. Emits on the thread that subscribes, and the answer arrives on the main thread.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                if (permissions == null || permissions.length == 0) {
                    emitter.onError(new IllegalArgumentException("RxPermissions.request requires at least one input permission"));
                    return;
                }
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                getFragment().requestPermissionsFor(permissions, new Callback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(granted);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    interface Callback {
        void onResult(boolean granted);
    }

    /** Headless fragment that makes the request and receives Android's answer. */
    public static class RxPermissionsFragment extends Fragment {
        private final Map<Integer, Callback> mPending = new HashMap<>();
        private final List<String[]> mQueued = new ArrayList<>();
        private final List<Callback> mQueuedCallbacks = new ArrayList<>();
        /**
         * Request codes here count up from 42, one per request, so overlapping requests each find
         * their own callback in mPending; the library's fragment always uses code 42 and matches
         * answers by permission name.
         */
        private int mNextRequestCode = 42;

        public RxPermissionsFragment() {
            setRetainInstance(true);
        }

        void requestPermissionsFor(String[] permissions, Callback callback) {
            if (getActivity() == null) {
                mQueued.add(permissions);
                mQueuedCallbacks.add(callback);
                return;
            }
            int requestCode = mNextRequestCode++;
            mPending.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            for (int i = 0; i < mQueued.size(); i++) {
                requestPermissionsFor(mQueued.get(i), mQueuedCallbacks.get(i));
            }
            mQueued.clear();
            mQueuedCallbacks.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Callback callback = mPending.remove(requestCode);
            if (callback == null) {
                return;
            }
            boolean granted = grantResults != null && grantResults.length > 0;
            if (grantResults != null) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            callback.onResult(granted);
        }
    }
}
