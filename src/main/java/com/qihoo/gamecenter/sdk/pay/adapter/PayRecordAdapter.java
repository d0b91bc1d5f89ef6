/*
 * Adapts a list of PayRecord objects for a ListView in which one selected row is shown expanded.
 * selectedPosition decides which row getView expands each time views are bound or recycled.
 * expandItem and collapseItem change a row view directly. expandedView remembers the last view
 * expanded by either path, and every row is bound together with lastItemId.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter
{
  private ArrayList records;
  private View expandedView = null;
  private Context context;
  private Intent intent;
  private long lastItemId = 0L;
  private int selectedPosition = -1;
  
  public PayRecordAdapter(Context context, Intent intent)
  {
    this.context = context;
    this.records = new ArrayList();
    this.intent = intent;
  }
  
  public View getExpandedView()
  {
    return this.expandedView;
  }
  
  /**
   * Returns null for an empty list or any position outside 0..count-1; for example, position 3
   * with 3 records gives null. expandItem passes that null straight to the item view.
   */
  public PayRecord getRecord(int position)
  {
    int count = getCount();
    PayRecord record = null;
    if ((count > 0) && (position >= 0) && (position < count)) {
      record = (PayRecord)this.records.get(position);
    }
    return record;
  }
  
  public void setLastItemId(long id)
  {
    this.lastItemId = id;
  }
  
  public void collapseItem(View itemView)
  {
    if ((itemView instanceof PayRecordListItemView)) {
      ((PayRecordListItemView)itemView).collapse();
    }
  }
  
  public void expandItem(View itemView, int position)
  {
    PayLog.debug("PayRecordAdapter", "-----------> showExpendview, pos = ", Integer.valueOf(position));
    if ((itemView instanceof PayRecordListItemView))
    {
      ((PayRecordListItemView)itemView).expand(getRecord(position));
      this.expandedView = itemView;
    }
  }
  
  public void setRecords(ArrayList records)
  {
    // A null or empty list also clears the selection and the remembered expanded view, since no
    // row can hold them. A null list is stored as is and counts as 0 items.
    if ((records == null) || (records.isEmpty()))
    {
      this.selectedPosition = -1;
      this.expandedView = null;
    }
    this.records = records;
    notifyDataSetChanged();
    PayLog.debug("PayRecordAdapter", new Object[] { "setData: records size=", Integer.valueOf(getCount()) });
  }
  
  public void setSelectedPosition(int position)
  {
    // The position is stored even when it is out of range, in which case no record is marked. A
    // valid position sets that record's selected flag, and the row expands on its next getView.
    this.selectedPosition = position;
    if ((position >= 0) && (position < getCount()))
    {
      getRecord(position).setSelected(true);
    }
  }
  
  public boolean isItemExpanded(View itemView)
  {
    if ((itemView instanceof PayRecordListItemView)) {
      return ((PayRecordListItemView)itemView).isExpanded();
    }
    return false;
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
    // Row ids are the positions themselves, and -1 marks an out-of-range position.
    if ((position >= 0) && (position < getCount())) {
      return position;
    }
    return -1L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    PayRecordViewHolder viewHolder;
    View itemLayout;
    if (convertView == null)
    {
      viewHolder = new PayRecordViewHolder();
      itemLayout = new PayRecordListItemView(this.context, this.intent);
      viewHolder.itemView = ((PayRecordListItemView)itemLayout);
      itemLayout.setTag(viewHolder);
    }
    else
    {
      viewHolder = (PayRecordViewHolder)convertView.getTag();
      itemLayout = convertView;
    }
    // Row views are recycled, so each row must be expanded or collapsed explicitly here. Otherwise
    // a reused view would keep the state of the row it showed before.
    if (this.selectedPosition == position)
    {
      viewHolder.itemView.expand(getRecord(position));
      this.expandedView = viewHolder.itemView;
      PayLog.debug("PayRecordAdapter", new Object[] { "mLastClickedView=", this.expandedView, " pos=", Integer.valueOf(position) });
    }
    else
    {
      viewHolder.itemView.collapse();
    }
    viewHolder.itemView.bindData(getRecord(position), this.lastItemId);
    return itemLayout;
  }
  
  static class PayRecordViewHolder
  {
    PayRecordListItemView itemView;
  }
}
