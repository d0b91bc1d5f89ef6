/*
 * List entry that carries a loaded bitmap. getHashKey hashes getKey() once and reuses the result,
 * recomputing only while the stored hash is null or empty.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;

public abstract class ImageItem {
	//item的key
	private String key;
	//对应的图片bitmap
	public Bitmap bitmap;

	public abstract  String getKey();
	public String getHashKey(){
		if(key == null || key.equals("")){
			key  = HashUtil.hash(getKey());
		}
		return key;
	}
}
