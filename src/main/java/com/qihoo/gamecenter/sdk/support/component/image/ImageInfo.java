package com.qihoo.gamecenter.sdk.support.component.image;

/**
 * A list item that has an image at url.
 */
public class ImageInfo {

    public String url;
}
