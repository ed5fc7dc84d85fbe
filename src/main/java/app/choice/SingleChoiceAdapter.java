/*
 * RecyclerView adapter that shows ChoiceItem rows as radio buttons and keeps a single choice. Each
 * bound button carries its position as a tag. The shared CheckedListener reads that tag and the
 * previously checked button, held in selectedButton, to uncheck the old choice, rewrite the items'
 * flags and report the new position to callback. Binding detaches the listener while it restores a
 * button's state, so restoring does not count as a click.
 */
package app.choice;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.UiUtils;
import editor.style.BaseActivity;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ChoiceViewHolder> {

    public List<ChoiceItem> items = new ArrayList<>();
    /**
     * Button of the current choice; its tag gives the previous position when another button gets
     * checked.
     */
    public CompoundButton selectedButton = null;
    public CompoundButton.OnCheckedChangeListener checkedListener;
    public DecorationPagerAdapter.ItemClickListener<ChoiceItem> callback;

    public SingleChoiceAdapter(List<ChoiceItem> items) {
        this.checkedListener = new CheckedListener();
        replaceItems(items);
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        public RadioButton button;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.qi);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCallback(DecorationPagerAdapter.ItemClickListener<ChoiceItem> callback) {
        this.callback = callback;
    }

    /**
     * Copies into the adapter's own list, so later edits to the passed list don't reach it; no
     * RecyclerView notification is sent here.
     */
    public void replaceItems(List<ChoiceItem> i) {
        items.clear();
        items.addAll(i);
    }

    @Override
    public void onBindViewHolder(SingleChoiceAdapter.ChoiceViewHolder holder, int i) {
        ChoiceItem item = items.get(i);

        // Detached first so setChecked below, on a recycled button, doesn't run CheckedListener
        // and report a click.
        holder.button.setOnCheckedChangeListener(null);

        if (item.isChecked()) {
            selectedButton = holder.button;
        }

        holder.button.setText(item.getLabel());
        holder.button.setTag(i);
        holder.button.setChecked(item.isChecked());
        holder.button.setOnCheckedChangeListener(checkedListener);

        BaseActivity context = (BaseActivity) holder.itemView.getContext();

        // Zero means no accent colour, and the button's tint is then left as it is.
        if (context.accentColor != 0) {

            // ColorStateList uses the first spec that matches, so unchecked buttons get the g1
            // theme colour and checked ones the accent.
            final int[][] states = new int[][] {
                new int[] { - android.R.attr.state_checked },   // unchecked
                new int[] { android.R.attr.state_checked  },   // checked
            };

            final int[] colors = new int[] {
                UiUtils.getColorAttr(context, R.attr.g1),
                context.accentColor
            };

            ColorStateList list = new ColorStateList(states, colors);

            holder.button.setButtonTintList(list);
        }
    }

    @Override
    public SingleChoiceAdapter.ChoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChoiceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_single_choice_item, viewGroup, false));
    }

    @Override
    public void onViewRecycled(SingleChoiceAdapter.ChoiceViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder != null) {
            holder.button.setOnCheckedChangeListener(null);
        }
    }

    public class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int i = (Integer) compoundButton.getTag();
            // j stays -1 when no button was selected before, so the previous-item update below is
            // skipped.
            int j = -1;

            if (SingleChoiceAdapter.this.selectedButton == null) {
                SingleChoiceAdapter.this.selectedButton = compoundButton;
            } else {
                j = (Integer) SingleChoiceAdapter.this.selectedButton.getTag();
                if (j != i) {
                    // If the old button still has this listener, this call re-enters it before
                    // selectedButton is reassigned; that nested call finds j equal to i, so it
                    // only clears the old item's flag and skips the callback.
                    SingleChoiceAdapter.this.selectedButton.setChecked(false);
                    SingleChoiceAdapter.this.selectedButton = compoundButton;
                }
            }

            if (j >= 0 && j < SingleChoiceAdapter.this.items.size()) {
                ChoiceItem item = SingleChoiceAdapter.this.items.get(j);
                item.setChecked(SingleChoiceAdapter.this.selectedButton.isChecked());
            }

            if (i >= 0 && i < SingleChoiceAdapter.this.items.size()) {
                ChoiceItem item = SingleChoiceAdapter.this.items.get(i);
                item.setChecked(compoundButton.isChecked());
            }

            // Only a newly checked button clears every other item and calls callback, with a null
            // view and position i; callback has to be set by then, since it is used without a null
            // test.
            if (compoundButton.isChecked()) {
                for (int k = 0; k < SingleChoiceAdapter.this.items.size(); k++) {
                    ChoiceItem item = SingleChoiceAdapter.this.items.get(k);
                    if (k == i) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }

                SingleChoiceAdapter.this.callback.onItemClick(null, i);
            }
        }
    }
}
