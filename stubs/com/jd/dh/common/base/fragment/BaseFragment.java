/* Stand-in for the host app's BaseFragment: ties subscriptions to the fragment's life and finds views in its view. */
package com.jd.dh.common.base.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void managerSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }
}
