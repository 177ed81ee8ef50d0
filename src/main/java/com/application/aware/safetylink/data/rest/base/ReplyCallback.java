package com.application.aware.safetylink.data.rest.base;

import com.application.aware.safetylink.MyApp;
import com.lanneza.android.lanneza.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the replies in the BaseResponse envelope. A non-2xx status, a transport
 * failure and a reply flagged as an error go to the listener's onFailure; an empty body goes to
 * onEmpty; every other reply to onReply.
 */
public abstract class ReplyCallback<T extends BaseResponse<? extends ErrorPayload>> implements Callback<T> {

    private final ErrorListener listener;

    protected ReplyCallback(ErrorListener listener) {
        this.listener = listener;
    }

    protected abstract void onReply(T reply);

    protected void onEmpty() {
        listener.onFailure(MyApp.getAppContext().getString(R.string.error_empty_response));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T reply = response.body();
        if (!response.isSuccessful()) {
            listener.onFailure(response.message());
        } else if (reply == null) {
            onEmpty();
        } else if (reply.isError()) {
            listener.onFailure(reply.getPayload() != null ? reply.getPayload().getError() : "");
        } else {
            onReply(reply);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        listener.onFailure(t.getLocalizedMessage() != null ? t.getLocalizedMessage() : "");
    }
}
