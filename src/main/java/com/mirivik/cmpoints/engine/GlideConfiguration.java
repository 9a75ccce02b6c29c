/*
 * Glide module that leaves component registration empty and asks Glide to prefer decoding images
 * as ARGB_8888, which gives full colour and alpha at the cost of more memory.
 */
package com.mirivik.cmpoints.engine;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Description : 自定义 Glide 配置
 */
public class GlideConfiguration implements GlideModule {
	@Override
	public void registerComponents(Context context, Glide glide) {

	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// 定义 Format 为 ARGB_8888
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}
}
