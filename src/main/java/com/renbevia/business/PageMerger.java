/*
 * Presents a paged remote JSON list as one flat list of items. SetURL loads page 1 to learn the
 * page size and total, then allocates one GetJson slot per page. getItem and getItemData map an
 * item index to its page, and each access may start a background fetch of the following page.
 * Until SetURL succeeds, mTotal is 0, so lookups give null or "".
 */
package com.renbevia.business;

import com.renbevia.tools.GetJson;

import java.util.ArrayList;
import java.util.HashMap;

public class PageMerger {
    
    private GetJson[] mJson;

    private int mPageCount = 0;
  
    private int mPageSize = 1;

    private int mTotal = 0;

    private String mUrlStr = null;

    private Boolean mIsSetUrl = false;
    volatile boolean isLoadOK = false;

    boolean isfirstLoadOK = false;

    private boolean success = true;

    private ArrayList<String> runList = new ArrayList<String>();

    public Boolean isURLSet() {
        return mIsSetUrl;
    }

    /**
     * Blocks the caller, polling isLoadOK every 3 ms until the worker finishes; isLoadOK is
     * volatile so the poll sees that write. On failure the counts drop to 0 and the method returns
     * false.
     */
    public Boolean SetURL(String urlStr) {
    	
        success = true;
        isLoadOK = false;
        mUrlStr = urlStr;

        final GetJson first_page = new GetJson();
        new Thread() {
            @Override
            public void run() {

                if (first_page.getNetData(mUrlStr + "&page=1")) {
                    mPageSize = first_page.getPagesize();
                    if (mPageSize == 0)
                        mPageSize = 1;
                    int total = first_page.getTotal();
                    // Ceiling division: page size 20 and total 45 give (20+45-1)/20 = 3 pages. A
                    // page size of 0 is set to 1 first, so the division never divides by zero.
                    mPageCount = (mPageSize + total - 1) / mPageSize;
                    mTotal = first_page.getTotal();
                    mJson = new GetJson[mPageCount];
                    if (mPageCount > 0)
                        mJson[0] = first_page;
                    for (int i = 1; i < mPageCount; i++)
                        mJson[i] = new GetJson();
                    mIsSetUrl = true;
                    success = true;
                } else {
                    mPageSize = 1;
                    mPageCount = 0;
                    mTotal = 0;
                    success = false;
                }
                isLoadOK = true;
            }
        }.start();
        while (!isLoadOK) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    private GetJson getJson(int num) {

        GetJson ret = null;
        if (num >= 0 && num < mTotal) {

            // Maps an item to its 1-based page, e.g. item 45 at page size 20 is page 3, held in
            // mJson[2].
            final int page = num / mPageSize + 1;

            ret = mJson[page - 1];

            // Prefetch the next page in the background, up to three attempts
            if ((!runList.contains("" + page)) && (page < mPageCount)
                    && (mJson[page].getPagesize() == 0)) {
                runList.add("" + (page));
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 3; i++) {
                            if (mJson[page]
                                    .getNetData(mUrlStr + "&page=" + (page + 1)))
                                break;
                        }
                        runList.remove("" + (page));
                    }

                }.start();
            }
        }
        return ret;
    }

    public HashMap<String, String> getItem(int id) {
        GetJson json = getJson(id);
        if (json != null)
            return json.getItem(id);
        else {
            return null;
        }
    }

    public String getItemData(int gPos, String string) {
        GetJson json = getJson(gPos);
        if (json != null)
            return json.getStr(gPos, string);
        return "";
    }

    public int getItemCount() {
        return mTotal;
    }
}
