/*
 * Feeds a ViewPager with one ImageView page per image address, each loaded by Glide.
 */
package com.pelnetro.hartpick.Utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnetro.hartpick.R;

import java.util.ArrayList;

/**
 * Photo pager of a post: one page per image address, loaded with Glide.
 */
public class ImagesAdapter extends PagerAdapter {

    /**
     * The list passed in is kept as is, and getCount reads its size on every call.
     */
    private ArrayList<String> mImages;
    private Context mContext;
    private LayoutInflater mInflater;

    public ImagesAdapter(ArrayList<String> images, Context context, LayoutInflater inflater) {
        mImages = images;
        mContext = context;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView, the one instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without being attached and then added by hand, so the same view can
        // be returned here and removed again in destroyItem.
        ImageView mPage = (ImageView) mInflater.inflate(R.layout.image_page, container, false);
        Glide.with(mContext).load(mImages.get(position)).into(mPage);
        container.addView(mPage);
        return mPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
