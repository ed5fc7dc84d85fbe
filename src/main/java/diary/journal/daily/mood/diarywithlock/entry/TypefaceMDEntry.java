/*
 * Describes one selectable font and builds its Typeface on demand from one of three sources,
 * picked by type: a system family name and style, an app asset path opened through MvpMDApp's
 * AssetManager, or the downloaded file of a RemoteFontMDEntry. Each source constructor sets type
 * and only that source's fields. getTypeface caches a non-null result and returns it on later
 * calls. Two entries count as equal when their fontName strings match.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.graphics.Typeface;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.io.File;

public class TypefaceMDEntry {

    /**
     * The type codes are per-instance fields, not constants. Because type defaults to 0, entries
     * built by the no-arg or fontName-only constructor count as system fonts.
     */
    public int systemType  = 0;

    public int assetType  = 1;

    public int remoteType  = 2;

    public int type;

    public String fontName;


    public String fontFamilyName;

    public int style;



    public String assetPath;

    public String fontPath;

    public boolean premium;
    public TypefaceMDEntry() {
    }

    public TypefaceMDEntry(String fontName){
        this.fontName=fontName ;
    }

    /**
     * Copies references, so the copy shares the cached Typeface and the same RemoteFontMDEntry; a
     * download flag reset through either entry is seen by both.
     */
    public TypefaceMDEntry(TypefaceMDEntry entry) {
        this.type = entry.type;
        this.fontName = entry.fontName;
        this.typeface = entry.typeface;
        this.fontFamilyName = entry.fontFamilyName;
        this.style = entry.style;
        this.assetPath = entry.assetPath;
        this.fontPath = entry.fontPath;
        this.premium = entry.premium;
        this.remoteFontMDEntry = entry.remoteFontMDEntry;
    }

    public TypefaceMDEntry(String fontName,String fontFamilyName,int style) {
        type=systemType;
        this.fontName = fontName;
        this.fontFamilyName = fontFamilyName;
        this.style = style;
    }

    public TypefaceMDEntry(String fontName,String assetPath) {
        type=assetType;
        this.fontName = fontName;
        this.assetPath = assetPath;
    }

    public TypefaceMDEntry(String fontName,RemoteFontMDEntry remoteFontMDEntry) {
        type=remoteType;
        this.fontName = fontName;
        this.remoteFontMDEntry = remoteFontMDEntry;
    }

    public Typeface typeface;


    public Typeface getTypeface(){
        try {
            // Once cached, the Typeface is returned even if type or the source fields change
            // later. A null result, such as a remote font not yet downloaded, is not cached, so
            // the next call tries again.
            if(typeface!=null){
                return typeface;
            }

            if(type==systemType){
                typeface= Typeface.create(fontFamilyName, style);
            }else if(type==assetType){
                typeface= Typeface.createFromAsset(MvpMDApp.getInstance().getAssets(), assetPath);
            }else if(type==remoteType){
                if(remoteFontMDEntry!=null && remoteFontMDEntry.isDownloaded()){
                    File file  =remoteFontMDEntry.getFontFile();
                    if(file!=null){
                        typeface= Typeface.createFromFile(file);
                    }

                }
            }

            return typeface;
        }catch (Exception e){

            // A remote file that fails to load is marked not downloaded, so later calls skip it
            // while that flag stays false; the method then returns null.
            if (type == remoteType) { // 远程字体创建异常再次设置下载未完成
                if (remoteFontMDEntry != null && remoteFontMDEntry.isDownloaded()) {
                    remoteFontMDEntry.setDownloaded(false);
                }
            }
        }
        return null;
    }


    public String getFontName() {
        return fontName;
    }


    public RemoteFontMDEntry remoteFontMDEntry;
    /**
     * Reads only the remote entry's flag; the premium field is not consulted here and is used only
     * by the copy constructor and toString.
     */
    public boolean isPremium() {
        return remoteFontMDEntry!=null && remoteFontMDEntry.isPremium();
    }

    @Override
    public boolean equals(Object obj) {
        // A null fontName makes an entry unequal to every object, itself included; hashCode then
        // gives 0, matching equals' use of fontName alone.
        if (obj instanceof TypefaceMDEntry) {
            if (fontName != null && fontName.equals(((TypefaceMDEntry) obj).fontName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fontName != null ? fontName.hashCode() : 0;
    }

    public RemoteFontMDEntry getRemoteFontMDEntry() {
        return remoteFontMDEntry;
    }

    public void setRemoteFontMDEntry(RemoteFontMDEntry remoteFontMDEntry) {
        this.remoteFontMDEntry = remoteFontMDEntry;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TypefaceEntry{");
        sb.append("typefaceName='").append(fontName).append('\'');
        sb.append(", premium=").append(premium);
        sb.append('}');
        return sb.toString();
    }

}
