/*
 * Pages through the image URLs from the "imgs" argument, one inflated page per image. Each page
 * shows a placeholder until the image loader fills it and is tagged with its URL. cIndex follows
 * the visible page through the page-change listener, and delete removes that page from the views
 * list that the pager adapter shares. Cancel finishes without setting a result, done returns the
 * URLs of the remaining pages in order under "result", and deleting the last remaining page
 * returns an empty list at once. When "editable" is false, the button area is hidden.
 */
package com.renvitix.ad.module.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图浏览、编辑用这个Fragment
 */
public class CPhotoViewFragment extends BFragment {

    View vCancel;
    View vDelete;
    View vDone;
    View handleArea;

    ViewPager mViewager;
    PhotoAdapter adapter;
    /**
     * Index of the page shown, set by pageChange and after each delete; delete removes the view at
     * this index.
     */
    int cIndex = 0;
    int selectItem = 0;
    boolean editable = true;

    List<String> imgs = null;

    ArrayList<View> views = new ArrayList<View>();

    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (vCancel == v) {
                getActivity().finish();
            } else if (vDelete == v) {
                // With one page left, delete ends the screen and reports an empty list instead of
                // leaving an empty pager.
                if (views.size() == 1) {
                    Intent i = new Intent();
                    ArrayList<String> result = new ArrayList<String>();
                    i.putStringArrayListExtra("result", result);
                    getActivity().setResult(getActivity().RESULT_OK, i);
                    getActivity().finish();
                } else {
                    // Detaching every page first lets the adapter add the views again from
                    // scratch, since getItemPosition returns POSITION_NONE for all of them.
                    mViewager.removeAllViews();
                    views.remove(cIndex);
                    // views is the same list the adapter already holds, so this call mainly
                    // triggers the refresh.
                    adapter.notifyDataSetChanged(views);
                    // The pager keeps its index (or moves to the new last page), so the page shown
                    // now is the one the next delete removes.
                    cIndex = mViewager.getCurrentItem();
                }
            } else if (vDone == v) {
                ArrayList<String> result = new ArrayList<String>();
                for (View page : views) {
                    // Each page's tag is the URL it was built from, so deleted pages drop out of
                    // the result.
                    result.add((String) page.getTag());
                }
                Intent i = new Intent();
                i.putStringArrayListExtra("result", result);
                getActivity().setResult(getActivity().RESULT_OK, i);
                getActivity().finish();
            }
        }
    };

    ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            cIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photopicker_cphotoview, container, false);
    }

    @Override
    protected void doView() {
        super.doView();
        vCancel = findView(R.id.photo_cancel);
        vDelete = findView(R.id.photo_delete);
        vDone = findView(R.id.photo_ok);
        mViewager = findView(R.id.viewpager);
        handleArea = findViewById(R.id.photo_handlerarea);
    }

    @Override
    protected void doListeners() {
        super.doListeners();
        vCancel.setOnClickListener(viewClick);
        vDelete.setOnClickListener(viewClick);
        vDone.setOnClickListener(viewClick);
        mViewager.setOnPageChangeListener(pageChange);
    }

    @Override
    protected void doHandler(Bundle bundle) {
        super.doHandler(bundle);
        // A missing "imgs" key gives an empty pager.
        imgs = bundle.containsKey("imgs") ? bundle.getStringArrayList("imgs") : new ArrayList<String>();
        if (bundle.containsKey("editable")) {
            editable = bundle.getBoolean("editable");
        }
        if (bundle.containsKey("selectItem")) {
            selectItem = bundle.getInt("selectItem");
        }
        // If building a page throws, the pages built before it are kept and the rest are skipped.
        try {
            for (int i = 0, len = imgs.size(); i < len; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_cphotoview, null);
                ImageView iv = (ImageView) view.findViewById(R.id.cphotoview_dragimageview);
                iv.setImageDrawable(getResources().getDrawable(R.drawable.pictures_no));
                ImageLoaderHelper.getInstance(getActivity()).getImageLoader().displayImage(imgs.get(i), iv);
                view.setTag(imgs.get(i));
                views.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!editable) {
            handleArea.setVisibility(View.GONE);
        }
        adapter = new PhotoAdapter(views);
        mViewager.setAdapter(adapter);
        // Position 0 is the pager's default, so only other positions need setting; the move is
        // animated.
        if (selectItem != 0) {
            mViewager.setCurrentItem(selectItem, true);
        }
    }

    /**
     * Holds the fragment's views list by reference and uses those views directly as the page
     * objects.
     */
    class PhotoAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public void notifyDataSetChanged(ArrayList<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        public PhotoAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            int size = 0;
            if (views != null) {
                size = views.size();
            }
            // Pages are added at child index 0. Any exception from addView, such as one for a view
            // that already has a parent, is dropped, and the view is still returned so
            // isViewFromObject can match it.
            try {
                ((ViewPager) container).addView(views.get(position % size), 0);
            } catch (Exception e) {
            }
            return views.get(position % size);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes the pager destroy and re-create all
            // pages on each data change, so removed views leave and the remaining indices shift.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            int size = 0;
            if (views != null) {
                size = views.size();
            }
            ((ViewPager) container).removeView(views.get(position % size));
        }

    }


}
