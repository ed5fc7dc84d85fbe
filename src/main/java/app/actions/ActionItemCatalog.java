/*
 * Builds one shared ActionItem per action type, caches it, and hands out ordered lists of these
 * items for three toolbars: the default editor actions, the image actions and the audio actions.
 * Every lookup goes through getItem, which calls initItems first, so the static SparseArray is
 * filled lazily on first use and reused afterwards. The list methods return new ArrayLists that
 * hold the same ActionItem objects, so a change such as setLocked on one item shows up in every
 * list and in every later lookup.
 */
package app.actions;

import android.util.SparseArray;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

import java.util.ArrayList;

import app.util.AppPrefs;

public class ActionItemCatalog {

    /**
     * Keyed by actionType. An empty array means it is not yet initialised. Once it is filled, this
     * class never rebuilds it, so state read during initItems, such as the number-list lock, is
     * captured only once.
     */
    public static SparseArray<ActionItem> items = new SparseArray<>();

    /**
     * The order is fit, zoom in, zoom out, rotate, delete, move left, move right. isOrg drops
     * rotate (236) and isLock drops both move actions; for example, isOrg=true and isLock=true
     * give four items: 235, 230, 231, 232.
     */
    public static ArrayList<ActionItem> getImageActions(boolean isOrg, boolean isLock) {
        ArrayList<ActionItem> list = new ArrayList<>();
        list.add(getItem(235));
        list.add(getItem(230));
        list.add(getItem(231));
        if (!isOrg)
            list.add(getItem(236));
        list.add(getItem(232));
        if (!isLock) {
            list.add(getItem(233));
            list.add(getItem(234));
        }
        return list;
    }

    /**
     * Play (330), delete (331) and share (332), always in that order.
     */
    public static ArrayList<ActionItem> getAudioActions() {
        ArrayList<ActionItem> list = new ArrayList<>();
        list.add(getItem(330));
        list.add(getItem(331));
        list.add(getItem(332));
        return list;
    }

    /**
     * Ten actions in display order, starting with record and draw. The image action (102) appears
     * only when the application instance reports hasExternalVolume, so the list has nine items
     * otherwise.
     */
    public static ArrayList<ActionItem> getDefaultActions() {
        ArrayList<ActionItem> list = new ArrayList<>();

        list.add(getItem(108));
        list.add(getItem(106));
        if (MvpMDApp.getInstance().hasExternalVolume)
            list.add(getItem(102));
        list.add(getItem(101));
        list.add(getItem(109));
        list.add(getItem(104));
        list.add(getItem(107));
        list.add(getItem(105));
        list.add(getItem(103));
        list.add(getItem(100));
        return list;
    }

    /**
     * Returns a new item with only the type set and does not register it; the caller must put it
     * into items for getItem to find it.
     */
    public static ActionItem createItem(int iType) {
        ActionItem result = new ActionItem();
        result.setActionType(iType);
        return result;
    }


    /**
     * Returns null for a type that initItems does not register, such as 110.
     */
    public static ActionItem getItem(int iType) {
        initItems();
        return items.get(iType);
    }

