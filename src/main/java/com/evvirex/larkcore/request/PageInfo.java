/*
 * Holds paging metadata parsed from a JSON object and derives navigation values from it. The
 * constructor is private, so parseFromJsonString is the only way to get an instance. It reads
 * current, size, total and pages, then computes the previous and next page numbers and flags. It
 * returns null when the JSON is malformed or lacks any of those keys. No method changes an
 * instance after parsing, and equals and hashCode compare its int and boolean fields.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {

  private static String TAG = PageInfo.class.getSimpleName();

  /**
   * The current page number, read from the JSON key current.
   */
  private int mPageNum;
  //每页的数量
  private int mPageSize;
  //当前页的数量
  private int mSize;
  //当前页面第一个元素在数据库中的行号
  private int mStartRow;
  //当前页面最后一个元素在数据库中的行号
  private int mEndRow;
  /**
   * Kept as the string read from total, unlike the int fields.
   */
  private String mTotal;
  //总页数
  private int mPages;
  //前一页
  private int mPrePage;
  //后一页
  private int mNextPage;
  //是否为第一页
  private boolean mIsFirstPage;
  //是否为最后一页
  private boolean mIsLastPage;
  //是否有前一页
  private boolean mHasPreviousPage;
  //是否有下一页
  private boolean mHasNextPage;
  //导航页码数
  private int mNavigatePages;
  //所有导航页号
  private JSONArray mNavigatepageNums;
  //导航条上的第一页
  private int mNavigateFirstPage;
  //导航条上的最后一页
  private int mNavigateLastPage;
  private int mFirstPage;
  private int mLastPage;

  /**
   * A missing key, or a value that cannot be read as the requested type, raises JSONException and
   * yields null, so callers must handle a null result.
   */
  public static PageInfo parseFromJsonString(String json) {
    PageInfo pageInfo=null;
    try {
      JSONObject item_info = new JSONObject(json);
      pageInfo = new PageInfo();
      pageInfo.mPageNum = item_info.getInt("current");
      pageInfo.mSize = item_info.getInt("size");
      pageInfo.mTotal = item_info.getString("total");
      pageInfo.mPages = item_info.getInt("pages");
      // Example: current 3 with pages 5 gives previous true, next true, prePage 2, nextPage 4,
      // firstPage 1 and lastPage 5.
      pageInfo.mHasPreviousPage = pageInfo.mPageNum > 1;
      pageInfo.mHasNextPage = pageInfo.mPageNum < pageInfo.mPages;
      // At an edge the neighbour falls back to the current page. Current 1 of 1 gives prePage 1
      // and nextPage 1. With pages 0 and current 1, hasNext is false and lastPage is 0.
      pageInfo.mPrePage = pageInfo.mHasPreviousPage ? pageInfo.mPageNum - 1 : pageInfo.mPageNum;
      pageInfo.mNextPage = pageInfo.mHasNextPage ? pageInfo.mPageNum + 1 : pageInfo.mPageNum;
      pageInfo.mFirstPage = 1;
      pageInfo.mLastPage = pageInfo.mPages;
    } catch (JSONException e) {
      Log.w(TAG, "page info parse failed." + e.getLocalizedMessage());
      e.printStackTrace();
      // Returns null instead of the partly filled pageInfo, so a half-built object never reaches
      // the caller.
      return null;
    }
    return pageInfo;
  }

  private PageInfo() {

  }

  public int getPageNum() {
    return mPageNum;
  }

  public int getPageSize() {
    return mPageSize;
  }

  public int getSize() {
    return mSize;
  }

  public int getStartRow() {
    return mStartRow;
  }

  public int getEndRow() {
    return mEndRow;
  }

  public String getTotal() {
    return mTotal;
  }

  public int getPages() {
    return mPages;
  }

  public int getPrePage() {
    return mPrePage;
  }

  public int getNextPage() {
    return mNextPage;
  }

  public boolean isFirstPage() {
    return mIsFirstPage;
  }

  public boolean isLastPage() {
    return mIsLastPage;
  }

  public boolean hasPreviousPage() {
    return mHasPreviousPage;
  }

  public boolean hasNextPage() {
    return mHasNextPage;
  }

  public int getNavigatePages() {
    return mNavigatePages;
  }

  public JSONArray getNavigatepageNums() {
    return mNavigatepageNums;
  }

  public int getNavigateFirstPage() {
    return mNavigateFirstPage;
  }

  public int getNavigateLastPage() {
    return mNavigateLastPage;
  }

  public int getFirstPage() {
    return mFirstPage;
  }

  public int getLastPage() {
    return mLastPage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    PageInfo that = (PageInfo) o;
    // mTotal and mNavigatepageNums are not compared, so pages that differ only in those fields are
    // equal.
    return mPageNum == that.mPageNum &&
        mPageSize == that.mPageSize &&
        mSize == that.mSize &&
        mStartRow == that.mStartRow &&
        mEndRow == that.mEndRow &&
        mPages == that.mPages &&
        mPrePage == that.mPrePage &&
        mNextPage == that.mNextPage &&
        mIsFirstPage == that.mIsFirstPage &&
        mIsLastPage == that.mIsLastPage &&
        mHasPreviousPage == that.mHasPreviousPage &&
        mHasNextPage == that.mHasNextPage &&
        mNavigatePages == that.mNavigatePages &&
        mNavigateFirstPage == that.mNavigateFirstPage &&
        mNavigateLastPage == that.mNavigateLastPage &&
        mFirstPage == that.mFirstPage &&
        mLastPage == that.mLastPage;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, which keeps the two consistent.
    return Objects.hash(mPageNum, mPageSize, mSize, mStartRow, mEndRow, mPages, mPrePage,
            mNextPage, mIsFirstPage, mIsLastPage, mHasPreviousPage, mHasNextPage, mNavigatePages,
            mNavigateFirstPage, mNavigateLastPage, mFirstPage, mLastPage);
  }
}
