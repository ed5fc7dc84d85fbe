/*
 * Shows a row of tappable action buttons built from ActionItem objects and reports taps through
 * OnActionClickListener. The outer view keeps its own copy of the items, plus edit-mode and
 * listener fields, and forwards each change to its single ActionAdapter. The adapter holds a
 * second list of the same ActionItem objects, along with the selected index and display flags.
 * Binding reads each item's flags, drawables and names to choose the icon, label, alpha, badge and
 * edge margins, so any change to an item only appears after the adapter is notified. Most
 * single-row and selection notifications pass through notifyItemSafely, which defers them while
 * the list is laying out or scrolling.
 */
package diary.journal.daily.mood.diarywithlock.actionMD;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.ActionItem;
import app.util.PromptManager;
import app.util.UiUtils;
import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.InnerLayoutMDManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActionMDRecyclerView extends RecyclerView {

    public Context context;
    public ActionAdapter adapter;
    public LinearLayoutManager layoutManager;
    public OnActionClickListener actionClickListener;
    /**
     * The view's own list of items, which findItemByType searches; the adapter binds from its
     * separate list, and setActionItems refills both lists with the same ActionItem references.
     */
    public List<ActionItem> actionItems = new ArrayList<>();


    /**
     * Mirrors the last setEditMode value; binding reads the adapter's copy of the flag instead.
     */
    public boolean editMode;
    /**
     * Only read inside setActionItems, so it must be set before that call to affect the padding.
     */
    public boolean centerPadding = false;

    public ActionMDRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ActionMDRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void clearSelected() {
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.clearSelected();
        }
    }

    /**
     * Returns the first item of that type, or null. The returned object is also held by the
     * adapter, so changing it alters what the next bind of that row shows.
     */
    public ActionItem findItemByType(int actionType) {
        for (ActionItem actionItem : this.actionItems) {
            if (actionType == actionItem.getActionType()) {
                return actionItem;
            }
        }
        return null;
    }

    /**
     * Both constructors call this after the field initializers run, so actionItems is an empty
     * list, editMode is false and actionClickListener is null at this point. The adapter therefore
     * starts empty and without a listener until setActionItems and setOnActionClickListener are
     * called.
     */
    public final void init(Context context) {
        this.context = context;
        adapter = new ActionAdapter(this);
        InnerLayoutMDManager innerLayoutMDManager = new InnerLayoutMDManager(context, 0, false);
        this.layoutManager = innerLayoutMDManager;
        setLayoutManager(innerLayoutMDManager);
        adapter.setItems(this.actionItems);
        adapter.setEditMode(editMode);
        adapter.setListener(actionClickListener);
        setAdapter(adapter);
        ViewUtils.disableItemAnimation(this);
    }

    public void scrollToType(int actionType) {
        try {
            if (this.adapter != null) {
                // indexOfType returns -1 for an absent type, and the bounds check skips it along
                // with position 0. Any exception thrown while scrolling is swallowed.
                int typePosition = this.adapter.indexOfType(actionType);
                if (typePosition > 0 && typePosition < this.adapter.getItemCount()) {
                    scrollToPosition(typePosition);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setItemsEnabled(int type, boolean z) {
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.setItemsEnabled(type, z);
        }
    }

    /**
     * Nothing happens when the item is absent, the adapter is null or the state already matches,
     * so only a real change rebinds that one row.
     */
    public void setItemSecond(int actionType, boolean isSecondary) {
        ActionItem item = findItemByType(actionType);
        if (item != null && adapter != null && item.isSecond() != isSecondary) {
            item.setSecond(isSecondary);
            adapter.notifyItemChanged(item);
        }
    }

    public ActionAdapter getActionAdapter() {
        return adapter;
    }

    public int getItemCount() {
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            return actionAdapter.getItemCount();
        }
        return 0;
    }

    public ActionItem getSelectItem() {
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            return actionAdapter.getSelectedItem();
        }
        return null;
    }

    public void setActionItems(List<ActionItem> items) {
        if (centerPadding) {
            // Each side is padded by half of one slot when the screen width is split into size+1
            // slots. For example, 1080 px and 4 items give 1080/5 = 216 by integer division, then
            // 216/2.0f = 108 px per side. An empty list divides by 1 and pads half the screen
            // width.
            int w = (int) ((this.context.getResources().getDisplayMetrics().widthPixels / (items.size() + 1)) / 2.0f);
            setPadding(w, 0, w, 0);
        }
        // items must be a different list from actionItems, because clearing actionItems first
        // would otherwise leave both copies empty.
        this.actionItems.clear();
        this.actionItems.addAll(items);
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.setItems(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the flag in the adapter without a notify, so rows already on screen keep their
     * current icons until they are rebound.
     */
    public void setEditMode(boolean z) {
        this.editMode = z;
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.setEditMode(z);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionClickListener = listener;
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.setListener(listener);
        }
    }

    /**
     * Rebinds the old and new selected rows, then smooth-scrolls only to a valid position. A
     * negative index clears the selection without scrolling.
     */
    public void setSelectIndex(int index) {
        ActionAdapter actionAdapter = this.adapter;
        if (actionAdapter != null) {
            actionAdapter.setSelected(index);
            if (index >= 0 && index < this.layoutManager.getItemCount()) {
                smoothScrollToPosition(index);
            }
        }
    }

    /**
     * Maps each item's action type to a view type and rebinds rows to reflect selection, enabled
     * state, secondary mode, badges and edge margins.
     */
    public static class ActionAdapter extends Adapter<ActionViewHolder> {

        public int screenWidth;
        public OnActionClickListener listener;
        /**
         * -1 means nothing is selected; getSelectedItem treats any out-of-range value the same
         * way.
         */
        public int selectedIndex = -1;
        public List<ActionItem> items = new ArrayList<>();
        public boolean editMode;
        public boolean fitWidth;
        private final RecyclerView recyclerView;
        /**
         * These hold the action types of the first and last items from the latest non-empty
         * setItems. Binding and view creation compare types, not positions, to find the edge rows.
         */
        public int firstType;
        public int lastType;
        boolean useMargins = false;
        /**
         * When true, rows of types 102, 106, 108 and 109 are disabled and drawn at half alpha.
         */
        boolean disabled = false;

        public ActionAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Gives the item width for the action_recycler_2 layout. For example, a 1080 px screen at
         * density 2.0 makes 600 dp equal 1200 px, so 5 items get 1200/5 = 240 px each; on a 1500
         * px screen they would get 300 px.
         */
        public static int computeItemWidth(Context context, int totalItems) {
            Resources r = context.getResources();

            float screenWidthPx = MainMDActivity.getScreenWidth(context);

            float desiredWidthPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    600.0F,
                    r.getDisplayMetrics()
            );

            // the larger of the two widths is shared evenly between the items
            float menuWidthPx = !(desiredWidthPx < screenWidthPx) ? desiredWidthPx : screenWidthPx;

            int itemWidth = (int) (menuWidthPx / totalItems);

            return itemWidth;
        }

        // Notifies directly when the list is idle, otherwise retries on a later frame once no
        // layout is being computed.
        private void notifyItemSafely(final int position) {
            // A negative position requests a full refresh instead of a single row. The posted
            // runnable re-posts itself while layout is still running but does not wait for
            // scrolling to stop, and it uses the position captured at call time.
            if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                if (position < 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(position);
                }
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(this);
                            return;
                        }
                        if (position < 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return this.items.size();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemViewType(int i2) {
            return this.items.get(i2).getActionType();
        }

        /**
         * Rebinds the previously selected row so its icon can return to the normal drawable; does
         * nothing when no valid row was selected.
         */
        public void clearSelected() {
            int i2 = this.selectedIndex;
            if (i2 >= 0 && i2 < getItemCount()) {
                int prev = this.selectedIndex;
                this.selectedIndex = -1;
                notifyItemSafely(prev);
            }
        }

        /**
         * Linear search that returns the first matching position, or -1.
         */
        public int indexOfType(int actionType) {
            for (int i2 = 0; i2 < this.items.size(); i2++) {
                if (this.items.get(i2).getActionType() == actionType) {
                    return i2;
                }
            }
            return -1;
        }

        public void setListener(OnActionClickListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the references, so later changes to the caller's list do not reach this list
         * while the ActionItem objects stay shared. No notify happens here, so the caller must
         * refresh.
         */
        public void setItems(List<ActionItem> items) {
            this.items.clear();
            this.items.addAll(items);
            // An empty list leaves firstType and lastType at their previous values.
            if (items.size() > 0) {
                this.firstType = items.get(0).getActionType();
                this.lastType = items.get(items.size() - 1).getActionType();
            }
        }

        public void setEditMode(boolean z) {
            this.editMode = z;
        }

        public ActionItem getSelectedItem() {
            int i2 = this.selectedIndex;
            if (i2 >= 0 && i2 < this.items.size()) {
                return this.items.get(this.selectedIndex);
            }
            return null;
        }

        /**
         * Setting the same index does nothing. Otherwise the previous and new rows are each
         * rebound when inside 0..count-1, so passing -1 simply clears the selection.
         */
        public void setSelected(int i2) {
            int i3 = this.selectedIndex;
            if (i2 != i3) {
                this.selectedIndex = i2;
                if (i3 >= 0 && i3 < getItemCount()) {
                    notifyItemSafely(i3);
                }
                int i4 = this.selectedIndex;
                if (i4 >= 0 && i4 < getItemCount()) {
                    notifyItemSafely(this.selectedIndex);
                }
            }
        }

        public void notifyItemChanged(ActionItem item) {
            // List.indexOf matches by equals; an item not in the list is ignored.
            int indexOf = this.items.indexOf(item);
            if (indexOf >= 0 && indexOf < getItemCount()) {
                notifyItemSafely(indexOf);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(ActionViewHolder actionViewHolder, int position) {
            Context context = actionViewHolder.itemView.getContext();
            ContextCompat.getColor(context, R.color.ar);
            ContextCompat.getColor(context, R.color.a0);
            ContextCompat.getColor(context, R.color.a1);
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            if (fitWidth) {
                getItemCount();
            }
            ActionItem actionItem = this.items.get(position);
            // Only these four types follow the adapter-wide disabled flag; this block leaves all
            // other types untouched.
            if (actionItem.getActionType() == 102 || actionItem.getActionType() == 106 || actionItem.getActionType() == 108 || actionItem.getActionType() == 109) {
                actionViewHolder.itemView.setEnabled(!disabled);
                actionViewHolder.itemView.setAlpha(disabled ? 0.5f : 1.0f);
            }
            actionItem.getActionType();
            // Secondary drawables are used only when the item is secondary and at least one
            // secondary drawable id is non-zero.
            if (actionItem.isSecond() && (actionItem.getSecondNormalDrawableId() != 0 || actionItem.getSecondSelectDrawableId() != 0)) {
                // In edit mode the normal drawable is always shown. Otherwise the select drawable
                // shows when the item is enabled and checked, or when this is the selected row.
                // For example, an enabled, unchecked item with selectedIndex 2 shows the select
                // drawable at position 2 and the normal one at position 3. The same rule applies
                // on the non-secondary branch.
                actionViewHolder.iconRef.get().setImageResource((editMode || (!actionItem.isEnable() || !actionItem.isChecked()) && selectedIndex != position) ? actionItem.getSecondNormalDrawableId() : actionItem.getSecondSelectDrawableId());
            } else {
                actionViewHolder.iconRef.get().setImageResource((editMode || (!actionItem.isEnable() || !actionItem.isChecked()) && selectedIndex != position) ? actionItem.getNormalDrawableId() : actionItem.getSelectDrawableId());
            }
            // Disabled items are dimmed to half alpha rather than hidden, and the label below gets
            // the same treatment.
            actionViewHolder.iconRef.get().setAlpha(actionItem.isEnable() ? 1.0f : 0.5f);
            if (actionViewHolder.labelRef != null) {
                // The secondary name is used only for a secondary item with a non-blank secondName
                // or a non-zero secondNameResId. In each case the string takes priority over the
                // resource id.
                if (!actionItem.isSecond() || (UiUtils.isNullOrBlank(actionItem.getSecondName()) && actionItem.getSecondNameResId() == 0)) {
                    if (UiUtils.isNullOrBlank(actionItem.getActionName())) {
                        actionViewHolder.labelRef.get().setText(actionItem.getActionNameResId());
                    } else {
                        actionViewHolder.labelRef.get().setText(actionItem.getActionName());
                    }
                } else if (UiUtils.isNullOrBlank(actionItem.getSecondName())) {
                    actionViewHolder.labelRef.get().setText(actionItem.getSecondNameResId());
                } else {
                    actionViewHolder.labelRef.get().setText(actionItem.getSecondName());
                }
                actionViewHolder.labelRef.get().setAlpha(actionItem.isEnable() ? 1.0f : 0.5f);
            }

            // Types 104, 103 and 108 take their badge visibility from PromptManager state, while
            // every other type shows the badge only when the item is locked.
            if (actionItem.getActionType() == 104) {
                boolean pending = PromptManager.isNewEmojiPending();
                ViewUtils.setVisibilitySafe(actionViewHolder.badgeRef.get(), pending ? View.VISIBLE : View.GONE);
            } else if (actionItem.getActionType() == 103) {
                boolean z2 = PromptManager.shouldShowTip("sticker") || PromptManager.shouldShowTip("sticker_unlock");
                ViewUtils.setVisibilitySafe(actionViewHolder.badgeRef.get(), z2 ? View.VISIBLE : View.GONE);
            } else if (actionItem.getActionType() == 108) {
                boolean z2 = PromptManager.shouldShowTip("record");
                ViewUtils.setVisibilitySafe(actionViewHolder.badgeRef.get(), z2 ? View.VISIBLE : View.GONE);
            } else {
                ViewUtils.setVisibilitySafe(actionViewHolder.badgeRef.get(), actionItem.isLocked() ? View.VISIBLE : View.GONE);
            }
            // A new listener is attached on every bind so it captures this item and its bind-time
            // position.
            actionViewHolder.itemView.setOnClickListener(new ActionClickListener(actionItem, position));
            ViewGroup.MarginLayoutParams p;
            // Margins are keyed by type, so any row whose type equals firstType gets the start
            // margin and any row equal to lastType gets the end margin. The value is 12 dp with
            // useMargins and 0 dp otherwise, so the 0 dp branch undoes an earlier 12 dp on a
            // recycled edge row. The early returns only skip margin work.
            if (useMargins) {
                if (actionItem.getActionType() == this.firstType) {
                    ViewGroup.LayoutParams root = actionViewHolder.itemView.getLayoutParams();
                    if (!(root instanceof RecyclerView.LayoutParams)) {
                        return;
                    }
                    p = (RecyclerView.LayoutParams) root;
                    p.setMarginStart(ViewUtils.dpToPxInt(12));
                } else if (actionItem.getActionType() == this.lastType) {
                    ViewGroup.LayoutParams root = actionViewHolder.itemView.getLayoutParams();
                    if (!(root instanceof RecyclerView.LayoutParams)) {
                        return;
                    }
                    p = (RecyclerView.LayoutParams) root;
                    p.setMarginEnd(ViewUtils.dpToPxInt(12));
                }
            } else {
                if (actionItem.getActionType() == this.firstType) {
                    ViewGroup.LayoutParams root = actionViewHolder.itemView.getLayoutParams();
                    if (!(root instanceof RecyclerView.LayoutParams)) {
                        return;
                    }
                    p = (RecyclerView.LayoutParams) root;
                    p.setMarginStart(ViewUtils.dpToPxInt(0));
                } else if (actionItem.getActionType() == this.lastType) {
                    ViewGroup.LayoutParams root = actionViewHolder.itemView.getLayoutParams();
                    if (!(root instanceof RecyclerView.LayoutParams)) {
                        return;
                    }
                    p = (RecyclerView.LayoutParams) root;
                    p.setMarginEnd(ViewUtils.dpToPxInt(0));
                }
            }

        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate;
            // i is the action type from getItemViewType. The listed types use the action_recycler
            // layout, and all other types use action_recycler_2 sized by computeItemWidth.
            if (i == 230 || i == 231 || i == 232 || i == 233 || i == 234 || i == 235 || i == 330 || i == 331 || i == 332 || i == 236) {
                inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_recycler, viewGroup, false);
            } else {
                inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_recycler_2, viewGroup, false);
                final LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.ll_action_layout);
                // The width is computed from the item count at creation time, so a holder created
                // before a setItems with a different count keeps its old width until it is
                // recreated.
                int w = computeItemWidth(inflate.getContext(), items.size());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = w;
                linearLayout.setLayoutParams(layoutParams);
                View bgMainMD = inflate.findViewById(R.id.bg_main);
                bgMainMD.setVisibility(View.VISIBLE);
                View bgCornerMD = inflate.findViewById(R.id.bg_conner);
                bgCornerMD.setVisibility(View.INVISIBLE);
                bgCornerMD.setBackground(null);
                final TextView labelMD = (TextView) inflate.findViewById(R.id.by);
                // Whatever the earlier visibility calls set, both background views end up GONE and
                // the label ends up visible.
                bgMainMD.setVisibility(View.GONE);
                bgCornerMD.setVisibility(View.GONE);
                labelMD.setVisibility(View.VISIBLE);
                // Only the label of a row whose type matches the last item's type gets a 3 dp end
                // margin.
                if (i == lastType) {
                    ViewGroup.LayoutParams rootParams = labelMD.getLayoutParams();
                    if (rootParams instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootParams;
                        lp.setMarginEnd(ViewUtils.dpToPxInt(3));
                    }
                }
            }
            return new ActionViewHolder(inflate);
        }

        /**
         * Sets the enabled flag on every item of types 104, 102, 108, 109 and 106, and rebinds
         * each of those rows.
         */
        public void setItemsEnabled(int i, boolean z) {
            for (int i2 = 0; i2 < this.items.size(); i2++) {
                ActionItem item = this.items.get(i2);
                int actionType = item.getActionType();
                if (actionType == 104 || actionType == 102 || actionType == 108 || actionType == 109 || actionType == 106) {
                    item.setEnable(z);
                    notifyItemSafely(i2);
                }
            }
        }

        /**
         * Uses a full refresh (position -1) because the flag affects several rows at once.
         */
        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            notifyItemSafely(-1);
        }

        /**
         * Refreshes everything only when the value actually changes, calling notifyDataSetChanged
         * directly rather than through notifyItemSafely.
         */
        public void setUseMargins(boolean useMargins) {
            if (this.useMargins != useMargins) {
                this.useMargins = useMargins;
                notifyDataSetChanged();
            }
        }

        /**
         * Created per row in onBindViewHolder; position is the bind-time position, not a live
         * adapter position.
         */
        public class ActionClickListener implements View.OnClickListener {
            public final ActionItem item;
            public final int position;

            public ActionClickListener(ActionItem item, int position) {
                this.item = item;
                this.position = position;
            }

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Disabled items never reach the listener. A disabled item of type 104 shows a
                // toast instead, and other disabled items do nothing.
                if (listener != null && item.isEnable()) {
                    listener.onActionClick(this.item, this.position, view);
                }
                if (!item.isEnable() && item.getActionType() == 104) {
                    ViewUtils.showToastSafe(view.getContext(), R.string.ff);
                }
            }
        }
    }

    /**
     * Receives the tapped item, its bind-time position and the clicked view.
     */
    public interface OnActionClickListener {
        void onActionClick(ActionItem item, int i, View view);
    }

    /**
     * Looks up the icon, label and badge children once per inflated row; binding then reads them
     * through weak references.
     */
    private static class ActionViewHolder extends RecyclerView.ViewHolder {
        public WeakReference<ImageView> iconRef;
        public WeakReference<TextView> labelRef;
        public WeakReference<View> badgeRef;

        public ActionViewHolder(View view) {
            super(view);
            this.iconRef = new WeakReference<>((ImageView) view.findViewById(R.id.br));
            this.labelRef = new WeakReference<>((TextView) view.findViewById(R.id.by));
            this.badgeRef = new WeakReference<>(view.findViewById(R.id.c0));
        }
    }
}
