/*
 * Loads the terms-of-use text from a raw resource picked by device language when a view is bound,
 * gives it to the view on request, and marks the logged-in user's stored profile as accepted
 * before moving on. bind must run before fillTermOfUse, since only bind sets the content; until
 * then the view would receive null.
 */
package com.application.aware.safetylink.screens.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class TermOfUsePresenterImpl implements TermOfUsePresenter {
    private final String TAG = TermOfUsePresenterImpl.class.getSimpleName();
    private final Context context;
    private final SharedPreferences sharedPreferences;
    private TermOfUseView view;
    private String content;

    @Inject
    public TermOfUsePresenterImpl(
            Application context,
            @Named("user_data") SharedPreferences sharedPreferences
    ) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void bind(TermOfUseView view) {
        this.view = view;
        // The resource is read synchronously while binding, so content is ready for any later
        // fillTermOfUse.
        int file = getLocalizedTermsFile();
        readTextFile(context.getResources().openRawResource(file));
    }

    private int getLocalizedTermsFile() {
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        int file = R.raw.aware_tou;
        // Only French gets its own file; every other language gets the default text.
        if (currentLanguage.equals("fr")) {
            file = R.raw.aware_tou_fr;
        }

        return file;
    }

    @Override
    public void unbind() {
        this.view = null;
    }

    @Override
    public void fillTermOfUse() {
        if (view != null) {
            view.setTermOfUseContent(this.content);
        }
    }

    /**
     * Copies the stream in 1 KB chunks. If an IOException occurs, the error is logged and content
     * keeps whatever was read before it; bytes become text in the platform default charset.
     */
    private void readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Timber.tag(TAG).e(e.getCause(), "fillTermOfUse: IOException:");
        }

        content = outputStream.toString();
    }

    @Override
    public void termsOfUseAccepted() {
        // The login comes from the value the login screen stored. With no matching profile nothing
        // is saved, but the view still moves on.
        String userLogin = sharedPreferences.getString(UserOptions.USER_LOGIN, "");
        Profile profile = Profile.getByUserLogin(userLogin);
        if (profile != null) {
            profile.setTermsOfUseAccepted(true);
            profile.saveInTransaction();
        }
        if (view != null) {
            view.navigateNext();
        }
    }
}
