/*
 * Checks the free-form escalation contacts through the bound view, then saves the groups with the
 * repository and reports the outcome on the view. The nested loader fetches the contacts off the
 * main thread, keeps them for reuse, and tells the presenter about a failed fetch before it
 * delivers null. The presenter must be bound before updateEscalations, which is dropped without a
 * view. mUpdateCall marks a save in flight: it is set when a save starts and cleared by either
 * listener callback or by unbind.
 */
package com.application.aware.safetylink.screens.preferences.escalation;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.application.aware.safetylink.data.repository.EscalationsRepository;
import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdateResponse;
import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Saves the escalation contacts through EscalationsRepository ("escalations.update").
 */
public class EscalationsPresenterImpl implements EscalationsPresenter {
    private static final String TAG = EscalationsPresenterImpl.class.getSimpleName();

    private final EscalationsRepository mEscalationsRepository;
    private EscalationsView mView;
    /**
     * Pending save. While it is non-null, updateEscalations ignores further taps.
     */
    private Call<EscalationsUpdateResponse> mUpdateCall;

    /**
     * One listener serves every save. Both callbacks clear mUpdateCall first, so a later save can
     * start even when the view is already gone.
     */
    private final EscalationsRepository.Listener mUpdateListener = new EscalationsRepository.Listener() {
        @Override
        public void onSuccess() {
            mUpdateCall = null;
            // The view may have been unbound while the request ran; the result is then dropped,
            // but the call reference is still cleared above.
            if (mView != null) {
                mView.cancelLoading();
                mView.tryToDisplaySnackBar(R.string.escalations_saved);
                mView.navigateNext();
            }
        }

        @Override
        public void onFailure(String message) {
            mUpdateCall = null;
            Timber.tag(TAG).w("escalations.update failed: %s", message);
            if (mView != null) {
                mView.cancelLoading();
                mView.tryToDisplaySnackBar(R.string.escalations_save_error);
            }
        }
    };

    @Inject
    public EscalationsPresenterImpl(EscalationsRepository escalationsRepository) {
        mEscalationsRepository = escalationsRepository;
    }

    @Override
    public void bind(EscalationsView view) {
        mView = view;
    }

    @Override
    public void unbind() {
        // Cancels the pending save before the view is dropped. Clearing mUpdateCall here also lets
        // a later bind start a fresh save.
        Utils.cancelCall(mUpdateCall);
        mUpdateCall = null;
        mView = null;
    }

    /**
     * Written to the app log, which send logs attaches.
     */
    @Override
    public void trackButtonClicked(String buttonName) {
        Timber.tag(TAG).i("Button clicked: %s", buttonName);
    }

    @Override
    public void updateEscalations(List<EscalationContactGroup> groups) {
        if (mView == null) {
            return;
        }
        // Checks run in order: name, then phone format, then number rules. The first failure shows
        // its message and stops, so one tap shows at most one error.
        if (!mView.validateFreeFormFullName()) {
            mView.showFullNameValidationError();
            return;
        }
        // The Canada check reads the part after "-", so the format check must pass first.
        if (!mView.validateFreeFormPhone() || !mView.validateFreeFormCanadaPhone()) {
            mView.showPhoneValidationError(R.string.error_phone_format);
            return;
        }
        // One save at a time: a tap while one runs is ignored.
        if (mUpdateCall != null) {
            return;
        }
        // The spinner goes up before the request so that the catch below can take it down again on
        // a synchronous failure.
        mView.showLoading();
        try {
            // The call is kept so that a second tap is refused and unbind can cancel it.
            mUpdateCall = mEscalationsRepository.updateEscalations(groups, mUpdateListener);
        } catch (InstantiationException e) {
            Timber.tag(TAG).e(e, "updateEscalations");
            mView.cancelLoading();
            mView.tryToDisplaySnackBar(R.string.escalations_save_error);
        }
    }

    @Override
    public void onEscalationsLoadFailed() {
        if (mView != null) {
            mView.tryToDisplaySnackBar(R.string.escalations_load_error);
        }
    }

    /**
     * Gets the contacts off the main thread ("escalations.get") and keeps the result, so a
     * recreated fragment gets it again without a new request. Delivers null when the request
     * failed, after telling the presenter.
     */
    public static class EscalationsLoader
            extends AsyncTaskLoader<EscalationsGetResponse.EscalationsGetResponsePayload> {

        private final EscalationsRepository mRepository;
        private final EscalationsView mView;
        private final EscalationsPresenter mPresenter;
        /**
         * A non-null payload is handed over again by onStartLoading without a new request; onReset
         * clears it.
         */
        private EscalationsGetResponse.EscalationsGetResponsePayload mResult;
        /**
         * Written on the background thread and read in deliverResult on the main thread, hence
         * volatile. True means the last load ended without a payload and the presenter has not
         * been told yet.
         */
        private volatile boolean mFailed;

        public EscalationsLoader(Context context, EscalationsRepository repository, EscalationsView view,
                                 EscalationsPresenter presenter) {
            super(context);
            mRepository = repository;
            mView = view;
            mPresenter = presenter;
        }

        @Override
        protected void onStartLoading() {
            // Example: a fragment recreated after a successful load finds mResult set and gets it
            // at once. After a failed load mResult is still null, so a new request starts.
            if (mResult != null) {
                deliverResult(mResult);
            } else {
                mView.showLoading();
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public EscalationsGetResponse.EscalationsGetResponsePayload loadInBackground() {
            // Counts as failed until a payload is in hand, so every early return and every caught
            // exception leave it true.
            mFailed = true;
            try {
                Response<EscalationsGetResponse> response = mRepository.getEscalations();
                EscalationsGetResponse reply = response.body();
                // A failed HTTP status, an empty body, an error reply or a missing payload each
                // yield null.
                if (!response.isSuccessful() || reply == null || reply.isError() || reply.getPayload() == null) {
                    Timber.tag(TAG).w("escalations.get failed: %s", response.message());
                    return null;
                }
                mFailed = false;
                return reply.getPayload();
            } catch (IOException | InstantiationException | RuntimeException e) {
                Timber.tag(TAG).e(e, "escalations.get");
                return null;
            }
        }

        @Override
        public void deliverResult(EscalationsGetResponse.EscalationsGetResponsePayload data) {
            if (isReset()) {
                return;
            }
            // Only non-null data replaces the cache, so a failed reload does not wipe a payload
            // already held.
            if (data != null) {
                mResult = data;
            } else if (mFailed) {
                mFailed = false;
                mPresenter.onEscalationsLoadFailed();
            }
            // While stopped, a non-null result is only cached, and the next start delivers it.
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            // Cancels any running load and drops the cache, so the next start fetches again.
            onStopLoading();
            mResult = null;
        }
    }
}
