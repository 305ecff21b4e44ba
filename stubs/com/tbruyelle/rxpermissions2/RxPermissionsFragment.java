// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2): headless fragment that asks and reports.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<PublishSubject<Boolean>> mSubjects = new SparseArray<>();
    private final List<String[]> mPending = new ArrayList<>();
    private final List<Integer> mPendingCodes = new ArrayList<>();
    private int mNextCode = 1;

    Observable<Boolean> request(String[] permissions) {
        PublishSubject<Boolean> subject = PublishSubject.create();
        int code = mNextCode++ & 0xff;
        mSubjects.put(code, subject);
        if (isAdded()) {
            requestPermissions(permissions, code);
        } else {
            mPending.add(permissions);
            mPendingCodes.add(code);
        }
        return subject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < mPending.size(); i++) {
            requestPermissions(mPending.get(i), mPendingCodes.get(i));
        }
        mPending.clear();
        mPendingCodes.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PublishSubject<Boolean> subject = mSubjects.get(requestCode);
        if (subject == null) {
            return;
        }
        mSubjects.remove(requestCode);
        // One Boolean covers the whole request, true only when there is at least one result and
        // all are granted; RxPermissions emits a Permission for each name instead.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
