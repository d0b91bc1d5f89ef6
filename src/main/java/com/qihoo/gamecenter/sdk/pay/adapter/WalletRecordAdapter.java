/*
 * Adapts a list of WalletRecord objects for a ListView and reuses row views through a holder kept
 * in each view's tag. The clickable flag is fixed at construction. It is passed to every row's
 * bindData and also decides through isEnabled whether rows respond to selection.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.WalletRecord;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class WalletRecordAdapter extends BaseAdapter
{
  private ArrayList records;
  private Context context;
  
  private boolean clickable = false;
  
  public WalletRecordAdapter(Context context, boolean clickable)
  {
    this.context = context;
    this.records = new ArrayList();
    this.clickable = clickable;
  }
  
  public WalletRecord getRecord(int position)
  {
    int count = getCount();
    WalletRecord record = null;
    if ((count > 0) && (position >= 0) && (position < count)) {
      record = (WalletRecord)this.records.get(position);
    }
    return record;
  }
  
  public ArrayList getRecords()
  {
    // Returns the adapter's own list rather than a copy, so edits to it appear on screen only
    // after notifyDataSetChanged.
    return this.records;
  }
  
  public void setRecords(ArrayList records)
  {
    // Null is accepted here, and getCount then treats it as an empty list.
    this.records = records;
    notifyDataSetChanged();
    PayLog.debug("QiHooWalletRecordAdapter", new Object[] { "setData: records size=", Integer.valueOf(getCount()) });
  }
  
  @Override
  public int getCount()
  {
    return this.records != null ? this.records.size() : 0;
  }
  
  @Override
  public Object getItem(int position)
  {
    return getRecord(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    if ((position >= 0) && (position < getCount())) {
      return position;
    }
    return -1L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    WalletRecordViewHolder viewHolder;
    View itemLayout;
    // A new item view is built only when no recycled view is offered. Its holder goes into the tag
    // so later calls reach the item view through getTag.
    if (convertView == null)
    {
      viewHolder = new WalletRecordViewHolder();
      itemLayout = new QiHooWalletRecordListItemView(this.context);
      viewHolder.itemView = ((QiHooWalletRecordListItemView)itemLayout);
      itemLayout.setTag(viewHolder);
    }
    else
    {
      viewHolder = (WalletRecordViewHolder)convertView.getTag();
      itemLayout = convertView;
    }
    viewHolder.itemView.bindData(getRecord(position), this.clickable);
    return itemLayout;
  }
  
  static class WalletRecordViewHolder
  {
    QiHooWalletRecordListItemView itemView;
  }
  
  @Override
  public boolean isEnabled(int position)
  {
    // The result is the same for every position.
    if (this.clickable) {
      return true;
    } else {
      return false;
    }
  }
}
