/*
 * Lays out a vertical tab view: a 40dp strip of equally wide titles on top and a frame below that
 * stacks one page per tab. Tabs are collected by addTab, then setupTabs, called once, puts each
 * title and page on screen and selects firstTab. Each selection shows only the chosen page and
 * tells the listener about every tab in turn, selected or not.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of tab titles above one page per tab; tapping a title shows its page. The listener hears
 * which tab became selected and which are not.
 */
public class ViewPagerTabView extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabSelected(int index, Tab tab);

        void onTabUnselected(int index, Tab tab);
    }

    public static class Tab {
        public View titleView;
        public View contentView;

        public Tab(View titleView, View contentView) {
            this.titleView = titleView;
            this.contentView = contentView;
        }
    }

    /**
     * Tab order here is the index used by setCurrentTab, getTab and the listener.
     */
    private final List<Tab> tabs = new ArrayList<Tab>();
    /**
     * The index is not checked; if it matches no tab, setupTabs leaves every page hidden and
     * reports every tab as unselected.
     */
    private final int firstTab;
    private final OnTabChangeListener listener;
    private final LinearLayout strip;
    private final FrameLayout pages;

    public ViewPagerTabView(Context context, int firstTab, OnTabChangeListener listener) {
        super(context);
        this.firstTab = firstTab;
        this.listener = listener;
        setOrientation(VERTICAL);
        strip = new LinearLayout(context);
        strip.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // The strip has a fixed height of 40dp, converted to pixels for this device.
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, CursorUtils.dipToPx(context, 40)));
        pages = new FrameLayout(context);
        // A height of 0 with weight 1 gives the pages all the height left under the strip.
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Adding only records the tab; nothing appears until setupTabs.
     */
    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    /** Puts the added tabs on screen and selects the first tab. */
    public void setupTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            Tab tab = tabs.get(i);
            // A width of 0 with weight 1 makes all titles share the strip's width equally, so with
            // three tabs each takes a third.
            strip.addView(tab.titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tab.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            pages.addView(tab.contentView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The first selection also fires the listener, once for each tab.
        setCurrentTab(firstTab);
    }

    /**
     * Each call walks all tabs and notifies the listener of each, even if the selection did not
     * change.
     */
    public void setCurrentTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            tab.contentView.setVisibility(i == index ? View.VISIBLE : View.GONE);
            // A null listener only skips the notices; pages still switch.
            if (listener != null) {
                if (i == index) {
                    listener.onTabSelected(i, tab);
                } else {
                    listener.onTabUnselected(i, tab);
                }
            }
        }
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }
}
