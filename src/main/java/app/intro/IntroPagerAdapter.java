/*
 * Pager adapter that builds one intro page per IntroItem. Each page inflates layout_screen and
 * sets its title and description at once. It then loads the page image through a BackgroundTask
 * and sets it in onPostExecute. The page View itself serves as the key object, matched by identity
 * in isViewFromObject and removed in destroyItem.
 */
package app.intro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.List;

import app.util.BackgroundTask;

public class IntroPagerAdapter extends PagerAdapter {
    Context context;
    List<IntroItem> intros;

    public IntroPagerAdapter(Context context, List<IntroItem> intros) {
        this.context = context;
        this.intros = intros;
    }

    @Override
    public int getCount() {
        return intros.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The adapter's stored context serves both for inflating the page and for loading the
        // drawable in the background.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutSlide = R.layout.layout_screen;
        // The page is inflated with no parent, so its root layout params are not taken from the
        // container. It is added to the container manually below.
        View view = inflater.inflate(layoutSlide, null);

        final ImageView imgIntro = (ImageView) view.findViewById(R.id.img_intro);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView description = (TextView) view.findViewById(R.id.tv_description);

        title.setText(intros.get(position).getTitle());
        description.setText(intros.get(position).getDescription());
        new BackgroundTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Drawable drawable = null;
                try {
                    // Any failure leaves the drawable null, so the ImageView keeps whatever the
                    // layout gives it. The list is read again by position on the background
                    // thread.
                    drawable = context.getDrawable(intros.get(position).getImageRes());
                } catch (Exception e) {

                }
                return drawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // A page destroyed before the task finishes still gets its detached ImageView set,
                // with no visible effect.
                if (drawable != null) {
                    imgIntro.setImageDrawable(drawable);
                }
            }
        }.execute();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
