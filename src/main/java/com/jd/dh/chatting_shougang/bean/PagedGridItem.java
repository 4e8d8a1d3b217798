package com.jd.dh.chatting_shougang.bean;

import androidx.annotation.DrawableRes;

/**
 * 分页Grid子Item
 */
public class PagedGridItem {

  /**
   * Only the int constructors set this. Otherwise it is 0, so check iconUrl when iconRes is 0.
   */
  public @DrawableRes
  int iconRes;
  /**
   * Null when the item is built from a drawable resource.
   */
  public String iconUrl;
  public String title;
  public GridItemClickListener listener;
  public boolean shouldShowBadge;

  /**
   * constructor
   *
   * @param iconRes  图标资源id
   * @param title    标题
   * @param listener click listener
   */
  public PagedGridItem(@DrawableRes int iconRes, String title, GridItemClickListener listener) {
    this.iconRes = iconRes;
    this.title = title;
    this.listener = listener;
    this.shouldShowBadge = false;
  }

  /**
   * constructor
   *
   * @param iconUrl  图标地址
   * @param title    标题
   * @param listener click listener
   */
  public PagedGridItem(String iconUrl, String title, GridItemClickListener listener) {
    this.iconUrl = iconUrl;
    this.title = title;
    this.listener = listener;
    this.shouldShowBadge = false;
  }

  /**
   * Only constructor that can turn the badge on; the others always set it to false.
   */
  public PagedGridItem(@DrawableRes int iconRes, String title, boolean shouldShowBadge, GridItemClickListener listener) {
    this.iconRes = iconRes;
    this.title = title;
    this.listener = listener;
    this.shouldShowBadge = shouldShowBadge;
  }

  /**
   * Grid item click listener
   */
  public interface GridItemClickListener {

    /**
     * Called when the grid item is clicked
     */
    void onGridItemClick();
  }
}
