/*
 * Supplies pages to a support-library ViewPager from a list of PageInfo entries. Each position
 * gets a freshly inflated pager_item layout filled from the matching entry, so no views are
 * recycled. instantiateItem adds the layout to the container and returns that same view as the
 * page key, and destroyItem later removes it.
 */
package com.privenex.carpus.test;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.carpus.R;

import java.util.List;

public class TutoViewPagerAdapter extends PagerAdapter {

      /**
       * Holds the caller's list by reference; getCount reads its size on each call.
       */
      private List<PageInfo> mPages;

      private Context mContext;


      public TutoViewPagerAdapter(Context context, List<PageInfo> pages) {
            mContext = context;
            mPages = pages;
      }

      @Override
      public int getCount() {
            return mPages.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated layout itself, so identity comparison is enough.
            return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false because the view is added explicitly below; passing the
            // container still gives it matching layout params.
            View layout = inflater.inflate(R.layout.pager_item, container, false);
            ImageView img = (ImageView) layout.findViewById(R.id.image);
            TextView title = (TextView) layout.findViewById(R.id.title);
            TextView desc = (TextView) layout.findViewById(R.id.description);

            TextView imgTitle = (TextView) layout.findViewById(R.id.image_title);
            TextView legend = (TextView) layout.findViewById(R.id.legend);

            PageInfo info = mPages.get(position);
            img.setImageResource(info.imageRes);
            title.setText(info.title);
            desc.setText(info.description);

            imgTitle.setText(info.imageTitle);
            legend.setText(info.legend);

            // A zero resource id or a null text hides the matching view with GONE so it takes no
            // space; the setters above have already run with those values.
            if (info.imageRes==0)
                img.setVisibility(View.GONE);

            if (info.title==null)
                title.setVisibility(View.GONE);

            if (info.description==null)
                desc.setVisibility(View.GONE);

            if (info.imageTitle==null)
                imgTitle.setVisibility(View.GONE);

            if (info.legend==null)
                legend.setVisibility(View.GONE);

            // The returned object must be this added view, since isViewFromObject compares by
            // identity and destroyItem casts it back to a View.
            container.addView(layout);
            return layout;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
      }

}
