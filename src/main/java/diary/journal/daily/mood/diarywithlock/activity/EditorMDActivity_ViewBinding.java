/*
 * Binds EditorMDActivity's views for Butter Knife. The constructor looks up the editor container,
 * the bottom action view and the eye-protect image as required views, and routes eye-protect and
 * the optional close, preview and save views to activity.onClick through debouncing listeners.
 * unbind clears those fields and listeners, and it may run only once per binding.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;

public class EditorMDActivity_ViewBinding implements Unbinder {
    private EditorMDActivity target;

    private View eyeprotectView;
    private View closeView;
    private View previewView;
    private View saveView;

    public EditorMDActivity_ViewBinding(EditorMDActivity activity, View source) {
        this.target = activity;
        // findRequiredView throws when the id is absent; the quoted field text is used in that
        // error message.
        activity.editorMDContainer = Utils.findRequiredViewAsType(source, R.id.editorContainer, "field 'editorMDContainer'", EditorMDContainer.class);
        activity.viewActionBottom = Utils.findRequiredView(source, R.id.e_, "field 'viewActionBottom'");
        View eye = Utils.findRequiredView(source, R.id.imgEyeprotecter, "field 'imgEyeprotect'");
        activity.imgEyeprotect = Utils.castView(eye, R.id.imgEyeprotecter, "field 'imgEyeprotect'", ImageView.class);
        eyeprotectView = eye;
        eye.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });

        // The close, preview and save views are optional, and they are stored and wired only when
        // the layout contains them.
        View view;

        view = source.findViewById(R.id.imgClose);
        if(view != null){
            closeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
        }

        view = source.findViewById(R.id.imgPreview);
        if(view != null){
            previewView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
        }

        view = source.findViewById(R.id.tvSave);
        if(view != null){
            saveView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
        }
    }

    /**
     * A second call finds target null and throws IllegalStateException. The optional views are
     * null-checked because they may never have been found.
     */
    @Override
    public void unbind() {
        EditorMDActivity bound = this.target;
        if (bound == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            bound.editorMDContainer = null;
            bound.viewActionBottom = null;
            bound.imgEyeprotect = null;
            this.eyeprotectView.setOnClickListener(null);
            this.eyeprotectView = null;

            if(closeView != null){
                closeView.setOnClickListener(null);
                closeView = null;
            }

            if(previewView != null){
                previewView.setOnClickListener(null);
                previewView = null;
            }

            if(saveView != null){
                saveView.setOnClickListener(null);
                saveView = null;
            }
        }
    }
}
