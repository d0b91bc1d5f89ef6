/*
 * Base for one image request: subclasses supply the URL, the loader fills bitmap, and getCacheName
 * lazily hashes the URL into a cache file name, recomputing it while the name is null or empty.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;

public abstract class ImageItem {

    public Bitmap bitmap;

    private String cacheName;
    
    public abstract String getUrl();

    public String getCacheName() {

        if (this.cacheName == null || this.cacheName.equals("")) {

            this.cacheName = HashUtil.hash(this.getUrl());
        }
        return this.cacheName;
    }
}
