package com.mirivik.cmpoints.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirivik.cmpoints.R;

public class ImageLoader {
    public ImageLoader() {
    }

    /**
     * 加载图片，带加载中和加载失败的占位图
     *
     * @param context   上下文
     * @param imageUrl  图片地址，缺少协议时补上 http://
     * @param imageView 显示图片的控件
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        String localImageUrl = imageUrl;
        if (!imageUrl.startsWith("http")) {
            localImageUrl = "http://" + imageUrl;
        }
        try {
            Glide.with(context)
                    .load(localImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.pict_loading)
                    .error(R.drawable.pict_defeated)
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param imageUrl  图片地址，缺少协议时补上 http://
     * @param imageView 显示图片的控件
     */
    public static void loadImageSimple(Context context, String imageUrl, ImageView imageView) {
        String localImageUrl = imageUrl;
        // Same prefix rule as loadImage; a null imageUrl throws here too.
        if (!imageUrl.startsWith("http")) {
            localImageUrl = "http://" + imageUrl;
        }
        try {
            Glide.with(context)
                    .load(localImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
        }
    }
}
