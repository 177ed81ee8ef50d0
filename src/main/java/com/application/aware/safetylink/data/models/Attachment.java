package com.application.aware.safetylink.data.models;

import java.io.File;

/**
 * A file the user sends from the attachments screen: the app's own copy of it, its type and how
 * far its upload has got.
 */
public class Attachment {

    public enum Status {
        UPLOADING,
        UPLOADED,
        FAILED
    }

    private final File file;
    private final String mimeType;
    private volatile Status status = Status.UPLOADING;

    public Attachment(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
