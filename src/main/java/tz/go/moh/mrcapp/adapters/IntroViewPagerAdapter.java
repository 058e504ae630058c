/*
 * Supplies the intro slides to a ViewPager, building one page per ScreenItem with its title,
 * description and image. instantiateItem inflates a page and adds it to the container.
 * isViewFromObject matches a page to its key because that key is the page view itself, and
 * destroyItem removes the view when the pager drops that position.
 */
package tz.go.moh.mrcapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.models.ScreenItem;

//ADAPTER FOR VIEW PAGER
public class IntroViewPagerAdapter extends PagerAdapter {

    List<ScreenItem> mListScreen;
    Context mContext;

    public IntroViewPagerAdapter(Context mContext, List<ScreenItem> mListScreen) {
        this.mContext = mContext;
        this.mListScreen = mListScreen;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the page is added to the container by hand below.
        View layOutScreen = inflater.inflate(R.layout.layout_screen, null);

        ImageView imgSlide = layOutScreen.findViewById(R.id.intro_img);
        TextView title = layOutScreen.findViewById(R.id.intro_title);
        TextView description = layOutScreen.findViewById(R.id.intro_description);

        title.setText(mListScreen.get(position).getTitle());
        description.setText(mListScreen.get(position).getDescription());
        imgSlide.setImageResource(mListScreen.get(position).getScreenImg());

        // PagerAdapter does not attach the returned object itself, so the page must be added here
        // to appear.
        container.addView(layOutScreen);

        return layOutScreen;
    }

    @Override
    public int getCount() {
        return mListScreen.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
        // An identity check is enough because instantiateItem returns the page view as its key.
        return v == obj;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
