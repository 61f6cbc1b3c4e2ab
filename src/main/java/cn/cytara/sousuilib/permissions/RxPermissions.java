/*
 * Hands out a Boolean Observable per permission request. A fast path checks every permission with
 * ContextCompat and answers true at once; otherwise a headless fragment, found or added under one
 * tag, asks the system and pushes the combined answer through a PublishSubject it holds. The
 * fragment keeps one pending subject at a time, which request sets just before asking and the
 * result callback clears after emitting.
 */
package cn.cytara.sousuilib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and answers with one Boolean: true when all are granted. Already
 * granted permissions answer at once; otherwise the system asks the user through a hidden
 * fragment of the (FragmentActivity) activity.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(Activity activity) {
        // The cast throws ClassCastException for an Activity that is not a FragmentActivity, since
        // the fragment manager below needs one.
        this.activity = (FragmentActivity) activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // Starts true and drops to false on any permission not yet granted; an empty argument list
        // keeps it true and returns true immediately.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuses the headless fragment already attached under TAG so repeated requests do not
        // stack fragments.
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment synchronously; requestPermissions on a fragment not
            // yet attached throws IllegalStateException.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        // Only one request can be pending: a new call replaces the subject, so an earlier
        // observable then never receives a value.
        fragment.subject = subject;
        // The result callback ignores the request code; 42 only has to fit the 16-bit range
        // fragment request codes allow.
        fragment.requestPermissions(permissions, 42);
        // A PublishSubject emits only to current subscribers, so the caller must subscribe before
        // the system dialog answers, which happens on a later main-thread pass.
        return subject;
    }

    public static class PermissionsFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
                // Clearing the subject makes a repeated callback a no-op instead of emitting to a
                // completed subject.
                subject = null;
            }
        }
    }
}
