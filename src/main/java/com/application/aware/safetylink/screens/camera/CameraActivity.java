/*
 * Runs one capture per launch. onResume asks for the camera permission, plus the microphone for
 * video, with the button disabled; the grant opens the camera, and the preview starts once both
 * camera and surface exist. A photo is written from the JPEG callback, while a video is recorded
 * between two taps of the same button. Success ends through finishWith; any failure goes through
 * fail, which shows a toast and returns RESULT_CANCELED. onPause releases the recorder and camera,
 * so each resume starts over from the permission request.
 */
package com.application.aware.safetylink.screens.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.application.aware.safetylink.screens.base.PermissionsCheckActivity;
import com.lanneza.android.lanneza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Takes one photo or records one video with the back camera and returns it as a content Uri of
 * the app's FileProvider (authority "<package>.filesProvider") in the result's data. The file lies
 * in the cache folder "camera". The camera is held only while the screen is in front.
 */
@SuppressWarnings("deprecation") // android.hardware.Camera works on every supported API level.
public class CameraActivity extends PermissionsCheckActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";
    /**
     * Boolean extra set only by getVideoIntent; when it is absent, the screen takes a photo.
     */
    private static final String EXTRA_VIDEO = "video";

    private boolean video;
    private Button capture;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; the preview can start only while this is true and the camera
     * is open.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Non-null only while a video is being recorded; the capture button uses this to tell a start
     * tap from a stop tap.
     */
    private MediaRecorder recorder;
    /**
     * File of the current recording, handed to finishWith when the recording is stopped.
     */
    private File output;

    public static Intent getPhotoIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    public static Intent getVideoIntent(Context context) {
        return getPhotoIntent(context).putExtra(EXTRA_VIDEO, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        capture = findViewById(R.id.camera_capture);
        capture.setText(video ? R.string.camera_record : R.string.camera_take_photo);
        capture.setOnClickListener(this::onCaptureClick);
        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays disabled until onPermissionsGranted has the camera open.
        capture.setEnabled(false);
        requestPermissions(video
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA});
    }

    @Override
    protected void onPermissionsGranted(String... permissions) {
        super.onPermissionsGranted(permissions);
        if (isFinishing()) {
            return;
        }
        // A later grant while the camera is already held only re-enables the button.
        if (camera == null) {
            try {
                // Camera.open() picks the first back-facing camera. It returns null when there is
                // none and throws when the camera cannot be opened, and both cases end in fail().
                camera = Camera.open();
            } catch (RuntimeException e) {
                Timber.tag(TAG).e(e, "Camera not available");
            }
            if (camera == null) {
                fail();
                return;
            }
            startPreview();
        }
        capture.setEnabled(true);
    }

    @Override
    protected void onPause() {
        // An unfinished recording is dropped with the camera.
        releaseRecorder();
        // Releasing here frees the camera for other apps; onPermissionsGranted opens it again on
        // the next resume.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        // Whichever of surface and camera arrives last starts the preview; the earlier call
        // returns without effect.
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    private void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Timber.tag(TAG).e(e, "No camera preview");
            }
        }
    }

    private void onCaptureClick(View view) {
        if (camera == null) {
            return;
        }
        try {
            if (!video) {
                // Blocks a second takePicture before the JPEG callback has come back.
                capture.setEnabled(false);
                camera.takePicture(null, null, (data, cam) -> savePhoto(data));
            } else if (recorder == null) {
                startRecording();
            } else {
                // stop() throws a RuntimeException when no valid data was recorded, which goes to
                // the catch and ends in fail().
                recorder.stop();
                releaseRecorder();
                finishWith(output);
            }
        } catch (IOException | RuntimeException e) {
            Timber.tag(TAG).e(e, "Capture failed");
            // Also undoes a half-started recording, such as one whose prepare() failed, and
            // relocks the camera.
            releaseRecorder();
            fail();
        }
    }

    private void savePhoto(byte[] jpeg) {
        try {
            File file = newFile(".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
            finishWith(file);
        } catch (IOException e) {
            Timber.tag(TAG).e(e, "Photo not saved");
            fail();
        }
    }

    private void startRecording() throws IOException {
        output = newFile(".mp4");
        // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(output.getAbsolutePath());
        recorder.setPreviewDisplay(holder.getSurface());
        recorder.prepare();
        recorder.start();
        capture.setText(R.string.camera_stop);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (camera != null) {
                // Gives the camera back to this app after MediaRecorder has used it.
                camera.lock();
            }
        }
    }

    /**
     * An empty file in the cache folder "camera", named after the time.
     */
    private File newFile(String extension) throws IOException {
        File folder = new File(getCacheDir(), "camera");
        String name = (video ? "VID_" : "IMG_")
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
        File file = new File(folder, name);
        // Fails when the folder is missing and cannot be made, or when the file is missing and
        // cannot be created. A file with the same name, from a capture in the same second, is
        // reused.
        if (!folder.isDirectory() && !folder.mkdirs() || !file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
        return file;
    }

    private void finishWith(File file) {
        // The authority must match the FileProvider declared for this package, and the cache
        // folder must be one of its shared paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".filesProvider", file);
        // The read grant lets the calling app open the Uri without its own access to this app's
        // files.
        setResult(RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    private void fail() {
        Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
