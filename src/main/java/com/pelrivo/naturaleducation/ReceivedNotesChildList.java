package com.pelrivo.naturaleducation;

import java.util.ArrayList;

/**
 * One note of ReceivedNotesAdapter. fileName and fileId share indexes; a file id is the file's
 * path on the portal, relative to baseUrl.
 */
public class ReceivedNotesChildList {
    private String date, subject, message;
    private ArrayList<String> fileName, fileId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getFileName() {
        return fileName;
    }

    public void setFileName(ArrayList<String> fileName) {
        this.fileName = fileName;
    }

    public ArrayList<String> getFileId() {
        return fileId;
    }

    public void setFileId(ArrayList<String> fileId) {
        this.fileId = fileId;
    }
}
