package com.qihoo.gamecenter.sdk.support.component.image;

import android.widget.BaseAdapter;

/**
 * Base of the support screens' list adapters.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
