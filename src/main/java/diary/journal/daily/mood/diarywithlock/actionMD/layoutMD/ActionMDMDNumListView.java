/*
 * Shows a three-column grid of numbered-list style entries and reports picks and the confirm or
 * close outcome to one NumListListener. The constructors only inflate the layout. onFinishInflate
 * then fills the fixed entry list, builds the adapter over it and wires the click handlers, so the
 * adapter-backed methods return null or do nothing until inflation finishes. Entry taps come back
 * through onEntryClick. Button taps reach onClick, which also sets the flag read by
 * consumeCloseFlag.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;

import java.util.ArrayList;
import java.util.List;

import adapter.NumListAdapter;

import listener.EntryClickListener;
import listener.NumListListener;

import app.util.ViewUtils;

public class ActionMDMDNumListView extends FrameLayout implements View.OnClickListener, EntryClickListener<NumListMDEntry> {

    public Context context;
    public RecyclerView recyclerView;
    public NumListAdapter numListAdapter;
    public NumListListener numListListener;
    public List<NumListMDEntry> entries = new ArrayList<>();
    /**
     * Set only by the close button and cleared by consumeCloseFlag, so a close is reported once to
     * whoever polls it.
     */
    boolean closeHandled = false;


    public ActionMDMDNumListView(Context context) {
        super(context);
        initView(context);
    }

    public ActionMDMDNumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called by the adapter for each tapped entry. Only the entry is forwarded and the position is
     * dropped; taps are lost while no listener is set.
     */
    @Override
    public void onEntryClick(NumListMDEntry entry, int position) {
        if (numListListener != null) {
            numListListener.onNumListSelected(entry);
        }
    }

    public final void initView(Context context) {
        this.context = context;
        // Attaches the inflated children to this frame, which the id lookups in onFinishInflate
        // depend on.
        LayoutInflater.from(context).inflate(R.layout.action_num_list_view, this, true);
    }

    public NumListMDEntry getCurrentNumListEntry() {
        if (numListAdapter != null) {
            return numListAdapter.getSelectedEntry();
        }
        return null;
    }


    // Returns false once after the close button was pressed, then resets the flag.
    public boolean consumeCloseFlag() {
        if (!closeHandled) {
            return true;
        }
        closeHandled = false;
        return false;
    }

    @Override
    public void onClick(View v) {
        // vv confirms and imgClose cancels; a clicked view whose id is neither does nothing.
        if (v.getId() == R.id.vv) {
            if (numListListener != null) {
                numListListener.onActionResult(true);
            }
        } else if (v.getId() == R.id.imgClose) {
            // Set before notifying, so a listener that calls consumeCloseFlag during
            // onActionResult already sees the close.
            closeHandled = true;
            if (numListListener != null) {
                numListListener.onActionResult(false);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Cleared first so a second inflate does not append a duplicate set. The add order fixes
        // each entry's grid position: the 16 entries fill five rows of three, plus one cell
        // holding md_done.
        entries.clear();
        entries.add(new NumListMDEntry("md_Dots"));
        entries.add(new NumListMDEntry("md_digital"));
        entries.add(new NumListMDEntry("md_star"));
        entries.add(new NumListMDEntry("md_tree"));
        entries.add(new NumListMDEntry("md_cloud"));
        entries.add(new NumListMDEntry("md_flower"));
        entries.add(new NumListMDEntry("md_heart"));
        entries.add(new NumListMDEntry("md_gift"));
        entries.add(new NumListMDEntry("md_pet"));
        entries.add(new NumListMDEntry("md_rainbow"));
        entries.add(new NumListMDEntry("md_clover"));
        entries.add(new NumListMDEntry("md_bow"));
        entries.add(new NumListMDEntry("md_sun"));
        entries.add(new NumListMDEntry("md_lemon"));
        entries.add(new NumListMDEntry("md_straw"));
        entries.add(new NumListMDEntry("md_done"));

        recyclerView = findViewById(R.id.vw);
        // Three spans per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        ViewUtils.disableItemAnimation(recyclerView);
        numListAdapter = new NumListAdapter(entries);
        recyclerView.setAdapter(numListAdapter);
        // Registers this view so that onEntryClick receives taps.
        numListAdapter.setListener(this);

        findViewById(R.id.vv).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
        setOnClickListener(this);
    }


    /**
     * Matching by name is left to the adapter; before inflation finishes the call is ignored.
     */
    public void setItemSelected(String itemName) {
        if (numListAdapter != null) {
            numListAdapter.selectByName(itemName);
        }
    }

    public void setNumListListener(NumListListener listener) {
        this.numListListener = listener;
    }
}
