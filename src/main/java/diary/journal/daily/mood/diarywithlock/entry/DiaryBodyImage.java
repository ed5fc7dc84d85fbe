/*
 * Image and video block of a diary entry: a list of Info items, each either backed by a MediaInfo
 * or by a local file name and/or a source uri string. An Info resolves its file under the entry's
 * "pics" folder, or "videos" when its MediaInfo is a video, by imageName or by a Base64 name
 * derived from uri, and caches that path and whether the file exists. showInImageView and
 * checkFileExistsAsync do their existence checks off the calling thread and report back on the
 * main looper. The copy constructor keeps only items whose MediaInfo passes its checks.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.Base64Utils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.MDImageViewSquare;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import app.util.BitmapManager;
import app.util.UiUtils;
import app.util.ViewUtils;

public class DiaryBodyImage extends DiaryBody implements Parcelable {

    public String type = "image";
    public ArrayList<Info> imageList = new ArrayList<>();

    public DiaryBodyImage() {
    }

    public ArrayList<Info> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<Info> imageList) {
        this.imageList = imageList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Entries with MediaInfo contribute only their content uri. Others contribute their parsed
     * uri, or else the file uri of an existing local file.
     */
    public ArrayList<Uri> getUriList(DiaryEntry diaryEntry) {
        ArrayList<Uri> uriList = new ArrayList<>();
        if (imageList != null && !imageList.isEmpty()) {
            for (Info info : imageList) {

                MediaInfo mediaInfo = info.getMediaInfo();

                // Items with MediaInfo never fall back to a local file or to the uri field, even
                // when parseContentUri returns null.
                if (mediaInfo != null) {
                    Uri mediaContentUri = mediaInfo.parseContentUri();
                    if (mediaContentUri != null) {
                        uriList.add(mediaContentUri);
                    }

                } else {
                    Uri uri = info.parseUri();
                    if (uri != null) {
                        uriList.add(uri);
                        // A parsed uri finishes this item, so its local file is not added as well.
                        continue;
                    }

                    String imageName = info.imageName;
                    if (imageName != null && !imageName.isEmpty()) {
                        // The file is checked here so its uri is in the list before it is returned.
                        File imageFile = info.getImageFile(diaryEntry);
                        if (imageFile != null && imageFile.exists()) {
                            Uri imageUri = Uri.fromFile(imageFile);
                            Log.e("ALEXALEX", "getUriList: " + imageUri);
                            // Only file uris are de-duplicated; content uris and parsed uris are
                            // added even if already present.
                            if (!uriList.contains(imageUri)) {
                                uriList.add(imageUri);
                            }
                        }
                    }
                }

            }

        }

        return uriList;
    }


    @Override
    public String toString() {
        return "DiaryBodyImage{" +
                "type='" + type + '\'' +
                ", imageList=" + imageList +
                '}';
    }

    public static class Info implements Parcelable {

        public String imageName;

        private int width;
        public int height;
        public int paddingStart;
        public float angle;
        private boolean isZoom;
        public String uri;
        public MediaInfo mediaInfo;
        /**
         * Last path computed by getImageFile; reset to null by the copy and Parcel constructors.
         */
        private File imageFile = null;
        /**
         * Once true, checkFileExistsAsync stops recomputing it. Copied and unparcelled items take
         * it from MediaInfo.isFileExists, or false when there is no MediaInfo.
         */
        private boolean fileExists = false;

        /**
         * Takes the layout and source fields from rvh but rebuilds mediaInfo, leaves imageFile
         * unresolved, and derives fileExists from the new MediaInfo instead of copying rvh's flag.
         */
        public Info(Info rvh) {
            imageName = rvh.imageName;
            width = rvh.width;
            height = rvh.height;
            paddingStart = rvh.paddingStart;
            angle = rvh.angle;
            uri = rvh.uri;

            mediaInfo = rvh.mediaInfo != null ? new MediaInfo(rvh.mediaInfo) : null;
            imageFile = null;
            fileExists = mediaInfo != null ? mediaInfo.isFileExists() : false;
            isZoom = rvh.isZoom;
        }

        public Info() {

        }

        /**
         * Must mirror writeToParcel: imageName, width, height, paddingStart, angle, uri,
         * mediaInfo, then isZoom as one byte where any non-zero value reads as true.
         */
        public Info(Parcel in) {
            imageName = in.readString();
            width = in.readInt();
            height = in.readInt();
            paddingStart = in.readInt();
            angle = in.readFloat();
            uri = in.readString();
            mediaInfo = in.readParcelable(MediaInfo.class.getClassLoader());
            imageFile = null;
            fileExists = mediaInfo != null ? mediaInfo.isFileExists() : false;
            isZoom = in.readByte() != 0;
        }

        public static final Creator<Info> CREATOR = new InfoCreator();


        public float getAngle() {
            return angle;
        }


        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public int getPaddingStart() {
            return paddingStart;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getImageName() {
            return imageName;
        }


        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        public void setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        public void setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {

            this.height = height;
        }


        /**
         * Receives the existence flag and the resolved file, which may be null, on the main
         * thread.
         */
        interface Callback {
            void onFileLoaded(boolean isExist, File file);
        }

        /**
         * Resolves the file on a new thread and posts the callback to the main looper with the
         * current fileExists flag. The flag only moves from false to true here.
         */
        public void checkFileExistsAsync(DiaryEntry diaryEntry, Callback callback) {
            new Thread(() -> {
                File file = getImageFile(diaryEntry);
                if (!this.fileExists) {
                    this.fileExists = file != null && file.exists();
                    if (this.fileExists && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onFileLoaded(fileExists, file));
            }).start();

        }

        /**
         * Name choice: Base64 of uri plus ".webp" when uri is set, else imageName if it contains
         * ".webp", else null is returned. For example, with uri null and imageName "a.jpg" there
         * is no local file. Unlike getImageFile, this does not create the directory.
         */
        public File getLocalFileByUri(DiaryEntry diaryEntry) {
            String fileName = "";
            if (uri != null) {
                fileName = Base64Utils.encode(uri.toString().getBytes()) + ".webp";
            }
            else {
                if (imageName != null && imageName.contains(".webp")) {
                    fileName = imageName;

                }
                else {
                    fileName = "";
                }
            }

            if (UiUtils.isNullOrBlank(fileName)) {
                return null;
            }
            File dir = (mediaInfo != null && mediaInfo.isVideo()) ? getVideosDir(diaryEntry.getBookName(), diaryEntry.getFolder()) : getPicsDir(diaryEntry.getBookName(), diaryEntry.getFolder());
            File file = new File(dir, fileName);
            return file;
        }

        /**
         * A non-blank imageName gives a path in the pics or videos directory, creating that
         * directory, without checking that the file exists; otherwise the uri-derived path is
         * used. Either result is cached in imageFile.
         */
        public File getImageFile(DiaryEntry diaryEntry) {
            if (!UiUtils.isNullOrBlank(imageName)) {
                File dir = (mediaInfo != null && mediaInfo.isVideo()) ? getVideosDir(diaryEntry.getBookName(), diaryEntry.getFolder()) : getPicsDir(diaryEntry.getBookName(), diaryEntry.getFolder());
                if (!dir.exists()) dir.mkdirs();
                imageFile = new File(dir, imageName);
                return imageFile;

            } else {
                imageFile = getLocalFileByUri(diaryEntry);
                return imageFile;
            }
        }

        /**
         * getImageFile does not test existence, so a file uri comes back whenever a path can be
         * formed; the parsed uri is used only when no path can be built.
         */
        public Uri getImageUri(DiaryEntry diaryEntry) {
            File file = getImageFile(diaryEntry);

            if (file != null) {
                return Uri.fromFile(file);
            }
            return parseUri();
        }


        public Uri parseUri() {
            try {
                return uri != null ? Uri.parse(uri) : null;
            } catch (Exception ignored) {
            }
            return null;
        }


        @Override
        public String toString() {
            return "Info{" +
                    "imageName='" + imageName + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", paddingStart=" + paddingStart +
                    ", angle=" + angle +
                    ", isZoom=" + isZoom +
                    ", uri='" + uri + '\'' +
                    ", mediaInfo=" + mediaInfo +
                    '}';
        }

        public void setZoom(boolean isZoom) {
            this.isZoom = isZoom;
        }

        public boolean isZoom() {
            return isZoom;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageName);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(paddingStart);
            dest.writeFloat(angle);
            dest.writeString(uri);
            dest.writeParcelable(mediaInfo, flags);
            dest.writeByte((byte) (isZoom ? 1 : 0));
        }

        public void showInImageView(DiaryEntry diaryEntry, MDImageViewSquare imageView) {
            showInImageView(diaryEntry, imageView, 0);
        }


        /**
         * originWidth is in dp, and 0 or less selects the 56 dp default; for example, 80 loads a
         * bitmap overridden to dpToPxInt(80) on both sides. The view stays GONE until the check
         * reports the file exists and the tag still holds this entry's folder.
         */
        public void showInImageView(DiaryEntry diaryEntry, MDImageViewSquare imageView, int originWidth) {

            MediaInfo mediaInfo = this.mediaInfo;
            imageView.setVisibility(View.GONE);
            String folder = diaryEntry.getFolder();
            // Tag the view with the entry folder so late results for a recycled view are skipped
            imageView.setTag(R.id.sw, folder);

            if (mediaInfo != null) {
                imageView.setIsVideo(mediaInfo.isVideo());
                mediaInfo.checkMediaFileExistsAsync((isExist, mediaFile) -> {
                    String folder1 = (String) imageView.getTag(R.id.sw);

                    if (isExist && folder.equals(folder1)) {
                        imageView.setVisibility(View.VISIBLE);
                        int sizeDimension = 56;
                        if (originWidth > 0) {
                            sizeDimension = originWidth;
                        }
                        int px = ViewUtils.dpToPxInt(sizeDimension);
                        RequestOptions options = new RequestOptions().override(px, px);
                        Glide.with(MvpMDApp.getInstance())
                                .asBitmap()
                                .apply(options)
                                .load(mediaFile)
                                .placeholder(R.color.light_gray)
                                .into(imageView);
                    }
                });
            } else {
                imageView.setIsVideo(false);
                checkFileExistsAsync(diaryEntry, (isExist, imageFile) -> {
                    String folder1 = (String) imageView.getTag(R.id.sw);

                    if (isExist && folder.equals(folder1)) {
                        imageView.setVisibility(View.VISIBLE);

                        // Local items are drawn through BitmapManager rather than Glide, which is
                        // given the name, the resolved file and the parsed uri together.
                        BitmapManager.getInstance().displayImage(MvpMDApp.getInstance(), imageName, imageFile, parseUri(), null, imageView, null);

                    }
                });
            }
        }

        public static class InfoCreator implements Creator<Info> {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        }
    }

    /**
     * Fired once by loadFilesAsync on the main looper; DiaryBodyAudio uses it too.
     */
    public interface Callback {
        void onFilesLoaded();
    }

    /**
     * Reads type and then the typed Info list, the same order writeToParcel writes them.
     */
    public DiaryBodyImage(Parcel in) {
        type = in.readString();
        imageList = in.createTypedArrayList(Info.CREATOR);
    }

    public static final Creator<DiaryBodyImage> CREATOR = new ImageCreator();


    public static class ImageCreator implements Creator<DiaryBodyImage> {
        @Override
        public DiaryBodyImage createFromParcel(Parcel in) {
            return new DiaryBodyImage(in);
        }

        @Override
        public DiaryBodyImage[] newArray(int size) {
            return new DiaryBodyImage[size];
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeTypedList(imageList);
    }


    /**
     * Không ghi chưng hình ảnh bị tìm ko ra
     */
    public DiaryBodyImage(DiaryBodyImage rhs) {
        type = rhs.type;
        imageList.clear();
        // Items without a MediaInfo are never copied, whatever their imageName or uri. Kept items
        // go through Info's copy constructor, so their imageFile starts unresolved.
        if (rhs.imageList != null) {
            for (Info info : rhs.imageList) {
                MediaInfo mediaInfo = info.mediaInfo;
                if (mediaInfo != null) {

                    boolean isValid = false;

                    boolean isMediaFileExists = mediaInfo.isFileExists();
                    if (isMediaFileExists) {
                        isValid = true;
                    }
                    else {
                        if (mediaInfo.localUri != null) {
                            isValid = !mediaInfo.isFileExists();
                        }
                    }
                    //Chi ghi khi media file ton tai hoac (media ko ton tai va co local uri)

                    if (isValid) {
                        imageList.add(new Info(info));
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Path of the "pics" child of the entry's diary sub-directory; it is created lazily by
     * getImageFile, not here.
     */
    public static File getPicsDir(String bookName, String folderName) {
        return new File(MoodEntry.getDiarySubDir(bookName, folderName), "pics");
    }

    public static File getVideosDir(String bookName, String folderName) {
        return new File(MoodEntry.getDiarySubDir(bookName, folderName), "videos");
    }

    /**
     * On first load every item's check is started from the calling thread; later loads run the
     * same loop on a new thread. onFilesLoaded is posted once the loop has started all checks,
     * without waiting for their results, because the per-item callbacks do nothing.
     * checkFileExistsAsync itself starts one more thread per item.
     */
    public void loadFilesAsync(DiaryEntry diaryEntry, Callback callback, boolean isFirstLoad) {
        if (isFirstLoad) {
            for (Info info : imageList) {
                if (info.mediaInfo != null) {
                    info.mediaInfo.updateFileInfoAsync(diaryEntry, (isChanged, file) -> {

                    });
                } else {
                    info.checkFileExistsAsync(diaryEntry, (isExist, file) -> {
                    });
                }
            }

            new Handler(Looper.getMainLooper()).post(callback::onFilesLoaded);
            return;
        }
        new Thread(() -> {
            for (Info info : imageList) {
                if (info.mediaInfo != null) {
                    info.mediaInfo.updateFileInfoAsync(diaryEntry, (isChanged, file) -> {

                    });
                } else {
                    info.checkFileExistsAsync(diaryEntry, (isExist, file) -> {
                    });
                }
            }

            new Handler(Looper.getMainLooper()).post(callback::onFilesLoaded);
        }).start();
    }
}
