/*
 * Terms page whose presenter lives from onCreate to onDestroy, while its view may be created and
 * destroyed several times. Each new view asks the presenter to refill the text. The accept button
 * goes through the presenter, which calls navigateNext back to move the auth chain on.
 */
package com.application.aware.safetylink.screens.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;

/**
 * Terms of use page of the auth chain. Accepting records it on the stored profile and opens the
 * next page; back (handled by AuthChainActivity) logs out.
 */
public class AuthChainTermOfUseFragment extends BaseFragment implements TermOfUseView {

    @Inject
    TermOfUsePresenter mPresenter;

    @Inject
    AuthChainNavigationController authChainNavigationController;

    private TextView mContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection must come before bind, which uses the injected presenter.
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
        // Binding reads the terms file, once per fragment.
        mPresenter.bind(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_term_of_use, container, false);
        mContent = view.findViewById(R.id.term_of_use_text);
        view.findViewById(R.id.accept_term_of_use).setOnClickListener(v -> mPresenter.termsOfUseAccepted());
        // Refills the text into the new TextView, since the presenter outlives each view.
        mPresenter.fillTermOfUse();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view reference makes later setTermOfUseContent calls no-ops until a new
        // view exists.
        mContent = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unbind();
    }

    @Override
    public void setTermOfUseContent(String content) {
        if (mContent != null) {
            mContent.setText(content);
        }
    }

    @Override
    public void navigateNext() {
        // Null once the fragment is detached, when there is no activity to navigate from.
        if (getActivity() != null) {
            authChainNavigationController.navigateNext(getActivity());
        }
    }
}
