/*
 * Holds one diary entry: a title, an ordered list of text, image and audio body blocks, tags,
 * stickers, background and font data, timestamps and flags. The entry moves between Android
 * components as a Parcelable, and copyEntry gives a deep copy. Text helpers pick body blocks by
 * type to build plain text for search, export and sharing. getAllTextWithoutRowHtml builds a
 * length-limited HTML preview and caches it in html; getSpanStringContent then parses that preview
 * into the cached content span. The check-backup methods both read and prune diaryBodyList, so the
 * entry itself has changed once they return.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.editor.HtmlTextLoader;
import app.error.TextFactory;
import app.util.AppPrefs;
import app.util.FileExistenceCache;
import app.util.UiUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public class DiaryEntry implements Parcelable {
    /**
     * Boxed and may be null; writeToParcel uses writeValue, so a null id survives the parcel round
     * trip.
     */
    public Long id;

    /**
     * Transient and never parceled; copyEntry is the only path shown that carries it to another
     * instance.
     */
    public transient boolean isHasContent;
    public long createTime;
    public long diaryTime;
    public long updateTime;


    public long version;
    public boolean draft;
    public boolean deleted;
    /**
     * Cache for the preview HTML. Once it is non-null, getAllTextWithoutRowHtml returns it
     * unchanged. It is shared by copyEntry and written to the parcel, and nothing in this class
     * sets it back to null.
     */
    private transient String html;
    public String size;
    public String folder;
    public String backgroundId;
    public String bookName;
    public boolean autoSave;//是否需要自动自动保存
    public transient boolean isAutoCheckContentAndSave;
    public DiaryTitle diaryTitle;
    public List<DiaryBody> diaryBodyList;
    public List<DiaryTagInfo> tagList;
    public List<DiaryStickerInfo> stickerList;
    public BackgroundEntryNew backgroundEntry;
    public FontHEntry fontHEntry;

    /**
     * html显示最大字数
     */
    private final transient int MAX_CHARACTER_SHOW = 200;
    /**
     * Span parsed from the preview HTML. getSpanStringContent fills it once;
     * getSpanStringContentReset parses it again each time. copyEntry passes on the same object,
     * not a copy.
     */
    private transient SpannableStringBuilder content;
    /**
     * Span parsed from the title HTML. Unlike content, it is neither parceled nor copied by
     * copyEntry, so a copy parses its title again on first use.
     */
    private transient SpannableStringBuilder title;

    /**
     * Stores every argument by reference; the lists and nested objects are not copied. The
     * pictureList argument becomes diaryBodyList and isRemoved becomes deleted.
     */
    public DiaryEntry(Long id, String folder, DiaryTitle diaryTitle, List<DiaryBody> pictureList, List<DiaryTagInfo> tagList, List<DiaryStickerInfo> stickerList, BackgroundEntryNew backgroundEntry, FontHEntry fontHEntry, long createTime, long updateTime, long diaryTime, String size, String bookName, boolean draft, long version, boolean isRemoved, boolean isAutoSave, String backgroundId) {
        this.id = id;
        this.folder = folder;
        this.diaryTitle = diaryTitle;
        this.diaryBodyList = pictureList;
        this.tagList = tagList;
        this.stickerList = stickerList;
        this.backgroundEntry = backgroundEntry;
        this.fontHEntry = fontHEntry;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.diaryTime = diaryTime;
        this.size = size;
        this.bookName = bookName;
        this.draft = draft;
        this.version = version;
        this.deleted = isRemoved;
        this.autoSave = isAutoSave;
        this.backgroundId = backgroundId;

    }

    /**
     * Delegates to copyEntry, so the new entry owns its own copies of the title, body blocks,
     * tags, stickers, background and font objects.
     */
    public DiaryEntry(DiaryEntry entry) {
        this.copyEntry(entry);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A field added to one method
     * has to be added at the same position in the other, or every later value is read from the
     * wrong place. Each boolean comes back as a byte, where any nonzero value means true.
     */
    public DiaryEntry(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        folder = in.readString();
        diaryTitle = in.readParcelable(DiaryTitle.class.getClassLoader());
        // readList fills an existing list, so the empty list has to be created before the call.
        diaryBodyList = new ArrayList<>();
        in.readList(diaryBodyList, DiaryBody.class.getClassLoader());
        tagList = in.createTypedArrayList(DiaryTagInfo.CREATOR);
        stickerList = in.createTypedArrayList(DiaryStickerInfo.CREATOR);
        backgroundEntry = in.readParcelable(BackgroundEntry.class.getClassLoader());
        fontHEntry = in.readParcelable(FontHEntry.class.getClassLoader());
        createTime = in.readLong();
        updateTime = in.readLong();
        diaryTime = in.readLong();
        size = in.readString();
        bookName = in.readString();
        draft = in.readByte() != 0;
        version = in.readLong();
        deleted = in.readByte() != 0;
        autoSave = in.readByte() != 0;
        backgroundId = in.readString();
        html = in.readString();
    }

    public DiaryEntry() {
    }

    /**
     * Android finds this static field by name to rebuild entries from a Parcel.
     */
    public static final Creator<DiaryEntry> CREATOR = new DiaryEntryCreator();

    public static Creator<DiaryEntry> getCREATOR() {
        return CREATOR;
    }

    /**
     * String.matches needs the whole string to match. The trailing + needs at least one symbol, so
     * the empty string gives false.
     */
    private static boolean isEmoji(String string) {
        String p = "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|" +
                "[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)+";
        return string.matches(p);
    }

    @Override
    public String toString() {
        // Prints html and content but not the title span.
        return "DiaryEntry{" +
                "autoSave=" + autoSave +
                ", backgroundEntry=" + backgroundEntry +
                ", backgroundId='" + backgroundId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", createTime=" + createTime +
                ", deleted=" + deleted +
                ", diaryBodyList=" + diaryBodyList +
                ", diaryTime=" + diaryTime +
                ", diaryTitle=" + diaryTitle +
                ", draft=" + draft +
                ", folder='" + folder + '\'' +
                ", fontHEntry=" + fontHEntry +
                ", id=" + id +
                ", size='" + size + '\'' +
                ", stickerList=" + stickerList +
                ", tagList=" + tagList +
                ", updateTime=" + updateTime +
                ", version=" + version +
                ", MAX_CHARACTER_SHOW=" + MAX_CHARACTER_SHOW +
                ", html='" + html + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Deep-copies the title, each body block, tags, stickers, background and font through their
     * copy constructors, and copies plain fields by value. html and content are shared with param.
     * A source list that is null leaves this entry's list as it was instead of setting it to null.
     * Returns this so it can be chained.
     */
    public DiaryEntry copyEntry(DiaryEntry param) {
        this.id = param.id;
        this.diaryTitle = param.diaryTitle == null ? null : new DiaryTitle(param.diaryTitle);
        if (param.diaryBodyList != null) {
            this.diaryBodyList = new ArrayList<>();
            for (DiaryBody diaryBody : param.diaryBodyList) {
                // Each block is copied with its own subtype constructor, and a block of any other
                // subtype is left out of the copy.
                DiaryBody copyDiaryBody = null;
                if (diaryBody instanceof DiaryBodyImage) {
                    copyDiaryBody = new DiaryBodyImage((DiaryBodyImage) diaryBody);
                    this.diaryBodyList.add(copyDiaryBody);
                } else if (diaryBody instanceof DiaryBodyText) {
                    copyDiaryBody = new DiaryBodyText((DiaryBodyText) diaryBody);
                    this.diaryBodyList.add(copyDiaryBody);
                } else if (diaryBody instanceof DiaryBodyAudio) {
                    copyDiaryBody = new DiaryBodyAudio((DiaryBodyAudio) diaryBody);
                    this.diaryBodyList.add(copyDiaryBody);
                }
            }
        }
        if (param.tagList != null) {
            this.tagList = new ArrayList<>();
            for (DiaryTagInfo diaryTagInfo : param.tagList) {
                this.tagList.add(new DiaryTagInfo(diaryTagInfo));
            }
        }
        if (param.stickerList != null) {
            this.stickerList = new ArrayList<>();
            for (DiaryStickerInfo diaryStickerInfo : param.stickerList) {
                this.stickerList.add(new DiaryStickerInfo(diaryStickerInfo));
            }
        }
        this.backgroundEntry = param.backgroundEntry == null ? null : new BackgroundEntryNew(param.backgroundEntry);
        this.fontHEntry = param.fontHEntry == null ? null : new FontHEntry(param.fontHEntry);
        this.id = param.id;
        this.createTime = param.createTime;
        this.updateTime = param.updateTime;
        this.diaryTime = param.diaryTime;
        this.size = param.size;
        this.folder = param.folder;
        this.bookName = param.bookName;
        this.draft = param.draft;
        this.version = param.version;
        this.deleted = param.deleted;
        this.autoSave = param.autoSave;
        this.backgroundId = param.backgroundId;
        // The cached preview string and span are passed on as they are, so both entries hold the
        // same SpannableStringBuilder instance.
        this.html = param.html;
        this.content = param.content;
        this.isHasContent = param.isHasContent;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two entries are equal only when both folder and bookName are non-null and match; id and
     * content are ignored. Entries with a null folder are never equal unless they are the same
     * instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DiaryEntry)) {
            return false;
        }
        boolean isEqualFolder = this.folder != null && this.folder.equals(((DiaryEntry) obj).folder);
        boolean isEqualBook = this.bookName != null && this.bookName.equals(((DiaryEntry) obj).bookName);
        return isEqualFolder && isEqualBook;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so entries that are equal always hash the same.
        return Objects.hash(folder, bookName);
    }

    /**
     * Looks the background up by backgroundId in the shared manager instead of returning the
     * backgroundEntry field, so the two can differ.
     */
    public BackgroundEntryNew findBackgroundEntry() {
        return ResourceBgMDManager.getInstance().getEntryById(backgroundId);
    }

    /**
     * Needs diaryBodyList to be non-null; unlike getAllTextBody there is no empty-list guard.
     * Blocks come back in list order.
     */
    public List<DiaryBodyImage> getAllImageBody() {
        List<DiaryBodyImage> result = new ArrayList<>();
        for (DiaryBody diaryBody : diaryBodyList) {
            if (diaryBody instanceof DiaryBodyImage) {
                result.add((DiaryBodyImage) diaryBody);
            }
        }
        return result;
    }

    /**
     * Returns the image blocks, and as a side effect removes from diaryBodyList every audio block
     * whose media is missing. A block is missing when it has no MediaInfo, no content Uri, or no
     * file at the Uri path. Audio blocks whose file exists stay in the list but are not returned.
     * The explicit Iterator allows removal while looping.
     */
    public List<DiaryBodyImage> getAllImageBodyCheckBackup() {
        List<DiaryBodyImage> result = new ArrayList<>();
        Iterator<DiaryBody> iterator = diaryBodyList.iterator();
        while (iterator.hasNext()) {
            DiaryBody diaryBody = iterator.next();
            if (diaryBody instanceof DiaryBodyImage) {
                result.add((DiaryBodyImage) diaryBody);
            } else if (diaryBody instanceof DiaryBodyAudio) {
                MediaInfo mediaInfo = ((DiaryBodyAudio) diaryBody).getMediaInfo();
                if (mediaInfo != null) {
                    Uri uri = mediaInfo.parseContentUri();
                    if (uri != null) {
                        // Example: a Uri whose path points to an existing file reaches continue,
                        // and the block is kept; any other case falls through to
                        // iterator.remove().
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            continue;
                        }
                    }
                }
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Runs the audio pruning first, then removes from each image block's list, in place, every
     * Info without MediaInfo or without a content Uri. Image blocks left empty are dropped from
     * diaryBodyList. Example: a block of 3 Infos with 1 bad one adds 2 to the result and stays; a
     * block whose only Info is bad is removed.
     */
    public List<DiaryBodyImage.Info> getAllImageCheckBackup() {
        List<DiaryBodyImage> bodyList = getAllImageBodyCheckBackup();
        List<DiaryBodyImage.Info> result = new ArrayList<>();
        for (DiaryBodyImage bodyImage : bodyList) {
            List<DiaryBodyImage.Info> list = bodyImage.getImageList();
            if (list != null) {
                Iterator<DiaryBodyImage.Info> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DiaryBodyImage.Info info = iterator.next();
                    MediaInfo mediaInfo = info.getMediaInfo();
                    if (mediaInfo == null || mediaInfo.parseContentUri() == null) {
                        iterator.remove();
                    }
                }
            }

            if (list == null || list.size() == 0) {
                // The loop runs over bodyList, a separate list, so removing from diaryBodyList
                // here does not disturb the iteration.
                diaryBodyList.remove(bodyImage);
            } else {
                result.addAll(list);
            }
        }
        return result;

    }

    /**
     * Expects diaryBodyList and each image block's image list to be non-null; unlike
     * getAllImageCheckBackup, there is no filtering.
     */
    public List<DiaryBodyImage.Info> getAllImageInfo() {
        List<DiaryBodyImage> bodyList = getAllImageBody();
        List<DiaryBodyImage.Info> result = new ArrayList<>();
        for (DiaryBodyImage bodyImage : bodyList) {
            result.addAll(bodyImage.getImageList());
        }
        return result;
    }


    /**
     * Returns an empty list when diaryBodyList is null. Passes this entry to getUriList, which
     * builds each block's Uris.
     */
    public ArrayList<Uri> getAllImageUri() {
        ArrayList<Uri> urls = new ArrayList<>();
        if (diaryBodyList != null) {
            for (DiaryBody diaryBody : diaryBodyList) {
                if (diaryBody instanceof DiaryBodyImage) {
                    urls.addAll(((DiaryBodyImage) diaryBody).getUriList(this));
                }
            }
        }
        return urls;
    }

    /**
     * The result mixes image Info objects and audio MediaInfo objects in body order. An audio
     * block's MediaInfo is added even when it is null.
     */
    public List<Object> getAllMediaInfo() {
        List<Object> result = new ArrayList<>();
        for (DiaryBody diaryBody : diaryBodyList) {
            if (diaryBody instanceof DiaryBodyImage) {
                result.addAll(((DiaryBodyImage) diaryBody).getImageList());
            } else if (diaryBody instanceof DiaryBodyAudio) {
                result.add(((DiaryBodyAudio) diaryBody).getMediaInfo());
            }
        }
        return result;
    }


    /**
     * Each tag is followed by one space, so a non-empty result ends in a space and no tags give
     * "". tagList must be non-null.
     */
    public String getAllTagString() {
        StringBuilder tags = new StringBuilder();
        for (DiaryTagInfo tag : tagList) {
            tags.append(tag.getTag()).append(" ");
        }
        return tags.toString();
    }

    public String getAllText(boolean isIncludeTitle) {
        return getAllText(isIncludeTitle, true);
    }

    /**
     * Example: title "T" and bodies "a", "b" give "T\na\nb" with isMultiNewLine, and "Tab" without
     * it; no newline follows the last body. Including the title needs diaryTitle and its title
     * text to be non-null.
     */
    public String getAllText(boolean isIncludeTitle, boolean isMultiNewLine) {
        StringBuilder result = new StringBuilder();
        if (isIncludeTitle) {
            result.append(getDiaryTitle().getTitleText().getContent());
            if (isMultiNewLine)
                result.append("\n");
        }
        List<DiaryBodyText> textList = getAllTextBody();
        for (int i = 0; i < textList.size(); i++) {
            result.append(textList.get(i).getContent());
            if (isMultiNewLine && i != textList.size() - 1)
                result.append("\n");
        }
        return result.toString();
    }

    public List<DiaryBodyText> getAllTextBody() {
        List<DiaryBodyText> result = new ArrayList<>();
        if (diaryBodyList == null)
            return result;
        for (DiaryBody diaryBody : diaryBodyList) {
            if (diaryBody instanceof DiaryBodyText) {
                result.add((DiaryBodyText) diaryBody);
            }
        }
        return result;
    }

    /**
     * With isOnlyFind, the loop stops after the first non-empty body. Example: bodies "", "x", "y"
     * give "x"; without the flag they give "xy", joined with no separators.
     */
    public String getAllTextWithoutRow(boolean isOnlyFind) {
        StringBuilder result = new StringBuilder();
        for (DiaryBodyText diaryBody : getAllTextBody()) {
            final String content = diaryBody.getContent();
            result.append(content);
            if (isOnlyFind && !content.isEmpty()) break;
        }
        return result.toString();
    }

    /**
     * Builds a preview from the text bodies' HTML within a budget of MAX_CHARACTER_SHOW (200),
     * counting markup as well as text. Bodies are added whole while they fit. The first body that
     * does not fit is trimmed per element, and the loop stops. Example: bodies of 120 and 150
     * characters leave 80 after the first, so the second goes to the trimming path with countHTML
     * 80.
     */
    public String getAllTextWithoutRowHtml() {
        if (html != null) return html;
        StringBuilder finalResult = new StringBuilder();
        int maxShowLeft = MAX_CHARACTER_SHOW;
        for (DiaryBodyText diaryBody : getAllTextBody()) {
            final String bodyHtml = diaryBody.getContentHtml();
            final int remaining = maxShowLeft - bodyHtml.length();
            // The test is strict, so a body exactly as long as the remaining budget is trimmed
            // rather than added whole.
            if (remaining > 0) {
                finalResult.append(bodyHtml);
                maxShowLeft = remaining;
            } else {
                // countHTML counts the budget down per element. Only the first item from textNodes() of
                // each element is measured. With countHTML 80 and a value of 100 characters, left
                // is -20: the value is cut to 80 characters plus "...", and every later element
                // then takes the countHTML <= 0 path.
                int countHTML = maxShowLeft;
                Document breakDocument = TextFactory.fromText(bodyHtml);
                for (Element element : breakDocument.body().children()) {
                    if (element.tagName().equals("body")) continue;

                    // After the budget runs out, every later child element is removed from the
                    // parsed document, not just cut short.
                    if (countHTML <= 0) {
                        element.remove();
                        continue;
                    }
                    // Only the element's direct text nodes are listed, and only the first of them
                    // is measured and cut; text in nested elements and later text nodes is not
                    // counted against the budget.
                    List<TextNode> brNodes = element.textNodes();
                    Iterator<TextNode> brNodesIterator = brNodes.iterator();
                    if (brNodesIterator.hasNext()) {
                        TextNode firstIterator = brNodesIterator.next();
                        String value = firstIterator.text();
                        int left = countHTML - value.length();
                        if (left <= 0) {
                            if (countHTML > 0) {
                                value = value.substring(0, countHTML);

                                // 截断处不保留未闭合的 [ 标记
                                int limitSearch = countHTML - 26;
                                // Looks back over at most 26 characters from the cut point, and
                                // never below index 0. A '[' met before any ']' cuts the value at
                                // that '['. Example: countHTML 80 with '[' at index 76 and no ']'
                                // after it leaves 76 characters.
                                for (int i = countHTML - 1; i >= limitSearch && i >= 0; i--) {
                                    char value1 = value.charAt(i);
                                    if (value1 == ']') {
                                        break;
                                    } else if (value1 == '[') {
                                        value = (value.substring(0, i));
                                        break;
                                    }
                                }

                                // 去掉末尾落单的高位代理字符
                                char ch;
                                int length = value.length();
                                if (length >= 2 && (ch = value.charAt(length - 1)) >= '\uD800' && ch <= '\uDFFF' && ch < '\uDC00') {
                                    value = value.substring(0, length - 1);
                                }
                                value = (value + "...");
                            } else {
                                value = "";
                            }
                            firstIterator.text(value);
                        }
                        // The budget takes the signed result even when no cut happened, so a
                        // negative left makes the countHTML <= 0 branch remove all later elements.
                        countHTML = left;
                    }
                }
                // The trimmed document replaces this body in the preview, and break leaves every
                // later body out.
                finalResult.append(breakDocument.toString());
                break;
            }

        }
        // Cached, so later calls skip the whole budget walk, even after the bodies change.
        html = finalResult.toString();
        return html;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public BackgroundEntryNew getBackgroundEntry() {
        return backgroundEntry;
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public List<DiaryBody> getDiaryBodyList() {
        return diaryBodyList;
    }

    public long getDiaryTime() {
        return diaryTime;
    }

    public DiaryTitle getDiaryTitle() {
        return diaryTitle;
    }

    public boolean getDraft() {
        return draft;
    }

    /**
     * Example: bookName "Book", id 5 and extension ".txt" give "Book_diary5.txt"; a null id or
     * bookName appears as "null".
     */
    public String getExportFileName(String extension) {
        return getBookName()
                + "_diary"
                + getId()
                + extension;
    }

    /**
     * Layout: a blank line, the formatted diaryTime, a blank line, the title, then each text body
     * on its own line. The watermark follows only when AppPrefs reports it has not been removed,
     * and a dashed separator closes the block. Needs a non-null title with title text.
     */
    public String getExportText(SimpleDateFormat simpleDateFormat) {
        StringBuilder text = new StringBuilder();
        text.append("\n");
        text.append(simpleDateFormat.format(new Date(getDiaryTime())));
        text.append("\n");
        text.append("\n");
        text.append(getDiaryTitle().getTitleText().getContent());
        text.append("\n");
        for (DiaryBodyText body : getAllTextBody()) {
            text.append(body.getContent());
            text.append("\n");
        }
        if (!AppPrefs.isWatermarkRemoved()) {
            text.append("\n");
            text.append("Powered by MyDiary");
            text.append("\n");
        }
        text.append("---------------------------------------------");
        text.append("\n");
        return text.toString();
    }


    /**
     * Returns the first audio block in list order, or null when there is none; diaryBodyList must
     * be non-null.
     */
    public DiaryBodyAudio getFirstAudioInfo() {
        for (DiaryBody diaryBody : diaryBodyList) {
            if (diaryBody instanceof DiaryBodyAudio) {
                return (DiaryBodyAudio) diaryBody;
            }

        }
        return null;
    }

    public String getFolder() {
        return folder;
    }

    public FontHEntry getFontHEntry() {
        return fontHEntry;
    }

    public Long getId() {
        return id;
    }

    /**
     * Collects each sticker entry that is not bundled in app resources and whose file
     * FileExistenceCache reports absent. Stickers with no entry are skipped. A null or empty
     * stickerList gives an empty list.
     */
    public List<StickerEntry> getNeedDownloadStickerList() {
        List<StickerEntry> result = new ArrayList<>();
        if (stickerList != null && stickerList.size() > 0) {
            for (DiaryStickerInfo stickerInfo : stickerList) {
                StickerEntry stickerEntry = stickerInfo.getStickerEntry();
                if (stickerEntry != null) {
                    File file = stickerEntry.getStickerFile();
                    if (!stickerEntry.isInAppRes() && !FileExistenceCache.exists(file)) {
                        result.add(stickerEntry);
                    }
                }

            }
        }
        return result;
    }

    /**
     * Same body layout as getExportText, but with "Date:" and "Title:" labels and no watermark or
     * separator; it has the same title requirement.
     */
    public String getShareText(SimpleDateFormat simpleDateFormat) {
        StringBuilder text = new StringBuilder();
        text.append("\n");
        text.append("Date: ");
        text.append(simpleDateFormat.format(new Date(getDiaryTime())));
        text.append("\n");
        text.append("\n");
        text.append("Title: ");
        text.append(getDiaryTitle().getTitleText().getContent());
        text.append("\n");
        for (DiaryBodyText body : getAllTextBody()) {
            text.append(body.getContent());
            text.append("\n");
        }
        text.append("\n");
        return text.toString();
    }

    public String getSize() {
        return size;
    }

    /**
     * A null parse result is not cached, so the next call tries parsing again. Each such call
     * returns a new empty builder.
     */
    public SpannableStringBuilder getSpanStringContent(Context context) {
        if (content == null) {
            content = HtmlTextLoader.parseRichText(context, false, getAllTextWithoutRowHtml());
        }
        if (content == null)
            return new SpannableStringBuilder();
        return content;
    }

    /**
     * Always parses the span again, but the HTML it parses comes from getAllTextWithoutRowHtml,
     * which returns the cached html string once one exists.
     */
    public SpannableStringBuilder getSpanStringContentReset(Context context) {
        content = HtmlTextLoader.parseRichText(context, false, getAllTextWithoutRowHtml());
        if (content == null)
            return new SpannableStringBuilder();
        return content;
    }

    /**
     * Returns an empty builder when there is no title or title text. Otherwise it parses the title
     * HTML once and reuses the cached span.
     */
    public SpannableStringBuilder getSpanStringTitle(Context context) {
        if (getDiaryTitle() == null)
            return new SpannableStringBuilder();
        if (getDiaryTitle().getTitleText() == null)
            return new SpannableStringBuilder();
        if (title == null) {
            title = HtmlTextLoader.parseRichText(context, false, getDiaryTitle().getTitleText().getContentHtml());
        }
        if (title == null)
            return new SpannableStringBuilder();
        return title;
    }

    /**
     * Checks only diaryTitle for null, so it expects getTitleText() to be non-null. It replaces
     * the cached title span on every call.
     */
    public SpannableStringBuilder getSpanStringTitleReset(Context context) {
        if (getDiaryTitle() == null)
            return new SpannableStringBuilder();
        title = HtmlTextLoader.parseRichText(context, false, getDiaryTitle().getTitleText().getContentHtml());
        if (title == null)
            return new SpannableStringBuilder();
        return title;
    }

    public List<DiaryStickerInfo> getStickerList() {
        return stickerList;
    }

    public List<DiaryTagInfo> getTagList() {
        return tagList;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getVersion() {
        return version;
    }

    /**
     * True as soon as any image Info has a null or blank image name, or any audio block has a null
     * or blank audio name. Gives false for a null body list or when every name is filled.
     */
    public boolean hasLocalFile() {
        if (diaryBodyList == null)
            return false;
        for (DiaryBody diaryBody : diaryBodyList) {
            if (diaryBody instanceof DiaryBodyImage) {
                DiaryBodyImage diaryBodyImage = (DiaryBodyImage) diaryBody;
                if (diaryBodyImage.getImageList() != null) {
                    for (DiaryBodyImage.Info info : diaryBodyImage.getImageList()) {
                        if (UiUtils.isNullOrBlank(info.getImageName())) {
                            return true;
                        }
                    }
                }
            } else if (diaryBody instanceof DiaryBodyAudio) {
                DiaryBodyAudio diaryBodyAudio = (DiaryBodyAudio) diaryBody;
                if (UiUtils.isNullOrBlank(diaryBodyAudio.getAudioName()))
                    return true;
            }
        }
        return false;

    }

    /**
     * Fills both span caches up front. Each call swallows its own exception, so a failure on the
     * title does not stop the content span from being built.
     */
    public void initSpanStringEntry(Context context) {
        try {
            getSpanStringTitle(context);
        } catch (Exception ignore) {
        }
        try {
            getSpanStringContent(context);
        } catch (Exception ignore) {
        }

    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setBackgroundEntry(BackgroundEntryNew backgroundEntry) {
        this.backgroundEntry = backgroundEntry;
    }

    public void setBackgroundId(String backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(boolean isRemoved) {
        this.deleted = isRemoved;
    }

    public void setDiaryBodyList(List<DiaryBody> pictureList) {
        this.diaryBodyList = pictureList;
    }

    public void setDiaryTime(long diaryTime) {
        this.diaryTime = diaryTime;
    }

    public void setDiaryTitle(DiaryTitle diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public void setDraft(boolean isDraft) {
        this.draft = isDraft;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFontHEntry(FontHEntry fontHEntry) {
        this.fontHEntry = fontHEntry;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStickerList(List<DiaryStickerInfo> stickerList) {
        this.stickerList = stickerList;
    }

    public void setTagList(List<DiaryTagInfo> tagList) {
        this.tagList = tagList;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(id);
        parcel.writeString(folder);
        parcel.writeParcelable(diaryTitle, i);
        parcel.writeList(diaryBodyList);
        parcel.writeTypedList(tagList);
        parcel.writeTypedList(stickerList);
        parcel.writeParcelable(backgroundEntry, i);
        parcel.writeParcelable(fontHEntry, i);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        parcel.writeLong(diaryTime);
        parcel.writeString(size);
        parcel.writeString(bookName);
        parcel.writeByte((byte) (draft ? 1 : 0));
        parcel.writeLong(version);
        parcel.writeByte((byte) (deleted ? 1 : 0));
        parcel.writeByte((byte) (autoSave ? 1 : 0));
        parcel.writeString(backgroundId);
        parcel.writeString(html);
    }

    /**
     * Rebuilds entries through the Parcel constructor and makes arrays for the framework.
     */
    public static class DiaryEntryCreator implements Parcelable.Creator<DiaryEntry> {
        @Override
        public DiaryEntry createFromParcel(Parcel source) {
            return new DiaryEntry(source);
        }

        @Override
        public DiaryEntry[] newArray(int size) {
            return new DiaryEntry[size];
        }
    }
}
