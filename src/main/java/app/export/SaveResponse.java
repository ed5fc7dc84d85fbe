/*
 * Gathers the outcome of a save: an absolute path and its parent, URI, File and MIME type, plus a
 * fail-reason buffer that grows with each appended message. The setters and getters are plain
 * field access, and toString prints every field.
 */
package app.export;

import android.net.Uri;

import java.io.File;

public class SaveResponse {

    public String absPath;

    public String parentAbsPath;

    public Uri uri;

    public File file;

    /**
     * Ex: image/jpeg, video/*
     */
    public String mimeType;

    public StringBuilder failReason = new StringBuilder();

    public File getFile() {
        return file;
    }

    /**
     * Appends with no separator and returns the shared builder, so calls can be chained.
     */
    public StringBuilder appendFailReason(String failReason) {
        return this.failReason.append(failReason);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getAbsPath() {
        return absPath;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setParentAbsPath(String parentAbsPath) {
        this.parentAbsPath = parentAbsPath;
    }

    @Override
    public String toString() {
        return "SaveResponse{" +
                "absPath='" + absPath + '\'' +
                ", parentAbsPath='" + parentAbsPath + '\'' +
                ", uri=" + uri +
                ", file=" + file +
                ", mimeType='" + mimeType + '\'' +
                ", failReason=" + failReason +
                '}';
    }
}
