package com.bralerix.plugin.kika.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the store fragments. Requests handed to addRequest are cancelled when the fragment is
 * destroyed.
 */
public abstract class BaseFragment extends Fragment {

    private final List<Call<?>> mRequests = new ArrayList<>();

    protected void addRequest(Call<?> call) {
        mRequests.add(call);
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mRequests) {
            call.cancel();
        }
        super.onDestroy();
    }
}
