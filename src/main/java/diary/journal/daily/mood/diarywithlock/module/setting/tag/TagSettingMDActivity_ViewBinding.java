/*
 * Binds five views of TagSettingMDActivity, the list, toolbar, image, main view and bottom ad
 * container, looked up by id under the given root, into its fields; the required-view lookups fail
 * on a missing or wrongly typed view. unbind nulls the same five fields and drops the reference to
 * the activity.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.tag;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class TagSettingMDActivity_ViewBinding implements Unbinder {
  private TagSettingMDActivity target;

  public TagSettingMDActivity_ViewBinding(TagSettingMDActivity target, View source) {
    this.target = target;

    target.mRVTag = Utils.findRequiredViewAsType(source, R.id.z8, "field 'mRVTag'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.a5_, "field 'mToolbar'", Toolbar.class);
    target.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
    target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.rlBottomAdContainer = Utils.findRequiredViewAsType(source, R.id.mp_rl_banner_adaptive, "field 'rlBottomAdContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TagSettingMDActivity target = this.target;
    // Calling unbind twice throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVTag = null;
    target.mToolbar = null;
    target.imgCustom = null;
    target.mainView = null;
    target.rlBottomAdContainer = null;
  }
}
