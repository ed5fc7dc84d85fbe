/*
 * Shows one diary entry inside an editor layer and keeps that entry's id so it can be reloaded
 * after the fragment is recreated. In onCreateView the entry is restored from saved state by id,
 * the theme is chosen from its background, the layout is inflated and listeners are attached.
 * onViewCreated then calls showEntry, which stores the entry, clears the layer and calls
 * refreshEditor, which fills the layer through bindEntryToLayer. The id is written to both the
 * arguments and the saved state under "KEY_DIARY". The diaryActivity field is shared by these
 * steps and set back to null in onDestroyView.
 */
package app.export;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.BaseListItem;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.editor.TagWidget;
import app.util.ViewUtils;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.TagListMDLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DiaryEditorFragment extends Fragment implements TagListMDLayout.OnTagChangeListener {

    /**
     * The background last passed to applyBackground; it stays null until an entry with a
     * background has been bound.
     */
    public BackgroundEntryNew backgroundEntry = null;

    public EditorMDContainer editorContainer;
    public View placeholderView;

    /**
     * Set by newInstance or by onCreateView when the host is a DiaryDetailMDActivity, and set back
     * to null in onDestroyView.
     */
    public DiaryDetailMDActivity diaryActivity;

    public DiaryEntry diaryEntry;
    /**
     * The same key appears as a literal in onSaveInstanceState, and onCreateView reads it back, so
     * all three places must agree.
     */
    private final String diaryKey = "KEY_DIARY";
    /**
     * Holds the current entry's hashCode, or the fragment's own hashCode when there is no entry.
     */
    private long entryHashCode;

    /**
     * Starts from the fragment's own hash because no entry has been set yet.
     */
    public DiaryEditorFragment(){
        entryHashCode = hashCode();
    }

    /**
     * A null entry leaves the fragment without an entry.
     */
    public static DiaryEditorFragment newInstance(DiaryDetailMDActivity activity, DiaryEntry entry){
        DiaryEditorFragment fragment = new DiaryEditorFragment();
        fragment.setDiaryEntry(entry);
        fragment.diaryActivity = activity;
        return fragment;
    }

    /**
     * Must run before the layout is inflated so the inflated views resolve their attributes from
     * the light or dark overlay; with no entry or no background the theme is left unchanged.
     */
    private void applyThemeStyle(){
        DiaryEntry entry = diaryEntry;
        if(entry==null){
            return;
        }
        BackgroundEntryNew bg = entry.findBackgroundEntry();
        if(bg!=null){
            getContext().getTheme().applyStyle(bg.isLight()?R.style.theme_light:R.style.theme_dark,true);
        }
    }

    @Override
    public void onTagClicked(DiaryTagInfo tag) {
        // The activity can be null here, either after onDestroyView or when the host is not a
        // DiaryDetailMDActivity.
        if(diaryActivity!=null){
            diaryActivity.openTag(tag);
        }
    }

    @Override
    public void onTextChanged(Editable s) {

    }

    @Override
    public void onTagRemoved(boolean isOpen) {

    }

    @Override
    public void onEditStateChanged(boolean isEdit) {
    }

    public EditorMDContainer getEditorContainer() {
        return editorContainer;
    }

    public DiaryEntry getDiaryEntry() {
        return diaryEntry;
    }

    public BackgroundEntryNew getBackgroundEntry() {
        return backgroundEntry;
    }

    /**
     * Does nothing, not even store the entry, unless the host is a DiaryDetailMDActivity. If the
     * view is not built yet, the entry is only stored and drawn by a later refreshEditor. A null
     * entry still goes through refreshEditor, which leaves the layer with just an empty first text
     * body.
     */
    public void showEntry(DiaryEntry entry) {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof DiaryDetailMDActivity)) {
            return;
        }
        // This local hides the field and is used only to look up the title font in the activity's
        // tag list.
        DiaryDetailMDActivity diaryActivity = (DiaryDetailMDActivity) activity;
        setDiaryEntry(entry);
        final EditorMDContainer container = editorContainer;
        if (container == null) {
            return;
        }
        if (diaryEntry == null) {
            refreshEditor();
            return;
        }

        entry.getNeedDownloadStickerList();

        entry.getAllImageInfo();

        final EditorMDLayer editorLayer = container.getEditorLayer();
        // Clearing first keeps widgets from the entry shown before from piling up under the new
        // one.
        editorLayer.clearAll();
        editorLayer.loadDateAndMood(entry);

        ViewUtils.getAppScreenWidth();
        ViewUtils.dpToPxInt(10*4);
        editorLayer.getPageContentHeight();

        // The title typeface name is looked up in the activity's tag list; diaryEntry cannot be
        // null here because of the check above.
        TypefaceMDEntry fontData = FontManager.findFontInList(diaryActivity.getTagList(),diaryEntry.getDiaryTitle().getTitleText().getTypefaceName());
        if(fontData!=null){
            RemoteFontMDEntry fontEntry = fontData.getRemoteFontMDEntry();
            if(fontEntry!= null){
                fontEntry.isDownloaded();
            }
        }
        refreshEditor();
    }

    /**
     * Fills the layer in a fixed order: background and entry data, then body widgets in list
     * order, then tags and font, then stickers, so stickers are added after every body widget. The
     * first text body takes the first-text slot and later ones are appended. For example, bodies
     * [image, text, text] give an image widget, then addFirstTextBody with the first text and
     * addTextBody with the second.
     */
    public final void bindEntryToLayer(EditorMDLayer layer, DiaryEntry entry){
        boolean replaceFirstText = true;
        if(entry!= null){
            setDiaryEntry(entry);
            BackgroundEntryNew bg = entry.findBackgroundEntry();
            applyBackground(bg);
            layer.loadEntry(entry);
            List<DiaryBody> bodyList = entry.getDiaryBodyList();
            for(DiaryBody body:bodyList){
                if(body instanceof DiaryBodyText){
                    if(replaceFirstText) {
                        layer.addFirstTextBody((DiaryBodyText) body);
                        replaceFirstText = false;
                    }else{
                        layer.addTextBody((DiaryBodyText) body);
                    }
                }else if(body instanceof DiaryBodyImage){
                    // Image widgets are aligned using the gravity of the title text.
                    layer.addImageWidget((DiaryBodyImage)body,entry,entry.getDiaryTitle().getTitleText().getGravity());

                }else if(body instanceof DiaryBodyAudio){
                    layer.addAudioWidget((DiaryBodyAudio)body,entry);
                }
            }

            layer.loadTags(entry);

            layer.setFontHEntry(DiaryManager.fontOf(entry));
        }
        // The flag is still true when the entry is null or has no text body, so the layer always
        // gets a first text slot, possibly empty.
        if(replaceFirstText){
            layer.addFirstTextBody(null);
        }
        if(entry!=null) {
            List<DiaryStickerInfo> stickerList = entry.getStickerList();
            if (stickerList != null) {
                for (DiaryStickerInfo s : stickerList) {
                    // Null entries in the sticker list are skipped rather than passed to the
                    // layer.
                    if (s != null) {
                        layer.addStickerWidget(s, entry);
                    }
                }
            }
        }
    }

    public boolean isPlaceholderShown(){
        return ViewUtils.isViewVisible(placeholderView);
    }

    /**
     * Records the background, hands it to the activity along with this fragment, and sets it on
     * the layer. It needs diaryActivity and editorContainer to be non-null, which holds when it is
     * reached through refreshEditor on a live view.
     */
    public final void applyBackground(BackgroundEntryNew bg){
        backgroundEntry = bg;
        diaryActivity.applyBackgroundIfCurrent(this,bg);
        editorContainer.getEditorLayer().setBackgroundEntry(bg);
    }

    /**
     * Keeps the entry's id in the arguments under KEY_DIARY. An entry without an id leaves the
     * arguments empty. A null entry keeps the fragment's own hash.
     */
    public void setDiaryEntry(DiaryEntry entry){
        diaryEntry = entry;
        entryHashCode = entry!=null?entry.hashCode():hashCode();
        // A fresh Bundle on every call means an earlier entry's id does not remain once a new
        // entry, or one without an id, is set.
        Bundle args = new Bundle();
        if(entry!=null&&entry.getId()!=null){
            args.putLong(diaryKey,entry.getId());
        }
        try{
            setArguments(args);
        }catch (Exception e){
            // arguments can no longer be replaced; update the existing ones instead
            Bundle oldArgs = getArguments();
            if(oldArgs!=null&&entry!=null&&entry.getId()!=null){
                oldArgs.putLong(diaryKey,entry.getId());
            }
        }
    }

    /**
     * Rebinds the current entry only when the view exists, but hides the placeholder in either
     * case.
     */
    public final void refreshEditor(){
        final EditorMDContainer container = editorContainer;
        if(container!=null){
            bindEntryToLayer(container.getEditorLayer(), diaryEntry);
        }
        ViewUtils.setVisibilitySafe(placeholderView, View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Posted to the layer so it runs after the work already queued there. It points the tag
     * widget's callbacks at this fragment, and returns early if the fragment it refers to is
     * already gone.
     */
    public class TagWidgetFocuser implements Runnable{
        private WeakReference<DiaryEditorFragment> fragmentRef;

        public TagWidgetFocuser(DiaryEditorFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void run() {
            DiaryEditorFragment fragment = fragmentRef.get();
            if(fragment==null){
                return;
            }
            final EditorMDContainer container = fragmentRef.get().editorContainer;
            final EditorMDLayer editorLayer = container.getEditorLayer();
            TagWidget titleEditor = editorLayer.getTagWidget();
            if (titleEditor != null) {
                titleEditor.setListener(DiaryEditorFragment.this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the entry is reloaded through DiaryManager by the id saved under
        // KEY_DIARY.
        if(savedInstanceState!=null){
            DiaryEntry e = null;
            if(savedInstanceState.containsKey(diaryKey)){
                long diaryId = savedInstanceState.getLong(diaryKey);
                e = DiaryManager.getInstance().loadEntry(diaryId);
            }
            // Because && binds tighter than ||, the reloaded entry is used when there is no
            // current entry (even if it is null), or when it is non-null and in the same folder as
            // the current entry. A current entry with a failed reload is kept.
            if(diaryEntry==null||e!=null&&diaryEntry.getFolder().equals(e.getFolder())){
                setDiaryEntry(e);
            }
        }
        // The theme is applied before inflate on purpose; see applyThemeStyle.
        applyThemeStyle();
        View v = inflater.inflate(R.layout.diary_entry_fragment,container,false);
        editorContainer = (EditorMDContainer)v.findViewById(R.id.hr);
        placeholderView = v.findViewById(R.id.hs);

        if(getActivity() instanceof DiaryDetailMDActivity){
            diaryActivity = (DiaryDetailMDActivity) getActivity();
        }

        // Audio callbacks are wired only when the host activity implements the layer's listener
        // interface.
        if(getActivity() instanceof EditorMDLayer.AudioListener){
            editorContainer.getEditorLayer().setAudioListener((EditorMDLayer.AudioListener) getActivity());
        }

        editorContainer.getEditorLayer().post(new TagWidgetFocuser(this));
        editorContainer.getEditorLayer().setImageClickListener(new EditorLayerListener());

        return v;
    }

    public class EditorLayerListener implements EditorMDLayer.ImageClickListener{

        @Override
        public void onImageSelected(ImageWidget imageWidget, MediaItem item) {
            // Opens the player for the selected media item and stops any audio the activity is
            // playing.
            BaseActivity.openVideoPlayer(getActivity(),item.getMedia(),"edit");
            diaryActivity.stopAudio();
        }

        @Override
        public void onImageTapped(ImageWidget imageWidget) {

        }

        /**
         * Builds one flat list of the content URIs of every image widget in layer order. Starting
         * at the tapped widget, it searches non-video media for the tapped item and then uses that
         * item's position in the flat list as the gallery's starting index. For example, with
         * widget A holding 2 URIs and widget B holding 3, tapping B's second image finds index 3.
         */
        @Override
        public void onImageChanged(ImageWidget imageWidget, MediaItem item, int imageId) {
            List<BaseListItem> list = editorContainer.getEditorLayer().getInputWidgets();
            ArrayList<Uri> imageList = new ArrayList<>();
            Uri needFind = null;
            boolean startAdd = false;
            for(BaseListItem widget:list){
                if(widget instanceof ImageWidget){
                    if(imageWidget==widget){
                        startAdd = true;
                    }
                    ImageWidget imageW  = (ImageWidget)widget;
                    ArrayList<Uri> uriList = imageW.getContentUris();
                    if(startAdd){
                        List<MediaInfo> imageInfoList = imageW.mediaList;
                        for(MediaInfo info:imageInfoList){
                            if(info.isVideo()){
                                continue;
                            }
                            // There are three ways to match: content URI to content URI, content
                            // URI to the item's local URI, or local URI to local URI. Each match
                            // resolves to the stored content URI.
                            if(info.contentUri!=null&&info.contentUri.equals(item.getMedia().contentUri)) {
                                needFind = info.parseContentUri();
                            } else if(info.contentUri!=null&&info.contentUri.equals(item.getMedia().localUri)){
                                needFind = info.parseContentUri();
                            } else if(info.localUri!=null&&info.localUri.equals(item.getMedia().localUri)){
                                needFind = info.parseContentUri();
                            }
                            if(needFind!=null){
                                break;
                            }
                        }
                    }

                    imageList.addAll(uriList);
                    if(!startAdd) {
                        uriList.size();
                    }
                }
            }
            int i=0;
            for(;i<imageList.size();i++){
                Uri uri = imageList.get(i);
                // URIs are compared by their string form, so two Uri objects with the same text
                // count as equal.
                if(needFind!=null&&uri.toString().equals(needFind.toString())){
                    break;
                }
            }
            // not found
            if(i>=imageList.size()){
                i = -1;
            }

            // The gallery gets -1 when the tapped image is not in the flat list.
            BaseActivity.openGallery(getActivity(),imageList,i,"edit");
            diaryActivity.stopAudio();
        }

        @Override
        public void onImageRemoved(ImageWidget imageWidget, MediaItem item) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, code that reaches diaryActivity without a null check, such as
        // applyBackground or the image listener, must not run until onCreateView sets it again.
        diaryActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an entry with an id is saved, so an entry without one cannot be reloaded in
        // onCreateView.
        if(diaryEntry!=null&&diaryEntry.getId()!=null){
            outState.putLong("KEY_DIARY",diaryEntry.getId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set editorContainer, so showEntry can draw right away.
        showEntry(diaryEntry);
    }
}
