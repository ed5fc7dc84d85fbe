/*
 * Audio block of a diary entry. It holds the recording's MediaInfo, a stored file name, a source
 * uri string and a playback progress, and it can be copied, parcelled and resolved to a file on
 * disk. Files live in the "audios" folder under the entry's diary sub-directory. getImageFile
 * looks there by audioName first and otherwise by a name derived from uri, and getImageUri turns
 * the result into a file uri or falls back to the raw uri string.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.util.Base64Utils;

import java.io.File;

import app.util.UiUtils;

public class DiaryBodyAudio extends DiaryBody implements Parcelable {
    public String type = "audio";
    public long progress;
    public MediaInfo mediaInfo;
    public String audioName;
    public String uri;


    public DiaryBodyAudio() {
    }

    /**
     * Builds a new MediaInfo from rhs's, so the copy and rhs do not share that object; the other
     * fields are strings or primitives and are assigned directly.
     */
    public DiaryBodyAudio(DiaryBodyAudio rhs) {
        type = rhs.type;
        progress = rhs.progress;
        mediaInfo = rhs.mediaInfo != null ? new MediaInfo(rhs.mediaInfo) : null;
        audioName = rhs.audioName;
        uri = rhs.uri;

    }

    public DiaryBodyAudio(MediaInfo mediaInfo) {
        this.mediaInfo = new MediaInfo(mediaInfo);
    }

    /**
     * Resolves to the "audios" child of the entry's diary sub-directory; this call does not create
     * it, but getImageFile and getLocalFileByUri call mkdirs before use.
     */
    public static File getAudioDir(String bookName, String folderName) {
        return new File(MoodEntry.getDiarySubDir(bookName, folderName), "audios");
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, progress, mediaInfo, audioName, uri;
     * changing one side alone misaligns every later field.
     */
    public DiaryBodyAudio(Parcel in) {
        type = in.readString();
        progress = in.readLong();
        mediaInfo = in.readParcelable(MediaInfo.class.getClassLoader());
        audioName = in.readString();
        uri = in.readString();
    }

    public static final Creator<DiaryBodyAudio> CREATOR = new AudioCreator();

    public static class AudioCreator implements Creator<DiaryBodyAudio> {
        @Override
        public DiaryBodyAudio createFromParcel(Parcel in) {
            return new DiaryBodyAudio(in);
        }

        @Override
        public DiaryBodyAudio[] newArray(int size) {
            return new DiaryBodyAudio[size];
        }
    }

    /**
     * With a null MediaInfo it returns at once and the callback never fires. On first load the
     * update starts from the calling thread, otherwise from a new thread. In both cases
     * onFilesLoaded is posted to the main looper right after the update call returns, not from the
     * update's own callback.
     */
    public void loadFilesAsync(DiaryEntry diaryEntry, DiaryBodyImage.Callback callback, boolean isFirstLoad) {
        if (mediaInfo == null) return;

        if (isFirstLoad) {

            if (mediaInfo != null) {
                mediaInfo.updateFileInfoAsync(diaryEntry, (isChanged, file) -> {

                });
            }
            new Handler(Looper.getMainLooper()).post(callback::onFilesLoaded);

            return;
        }
        new Thread(() -> {
            if (mediaInfo != null) {
                mediaInfo.updateFileInfoAsync(diaryEntry, (isChanged, file) -> {

                });
            }
            new Handler(Looper.getMainLooper()).post(callback::onFilesLoaded);
        }).start();
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "DiaryBodyAudio{" +
                "type='" + type + '\'' +
                ", progress=" + progress +
                ", mediaInfo=" + mediaInfo +
                ", audioName='" + audioName + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeLong(progress);
        dest.writeParcelable(mediaInfo, flags);
        dest.writeString(audioName);
        dest.writeString(uri);
    }

    /**
     * Gives null both when uri is null and when Uri.parse throws, so callers need only a null
     * check.
     */
    public Uri parseUri() {
        try {
            return uri != null ? Uri.parse(uri) : null;
        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * A non-blank audioName wins, and the audio directory is created as a side effect. In that
     * case, and in the uri-derived fallback, a file is returned only if it already exists; null
     * means there is no local copy.
     */
    public File getImageFile(DiaryEntry diaryEntry) {
        if (!UiUtils.isNullOrBlank(audioName)) {
            File dir = getAudioDir(diaryEntry.getBookName(), diaryEntry.getFolder());
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, audioName);
            return file.exists() ? file : null;
        } else {
            File file = getLocalFileByUri(diaryEntry);
            if (file != null && file.exists()) {
                return file;
            } else {
                return null;
            }
        }
    }

    public Uri getImageUri(DiaryEntry diaryEntry) {
        File file = getImageFile(diaryEntry);
        if (file != null) {
            return Uri.fromFile(file);
        }
        return parseUri();
    }



    /**
     * Returns null when uri is null. Otherwise it returns a path in the audio directory, creating
     * the directory if missing, whether or not the file exists.
     */
    public File getLocalFileByUri(DiaryEntry diaryEntry) {
        // Local copy is named after the Base64 of the source uri
        String fileName = uri != null ? Base64Utils.encode(uri.toString().getBytes()) + ".webp" : "";
        if (UiUtils.isNullOrBlank(fileName)) {
            return null;
        }
        File dir = getAudioDir(diaryEntry.getBookName(), diaryEntry.getFolder());
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        return file;
    }
}