    /**
     * The size check returns early after the first filling, so each entry is created once and
     * repeated calls cost only that check.
     */
    public static void initItems() {

        if (items.size() > 0) {
            return;
        }

        // Each block creates an item, sets its event name, label resource and icons, and stores it
        // under its type. Registering a second block with the same type would replace the earlier
        // item.
        ActionItem action = createItem(100);
        action.setEventName("textsticker");
        action.setActionNameResId(R.string.text_sticker);
        action.setNormalDrawableId(R.drawable.ic_sticker_text);
        action.setSelectDrawableId(R.drawable.ic_sticker_text);
        items.put(action.getActionType(), action);

        action = createItem(101);
        action.setEventName("background");
        action.setActionNameResId(R.string.diary_background);
        action.setNormalDrawableId(R.drawable.ic_action_background);
        action.setSelectDrawableId(R.drawable.ic_action_background);
        items.put(action.getActionType(), action);

        action = createItem(102);
        action.setEventName("image");
        action.setActionNameResId(R.string.rc);
        action.setNormalDrawableId(R.drawable.ic_action_image);
        action.setSelectDrawableId(R.drawable.ic_action_image);
        items.put(action.getActionType(), action);

        action = createItem(103);
        action.setEventName("sticker");
        action.setActionNameResId(R.string.sticker);
        action.setNormalDrawableId(R.drawable.ic_action_sticker);
        action.setSelectDrawableId(R.drawable.ic_action_sticker);
        items.put(action.getActionType(), action);

        action = createItem(104);
        action.setEventName("emoji");
        action.setActionNameResId(R.string.emoji);
        action.setNormalDrawableId(R.drawable.ic_action_emoji);
        action.setSelectDrawableId(R.drawable.ic_action_emoji);
        items.put(action.getActionType(), action);

        action = createItem(105);
        action.setEventName("font");
        action.setActionNameResId(R.string.id);
        action.setNormalDrawableId(R.drawable.ic_action_font);
        action.setSelectDrawableId(R.drawable.ic_action_font);
        items.put(action.getActionType(), action);

        action = createItem(107);
        action.setEventName("tag");
        action.setActionNameResId(R.string.rk);
        action.setNormalDrawableId(R.drawable.ic_action_tag);
        action.setSelectDrawableId(R.drawable.ic_action_tag);
        items.put(action.getActionType(), action);

        action = createItem(108);
        action.setEventName("record");
        action.setActionNameResId(R.string.record);
        action.setNormalDrawableId(R.drawable.ic_action_record);
        action.setSelectDrawableId(R.drawable.ic_action_record);
        items.put(action.getActionType(), action);

        action = createItem(109);
        action.setEventName("number_list");
        action.setActionNameResId(R.string.number_list);
        action.setNormalDrawableId(R.drawable.ic_action_number_list);
        action.setSelectDrawableId(R.drawable.ic_action_number_list);
        // Locked unless AppPrefs.checkNumberListPoint() returns true. The preference is read only
        // here, so later changes to it are not picked up by the cached item.
        action.setLocked(!AppPrefs.checkNumberListPoint());
        items.put(action.getActionType(), action);

        action = createItem(106);
        action.setEventName("draw");
        action.setActionNameResId(R.string.draw);
        action.setNormalDrawableId(R.drawable.ic_action_draw);
        action.setSelectDrawableId(R.drawable.ic_action_draw);
        items.put(action.getActionType(), action);

        action = createItem(230);
        action.setEventName("image_zoomin");
        action.setActionNameResId(R.string.bt);
        action.setNormalDrawableId(R.drawable.ic_zoomin);
        action.setSelectDrawableId(R.drawable.ic_zoomin);
        items.put(action.getActionType(), action);

        action = createItem(231);
        action.setEventName("image_zoomout");
        action.setActionNameResId(R.string.bu);
        action.setNormalDrawableId(R.drawable.ic_zoomout);
        action.setSelectDrawableId(R.drawable.ic_zoomout);
        items.put(action.getActionType(), action);

        action = createItem(232);
        action.setEventName("image_delete");
        action.setActionNameResId(R.string.ia);
        action.setNormalDrawableId(R.drawable.ic_delete_white);
        action.setSelectDrawableId(R.drawable.ic_delete_white);
        items.put(action.getActionType(), action);

        action = createItem(233);
        action.setEventName("image_left");
        action.setActionNameResId(R.string.bq);
        action.setNormalDrawableId(R.drawable.ic_move_left);
        action.setSelectDrawableId(R.drawable.ic_move_left);
        items.put(action.getActionType(), action);

        action = createItem(234);
        action.setEventName("image_right");
        action.setActionNameResId(R.string.br);
        action.setNormalDrawableId(R.drawable.ic_move_right);
        action.setSelectDrawableId(R.drawable.ic_move_right);
        items.put(action.getActionType(), action);

        // Fit sets no selected drawable, so selectDrawableId stays 0. It has a second label and a
        // second normal icon instead.
        action = createItem(235);
        action.setEventName("image_fit");
        action.setActionNameResId(R.string.jz);
        action.setSecondNameResId(R.string.jx);
        action.setNormalDrawableId(R.drawable.ic_fit);
        action.setSecondNormalDrawableId(R.drawable.ic_fit_default);
        items.put(action.getActionType(), action);

        action = createItem(236);
        action.setEventName("image_rotate");
        action.setActionNameResId(R.string.rotate);
        action.setNormalDrawableId(R.drawable.ic_rotate_action);
        action.setSelectDrawableId(R.drawable.ic_rotate_action);
        items.put(action.getActionType(), action);

        // Play stores a second label and pause icons in the second fields.
        action = createItem(330);
        action.setEventName("audio_play");
        action.setActionNameResId(R.string.g3);
        action.setNormalDrawableId(R.drawable.ic_action_audio_play);
        action.setSelectDrawableId(R.drawable.ic_action_audio_play);
        action.setSecondNameResId(R.string.g2);
        action.setSecondNormalDrawableId(R.drawable.ic_action_audio_pause);
        action.setSecondSelectDrawableId(R.drawable.ic_action_audio_pause);
        items.put(action.getActionType(), action);

        // Audio delete reuses the image-delete label and icon.
        action = createItem(331);
        action.setEventName("audio_delete");
        action.setActionNameResId(R.string.ia);
        action.setNormalDrawableId(R.drawable.ic_delete_white);
        action.setSelectDrawableId(R.drawable.ic_delete_white);
        items.put(action.getActionType(), action);

        action = createItem(332);
        action.setEventName("audio_share");
        action.setActionNameResId(R.string.ix);
        action.setNormalDrawableId(R.drawable.ic_button_share);
        action.setSelectDrawableId(R.drawable.ic_button_share);
        items.put(action.getActionType(), action);
    }

}
