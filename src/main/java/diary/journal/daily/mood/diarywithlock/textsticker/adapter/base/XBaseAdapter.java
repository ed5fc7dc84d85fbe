/*
 * Base for the sticker adapters built on BaseQuickAdapter, with each subclass supplying its row
 * layout through getLayoutResId. The constructor stores the context, takes the layout for view
 * type 0, turns on load animation and passes 10 to setNotDoAnimationCount. onCreateViewHolder asks
 * again for each view type.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class XBaseAdapter<T> extends BaseQuickAdapter<T, XBaseViewHolder> {

    public final String className = getClass().getSimpleName();


    public XBaseAdapter(Context context) {
        this(context, null);
    }

    public XBaseAdapter(Context context, List<T> data) {
        super(data);
        mContext = context;

        // This runs before subclass field initializers, so implementations must not depend on
        // subclass fields.
        mLayoutResId = getLayoutResId(0);
        openLoadAnimation();
        setNotDoAnimationCount(10);

    }

    public abstract int getLayoutResId(int viewType);

    public void setItems(List<T> items) {
        // Does not notify the view; a caller whose list is already shown must refresh it.
        this.mData = items;
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before calling super so that the base class inflates this view type's layout.
        mLayoutResId = getLayoutResId(viewType);
        XBaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        return viewHolder;
    }


}
