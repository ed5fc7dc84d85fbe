/*
 * Lists font choices, each row showing the font's name drawn in its own typeface and highlighted
 * when its index equals selected. By default a feedback footer row follows the last font. Row taps
 * pass the entry and its position through TypefaceClickListener and onTypefaceClick to the
 * listener. setSelected moves the highlight and rebinds only the old and new rows.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.adapterMD;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import editor.style.BaseActivity;
import app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {
   public DecorationPagerAdapter.ItemClickListener<TypefaceMDEntry> listener;
   public List<TypefaceMDEntry> typefaces = new ArrayList();
   /**
    * Index of the highlighted row. It starts at 0, so the first font is highlighted until
    * setSelected changes it.
    */
   public int selected = 0;
   /**
    * Set only by the three-argument constructor. When true, no footer row is added.
    */
   private boolean hideFooter = false;
   public Context context;



   @Override
   public int getItemCount() {
      // For example, 8 fonts give 9 rows with the footer and 8 without. An empty list gives 0, so
      // no lone footer appears.
      int count = this.typefaces.size();
      if (this.hideFooter) {
         return count;
      } else {
         // One extra footer row for the feedback link.
         return count > 0 ? count + 1 : count;
      }
   }

   @Override
   public int getItemViewType(int position) {
      // Type 0 for fonts and 3 for the footer, matching the choice in onCreateViewHolder.
      return position < this.typefaces.size() ? 0 : 3;
   }

   public void onTypefaceClick(TypefaceMDEntry typeface, int position, View view) {
      DecorationPagerAdapter.ItemClickListener<TypefaceMDEntry> listener = this.listener;
      if (listener != null) {
         listener.onItemClick(typeface, position);
      }

   }

   public void setListener(DecorationPagerAdapter.ItemClickListener<TypefaceMDEntry> listener) {
      this.listener = listener;
   }

   public boolean isFooter(int position) {
      return position == this.typefaces.size();
   }

   /**
    * For example, moving from 0 to 3 rebinds rows 0 and 3. A value outside 0 to getItemCount()-1,
    * such as -1, is stored but not notified, so once the old row is rebound no row is highlighted.
    */
   public void setSelected(int select) {
      int oldSelect = this.selected;
      if (oldSelect != select) {
         this.selected = select;
         if (oldSelect >= 0 && oldSelect < this.getItemCount()) {
            this.notifyItemChanged(oldSelect);
         }

         if (this.selected >= 0 && this.selected < this.getItemCount()) {
            this.notifyItemChanged(this.selected);
         }
      }

   }

   @Override
   public void onBindViewHolder(TypefaceAdapter.TypefaceViewHolder holder, int position) {
      if (this.getItemViewType(position) == 3) {
         try {
            String feedbackString = this.context.getString(R.string.if_);
            SpannableString feedbackSpan = new SpannableString(feedbackString);
            feedbackSpan.setSpan(new UnderlineSpan(), 0, feedbackString.length(), 0);
            holder.feedbackLink.setText(feedbackSpan);
            holder.feedbackLink.setOnClickListener(new TypefaceAdapter.TypefaceFeedbackClickListener());
         } catch (Exception exception) {
         }

         // The footer row itself takes no taps; only its link does.
         holder.itemView.setOnClickListener((View.OnClickListener)null);
      } else {
         TypefaceMDEntry entry = this.typefaces.get(position);
         holder.nameView.setText(entry.getFontName());
         holder.nameView.setTypeface(entry.getTypeface());
         // The highlight is set or cleared on every bind, so recycled rows do not keep a stale
         // background.
         if (this.selected == position) {
            holder.selectionView.setBackgroundResource(R.drawable.jo);
         } else {
            holder.selectionView.setBackground(null);
         }

         holder.itemView.setOnClickListener(new TypefaceAdapter.TypefaceClickListener(this, entry, position));
      }

   }

   @NonNull
   @Override
   public TypefaceAdapter.TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // The footer uses typeface_adapter and font rows use typeface_adapter_2. Both share
      // TypefaceViewHolder, whose fields for views missing from a layout are null.
      return viewType == 3 ? new TypefaceAdapter.TypefaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.typeface_adapter, parent, false)) : new TypefaceAdapter.TypefaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.typeface_adapter_2, parent, false));
   }


   /**
    * Copies the entries, so later changes to the caller's list are not seen here. The footer is
    * shown.
    */
   public TypefaceAdapter(Context context, List<TypefaceMDEntry> typefaces) {
      this.context = context;
      this.typefaces.clear();
      this.typefaces.addAll(typefaces);
   }

   public TypefaceAdapter(Context context, List<TypefaceMDEntry> typefaces, boolean hideFooter) {
      this.context = context;
      this.typefaces.clear();
      this.typefaces.addAll(typefaces);
      this.hideFooter = hideFooter;
   }

   public final class TypefaceClickListener implements View.OnClickListener {
      private final TypefaceAdapter adapter;
      private final TypefaceMDEntry typeface;
      private final int position;

      public TypefaceClickListener(TypefaceAdapter adapter, TypefaceMDEntry typeface, int position) {
         this.adapter = adapter;
         this.typeface = typeface;
         this.position = position;
      }

      @Override
      public final void onClick(View view) {
         adapter.onTypefaceClick(this.typeface, this.position, view);
      }
   }

   /**
    * Opens an email whose subject carries the app version name, SDK level and device model.
    */
   public class TypefaceFeedbackClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         BaseActivity.sendEmail(TypefaceAdapter.this.context, "MyDiary_font_Feedback (" + LocaleUtils.getVersionName(TypefaceAdapter.this.context) + ", " + Build.VERSION.SDK_INT + ", " + Build.MODEL + ")");
      }
   }

   public class TypefaceViewHolder extends RecyclerView.ViewHolder {
      public TextView nameView;
      public TextView sampleView;
      public View selectionView;
      public TextView feedbackLink;

      public TypefaceViewHolder(View view) {
         super(view);
         this.nameView = view.findViewById(R.id.a5v);
         this.sampleView = view.findViewById(R.id.a5t);
         this.selectionView = view.findViewById(R.id.qf);
         this.feedbackLink = view.findViewById(R.id.nh);
      }
   }


}
