/*
 * Describes one media attachment of a diary entry: a stored content URI, an optional local URI and
 * video cover URI, a MIME type, size, duration, creation time and a display fit. Constructors copy
 * from another MediaInfo, a body-image info, picked media items or a file, and each derives
 * contentFile from the path of contentUri. parseContentUri and parseContentUri2 pick the URI to
 * display from contentUri, localUri, fileExists and, for videos, whether a cover is set.
 * checkMediaFileExistsAsync and updateFileInfoAsync refresh fileExists, size and createTime from
 * disk and report through Callback on the main thread.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import entity.MediaItem;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.Objects;

import app.export.MediaUriItem;

import mime.MimeTypeUtils;

public class MediaInfo implements Parcelable {
    public static final Creator<MediaInfo> CREATOR = new MediaInfoCreator();
    /**
     * When false, setLocalUri ignores its argument; it defaults to true, is copied by the copying
     * constructors and crosses a Parcel.
     */
    private boolean isRecord = true;
    public String localUri;
    public String contentUri;
    public String coverUri;
    public String mimeType;
    public long size;
    public long duration;
    /**
     * Whether the content file is taken to exist. Only the two file-check methods set it from
     * disk; otherwise it is assumed: false for new data, copied from a source, or true whenever
     * contentUri is non-null after unparceling or setContentUri.
     */
    private boolean fileExists;
    public long createTime;
    public int fit;
    /**
     * File at the path component of contentUri, or null when contentUri is null; copying
     * constructors rebuild it rather than copy it.
     */
    private File contentFile;
    /**
     * Receives the file-check outcome; both checking methods deliver it on the main looper.
     */
    public interface Callback {
        void onFileChecked(boolean isExists, File contentFile);
    }


    /**
     * If the body image already carries a MediaInfo, its fields are copied. Otherwise a new WebP
     * image record is built from the entry's image URI, with size 0 and the current time as
     * createTime; coverUri, duration and fit keep their defaults.
     */
    public MediaInfo(DiaryBodyImage.Info info, DiaryEntry entry) {
        if (info.getMediaInfo() != null) {
            MediaInfo cloneMedia = info.getMediaInfo();
            this.localUri = cloneMedia.localUri;
            this.contentUri = cloneMedia.contentUri;
            this.coverUri = cloneMedia.coverUri;
            this.mimeType = cloneMedia.mimeType;
            this.size = cloneMedia.size;
            this.duration = cloneMedia.duration;
            this.createTime = cloneMedia.createTime;
            this.fit = cloneMedia.fit;
            this.isRecord = cloneMedia.isRecord;
            this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
            this.fileExists = cloneMedia.fileExists;
        } else {
            this.contentUri = info.getImageUri(entry) != null ? info.getImageUri(entry).toString() : null;
            this.mimeType = "image/webp";
            this.localUri = info.getUri();
            this.size = 0;
            this.createTime = System.currentTimeMillis();
            this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
            this.fileExists = false;
        }
    }

    /**
     * Every field except contentFile is copied; contentFile is derived again from contentUri.
     */
    public MediaInfo(MediaInfo mediaInfo) {
        this.localUri = mediaInfo.localUri;
        this.contentUri = mediaInfo.contentUri;
        this.coverUri = mediaInfo.coverUri;
        this.mimeType = mediaInfo.mimeType;
        this.size = mediaInfo.size;
        this.duration = mediaInfo.duration;
        this.createTime = mediaInfo.createTime;
        this.isRecord = mediaInfo.isRecord;
        this.fit = mediaInfo.fit;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
        this.fileExists = mediaInfo.fileExists;
    }

    /**
     * localUri stays null and createTime stays 0; fileExists is false until a file check runs.
     */
    public MediaInfo(MediaItem entryFragment) {
        this.contentUri = entryFragment.getUri().toString();
        this.mimeType = entryFragment.mimeType;
        this.size = entryFragment.sizeBytes;
        this.duration = entryFragment.duration;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
        this.fileExists = false;
    }

    public MediaInfo(String contentUri, String mimeType, long size, long duration, long createTime) {
        this.contentUri = contentUri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.createTime = createTime;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
        this.fileExists = false;
    }

    public MediaInfo(MediaUriItem item) {
        this.contentUri = item.getUri().toString();
        this.mimeType = item.name;
        this.size = item.durationMillis;
        this.duration = item.lengthBytes;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
        this.fileExists = false;
    }

    /**
     * Builds a record from a file alone, with no URIs or MIME type. Size and createTime come from
     * the file, or are 0 and the current time when file is null.
     */
    public MediaInfo(boolean isExists, File file){
        this.contentFile = file;
        this.fileExists = isExists;
        this.size = file != null ? file.length() : 0;
        this.createTime = file != null ? file.lastModified() : System.currentTimeMillis();
    }

    /**
     * Reads fields in the order writeToParcel writes them. contentFile and fileExists are not in
     * the Parcel, so contentFile is rebuilt from contentUri and fileExists becomes true whenever
     * contentUri is non-null, without a disk check.
     */
    public MediaInfo(Parcel in) {
        this.localUri = in.readString();
        this.contentUri = in.readString();
        this.coverUri = in.readString();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.createTime = in.readLong();
        this.fit = in.readInt();
        this.isRecord = in.readByte() != 0;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(contentUri).getPath());
        this.fileExists = contentUri != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a new field has to go at the same
        // position in both.
        dest.writeString(localUri);
        dest.writeString(contentUri);
        dest.writeString(coverUri);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(createTime);
        dest.writeInt(fit);
        // isRecord is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isRecord ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class MediaInfoCreator implements Creator<MediaInfo> {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    }

    public boolean isGif() {
        return MimeTypeUtils.isGifType(mimeType);
    }

    public boolean isImage() {
        return MimeTypeUtils.isImageType(mimeType);
    }

    public boolean isVideo() {
        return MimeTypeUtils.isVideoType(mimeType);
    }

    /**
     * A null, empty or whitespace-only localUri gives null, so callers can treat blank as absent.
     */
    public Uri getLocalUriToSave() {
        if (localUri != null && !localUri.trim().isEmpty()) {
            return Uri.parse(localUri);
        } else {
            return null;
        }
    }

    /**
     * With a non-blank contentUri, a non-blank localUri wins first. Failing that, a file URI from
     * contentFile is used if fileExists is set and the file exists and is readable; otherwise
     * contentUri itself. With a blank contentUri, the result is the parsed localUri or null. Any
     * exception is logged and yields null. Example: contentUri and localUri set, fileExists false,
     * so localUri is returned.
     */
    public Uri parseContentUri() {
        try {
            if (contentUri != null && !contentUri.trim().isEmpty()) {
                Uri baseUri = Uri.parse(contentUri);
                if (baseUri == null) {
                    Log.e("MediaInfo", "Failed to parse contentUri: " + contentUri);
                    return null;
                }

                if (localUri != null && !localUri.trim().isEmpty()) {
                    // localUri wins when the file is not known to exist, and also for a video with
                    // no cover even when the content file exists.
                    if (!this.fileExists || (this.isVideo() && coverUri == null)) {
                        Uri localOverride = Uri.parse(localUri);
                        if (localOverride != null) {
                            return localOverride;
                        }
                        Log.e("MediaInfo", "Failed to parse localUri: " + localUri);
                    }
                }

                // If fileExists is set but the file is missing or unreadable, this logs and falls
                // through to the raw contentUri.
                if (this.fileExists && this.contentFile != null) {
                    if (this.contentFile.exists() && this.contentFile.canRead() && this.contentFile.getAbsolutePath() != null) {
                        Uri fileUri = Uri.fromFile(this.contentFile);
                        if (fileUri != null) {
                            return fileUri;
                        } else {
                            Log.e("MediaInfo", "Failed to create Uri from contentFile: " + this.contentFile.getAbsolutePath());
                        }
                    } else {
                        Log.e("MediaInfo", "contentFile is invalid or inaccessible: " + this.contentFile);
                    }
                }

                return baseUri;
            } else {
                // Fallback to localUri if contentUri is missing or blank
                if (localUri != null && !localUri.trim().isEmpty()) {
                    Uri localUri = Uri.parse(this.localUri);
                    if (localUri != null) {
                        return localUri;
                    }
                    Log.e("MediaInfo", "Failed to parse localUri: " + this.localUri);
                }
                return null;
            }
        } catch (Exception e) {
            Log.e("MediaInfo", "Error in parseContentUri", e);
        }
        return null;
    }

    /**
     * Makes the same choice as parseContentUri but without disk checks or logging. A non-null
     * contentUri is returned unless localUri is set and either fileExists is false or this is a
     * video without a cover; then localUri is returned. A blank but non-null contentUri is still
     * parsed. Only a null contentUri with a blank localUri gives null. Example: an image with both
     * URIs set and fileExists true returns contentUri.
     */
    public Uri parseContentUri2() {
        Uri baseUri;
        if (contentUri != null) {
            baseUri = Uri.parse(contentUri);
            if (localUri == null || (fileExists && (!isVideo() || coverUri != null))) {
                return baseUri;
            }
        } else if (localUri == null || localUri.trim().length() <= 0) {
            return null;
        }
        baseUri = Uri.parse(localUri);
        return baseUri;
    }

    /**
     * Only videos expose a cover; any other type, or a null coverUri, gives null.
     */
    public Uri parseCoverUri() {
        if (isVideo() && coverUri != null) {
            return Uri.parse(coverUri);
        }
        return null;
    }

    public String getLocalUri() {
        return localUri;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public int getFit() {
        return fit;
    }

    /**
     * Does nothing when isRecord is false; setLocalUriAgain has no such gate.
     */
    public void setLocalUri(String localUri) {
        if (!isRecord) return;
        this.localUri = localUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Re-derives contentFile and marks fileExists true for any non-null URI without touching the
     * disk; a null URI clears both.
     */
    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
        this.contentFile = contentUri == null ? null : new File(Uri.parse(this.contentUri).getPath());
        this.fileExists = contentUri != null;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFit(int fit) {
        this.fit = fit;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Compares the URIs, MIME type, size, duration and createTime, as hashCode does. fit,
     * isRecord, fileExists and contentFile are ignored, so records differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MediaInfo.class != o.getClass()) return false;
        MediaInfo mediaInfo = (MediaInfo) o;
        return size == mediaInfo.size &&
                duration == mediaInfo.duration &&
                createTime == mediaInfo.createTime &&
                Objects.equals(localUri, mediaInfo.localUri) &&
                Objects.equals(contentUri, mediaInfo.contentUri) &&
                Objects.equals(coverUri, mediaInfo.coverUri) &&
                Objects.equals(mimeType, mediaInfo.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localUri, contentUri, coverUri, mimeType, size, duration,
                createTime);
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "localUri='" + localUri + '\'' +
                ", contentUri='" + contentUri + '\'' +
                ", coverUri='" + coverUri + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", createTime=" + createTime +
                ", fit=" + fit +
                '}';
    }

    /**
     * The file check runs on the calling thread; only the callback is posted to the main looper.
     * contentFile is always replaced by the file at contentUri's path. Size and createTime are
     * taken from that file only when it exists; otherwise they keep their earlier values.
     */
    public void updateFileInfoAsync(DiaryEntry diaryEntry, Callback callback) {
        File contentFile = new File(Uri.parse(this.contentUri).getPath());
        this.contentFile = contentFile;
        this.fileExists = contentFile.exists();
        if (fileExists) {
            this.size = contentFile.length();
            this.createTime = contentFile.lastModified();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onFileChecked(fileExists && fileExists, contentFile));
    }

    public boolean isFileExists() {
        return fileExists;
    }

    /**
     * When contentFile is null but contentUri is set, a File is derived from contentUri on each
     * call without being stored.
     */
    public File getContentFile() {
        return contentFile == null && contentUri != null ? new File(Uri.parse(contentUri).getPath()) : contentFile;
    }

    /**
     * Checks the disk on a new thread and applies the result on the main looper, so fields change
     * only after this method returns. If fileExists is already true, no check is made and the
     * current file is reported as existing.
     */
    public void checkMediaFileExistsAsync(Callback callback) {
        new Thread(() -> {
            File mediaFile = getContentFile();
            if (localUri != null && localUri.contains("10122")){
                Log.e("MEDIADBG", "parseContentUri: " + localUri + ", contentFile path:" + contentFile.getPath() + ", exist: " + contentFile.exists() + " | VS: " + fileExists + ", leng: " + contentFile.length());
            }
            boolean exists = fileExists;
            // Falls back to the file at localUri's path when the content file is missing, and also
            // for a video without a cover even if the content file exists.
            if (!exists) {
                exists = mediaFile != null && mediaFile.exists();
                if (localUri != null && (!exists || (isVideo() && coverUri == null))) {
                    mediaFile = new File(Uri.parse(localUri).getPath());
                    exists = mediaFile.exists();
                }
            }

            // Length and modification time are read off the main thread, while the file is at
            // hand.
            long newSize = exists ? mediaFile.length() : 0;
            long newCreateTime = exists ? mediaFile.lastModified() : 0;

            File finalMediaFile = mediaFile;
            boolean finalExists = exists;
            new Handler(Looper.getMainLooper()).post(() -> {
                // fileExists is always overwritten, but contentFile, size and createTime change
                // only on a hit. On a miss the callback gets the last file tried, which is null
                // when neither URI yields a file.
                fileExists = finalExists;
                if (finalExists) {
                    contentFile = finalMediaFile;
                    size = newSize;
                    createTime = newCreateTime;
                }
                callback.onFileChecked(finalExists, finalMediaFile);
            });
        }).start();
    }

    /**
     * Sets localUri only when it is null or blank and the argument is non-empty. An existing value
     * is never replaced, and isRecord is not consulted.
     */
    public void setLocalUriAgain(String localUri) {
        if (localUri == null || localUri.isEmpty()) {
            return;
        }

        if (this.localUri == null || (this.localUri != null && this.localUri.trim().isEmpty())) {
            this.localUri = localUri;
        }
    }
}
