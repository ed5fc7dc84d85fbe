/*
 * Offers the label-shape choices for a text sticker, loaded once at construction from a raw JSON
 * resource into LabelPack objects. Each row shows the pack's selected or normal icon, chosen by
 * comparing its position with selectedPosition. Icons are looked up by drawable resource name
 * through an android.resource URI. setSelectedPosition refreshes only the rows whose icon changes.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import diary.journal.daily.mood.diarywithlock.R;
import app.sticker.DensityUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

/**
 * 文本标签形状
 */
public class TextLabelAdapter extends XBaseAdapter<TextLabelAdapter.LabelPack> {

    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public TextLabelAdapter(Context context) {
        super(context);
        // XBaseAdapter's constructor has already set mContext by this point, and parseLabelPacks
        // needs it for DensityUtils.dpToPx.
        mData = parseLabelPacks(context);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.text_style_label_shape_item;
    }

    @Override
    public void convert(XBaseViewHolder holder, LabelPack item) {
        // Both icon names must be drawable resource names in this package.
        String icon = holder.getAdapterPosition() == selectedPosition ? item.selectedIconName : item.normalIconName;
        holder.setImageUri(R.id.shape_icon, getDrawableUri(mContext, icon));
    }

    public static Uri getDrawableUri(Context context, String resName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath("drawable")
                .appendPath(resName)
                .build();
    }

    /**
     * Not static, so each instance needs an enclosing adapter; parseLabelPacks creates them from
     * inside one. The SerializedName keys match the JSON keys that parseLabelPacks reads by hand.
     */
    public class LabelPack {
        @SerializedName("icon")
        public String iconName;
        @SerializedName("normalIcon")
        public String normalIconName;
        @SerializedName("selectedIcon")
        public String selectedIconName;
        @SerializedName("labelType")
        public int labelType;
        @SerializedName("labelPadding")
        public float[] labelPadding;
        @SerializedName("labelBorder")
        public int labelBorder;
        @SerializedName("labelRadius")
        public int labelRadius;
    }

    public static String readRawResource(Context context, int rawResId) {
        String line;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResId)))) {
            StringBuilder builder = new StringBuilder();
            // Reading stops at the end of the stream or at the first empty line, and line breaks
            // are dropped, so the JSON must have no blank lines.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final List<LabelPack> parseLabelPacks(Context context) {
        List<LabelPack> labelPacks = new ArrayList<>();
        try {
            // Any exception, such as getJSONArray throwing for a missing labelPadding, stops the
            // whole loop. The packs parsed before it are still returned.
            JSONArray jsonArray = new JSONArray(readRawResource(context, R.raw.local_label_style_packs));
            String iconName;
            String normalIcon;
            String selectedIcon;
            LabelPack labelPack;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                iconName = jsonObject.optString("icon");
                normalIcon = jsonObject.optString("normalIcon");
                selectedIcon = jsonObject.optString("selectedIcon");
                labelPack = new LabelPack();
                labelPack.iconName = iconName;
                labelPack.normalIconName = normalIcon;
                labelPack.selectedIconName = selectedIcon;
                // labelType falls back to 0 when absent; labelBorder and labelRadius also default
                // to 0 before going through dpToPx.
                labelPack.labelType = jsonObject.optInt("labelType");
                JSONArray labelPaddingArray = jsonObject.getJSONArray("labelPadding");
                if (labelPaddingArray != null && labelPaddingArray.length() > 0) {
                    // Each padding value goes through DensityUtils.dpToPx; an empty array leaves
                    // labelPadding null.
                    float[] labelPadding = new float[labelPaddingArray.length()];
                    for (int j = 0; j < labelPaddingArray.length(); j++) {
                        labelPadding[j] = DensityUtils.dpToPx(mContext,((float) labelPaddingArray.getDouble(j)));
                    }
                    labelPack.labelPadding = labelPadding;
                }
                labelPack.labelBorder = DensityUtils.dpToPx(mContext, jsonObject.optInt("labelBorder", 0));
                labelPack.labelRadius = DensityUtils.dpToPx(mContext, jsonObject.optInt("labelRadius", 0));
                labelPacks.add(labelPack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelPacks;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the current position again does nothing. Otherwise the old row is redrawn with
        // its normal icon and the new row with its selected icon, and -1 is skipped on either
        // side.
        if (selectedPosition != this.selectedPosition) {
            int lastSelectedPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            //取消之前的选中项
            if (lastSelectedPosition != -1) {
                notifyItemChanged(lastSelectedPosition);
            }
            //更新当前的选中项
            if (this.selectedPosition != -1) {
                notifyItemChanged(this.selectedPosition);
            }
        }
    }
}
