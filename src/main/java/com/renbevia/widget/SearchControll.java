/*
 * Drives a search screen made of a category banner, a keyword box, a search-history list, a
 * recommendation grid, a results list and a content page opened from a result. A search builds a
 * service URL from the selected category and the encoded keyword, then loads it into that
 * category's PageHandler on a worker thread. The worker reports back through handler messages that
 * show or dismiss the progress dialog, raise no-data or network alerts, or post showResults to
 * bind the page to phbAdapter. The field page ties the banner choice to both the mark row and the
 * mJsonpage slot.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.player.R;
import com.renbevia.business.PageHandler;
import com.renbevia.business.PhbAdapter;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.PrintUtils;

public class SearchControll {

    /**
     * Codes the worker threads send to handler: SHOWPD opens a new progress dialog, and the other
     * three dismiss the one opened last.
     */
    public static final int SHOWPD = -1;
    public static final int DISSPD = -2;
    public static final int NODATA = -3;
    public static final int NETERROR = -4;

    private Button btn_search, btn_clear;
    private EditText et_search;
    private TextView tv_fenleisearch, tv_secondtop, tv_fouthtop, tv_thirdtop;
    private SearchBannerControll banner;
    private SearchClickListener listener;
    private SampleListener clickListener = new SampleListener();
    public ListView lv_searchHistory;
    public RecommendControll recommendControll;
    private SearchHistoryControll searchHistoryControll;
    /**
     * Index of the selected category, 0 to 3; it picks both the mark row used in the URL and the
     * mJsonpage slot the results load into. SampleListener sets it from the banner's item id.
     */
    public int page = 0;
    /**
     * One row per category: column 0 is the value sent as the mark parameter, column 1 is the
     * label shown in the banner and the category field.
     */
    private String[][] mark;
    private PhbAdapter phbAdapter;
    private Handler handler;
    private PageHandler[] mJsonpage;
    private String condition;
    String url;
    ProgressDialog pd;
    private ContentPage cp;
    /**
     * url and hitUrl are written on the UI thread before the worker that reads them is started.
     */
    String hitUrl;
    private Activity activity;

    public SearchControll(Activity activity) {
        this.activity = activity;
        // init must run first, since initData fills the banner that init looks up, and the banner
        // text size set in init only applies to labels added afterwards.
        init();
        initData();
        initHandler();
    }

    public void initData() {
        mark = new String[4][2];
        mark[0][0] = "video";
        mark[0][1] = activity.getString(R.string.diany);
        mark[1][0] = "trailers";
        mark[1][1] = activity.getString(R.string.pianh);
        mark[2][0] = "short";
        mark[2][1] = activity.getString(R.string.duanp);
        mark[3][0] = "demo";
        mark[3][1] = activity.getString(R.string.yans);

        // Labels are added in mark order, so each banner item's id equals its row index, which
        // SampleListener relies on.
        banner.clean();
        for (int i = 0; i < mark.length; i++) {
            banner.addItem(mark[i][1]);
        }

        // One PageHandler per category, so results loaded for one category don't overwrite
        // another's.
        mJsonpage = new PageHandler[4];
        for (int i = 0; i < mJsonpage.length; i++) {
            mJsonpage[i] = new PageHandler();
        }

        // The adapter starts on slot 0 and is switched to the searched slot by showResults.
        phbAdapter = new PhbAdapter(activity, mJsonpage[0]);
    }

    public void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOWPD:
                        // A new dialog is made for each SHOWPD; the dismissing cases act on
                        // whichever was created last.
                        pd = new ProgressDialog(activity);
                        pd.setTitle(R.string.title);
                        pd.setMessage(activity.getResources()
                                .getString(R.string.getingNetData));
                        pd.show();
                        break;
                    case DISSPD:
                        pd.dismiss();
                        break;
                    case NODATA:
                        pd.dismiss();
                        AlertBuilder.alert(activity, R.string.nodatesearched);
                        phbAdapter.refresh();
                        break;
                    case NETERROR:
                        pd.dismiss();
                        AlertBuilder.alert(activity, R.string.failureGetNetData);
                        phbAdapter.refresh();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void init() {
        listener = new SearchClickListener();
        btn_search = (Button)activity.findViewById(R.id.btn_search);
        btn_clear = (Button)activity.findViewById(R.id.btn_searchClear);
        et_search = (EditText)activity.findViewById(R.id.et_search);
        tv_fenleisearch = (TextView)activity.findViewById(R.id.tv_fenleisearch);
        tv_secondtop = (TextView)activity.findViewById(R.id.tv_secondtop);
        tv_secondtop.setText(R.string.searchRecommend);
        tv_fouthtop = (TextView)activity.findViewById(R.id.tv_fouthtop);
        tv_thirdtop = (TextView)activity.findViewById(R.id.tv_thirdtop);
        search_listView = (ListView)activity.findViewById(R.id.search_listView);
        banner = (SearchBannerControll)activity
                .findViewById(R.id.banner_controll_search);
        // Set before initData adds the category labels, so those labels use size 16.
        banner.setTextSize(16);
        lv_searchHistory = (ListView)activity.findViewById(R.id.lv_searchHistory);

        btn_search.setOnClickListener(listener);
        btn_clear.setOnClickListener(listener);
        tv_fouthtop.setOnClickListener(listener);
        tv_thirdtop.setOnClickListener(listener);
        tv_fenleisearch.setOnClickListener(listener);
        banner.setOnClickListener(clickListener);

        // Banner, results and history start hidden; the recommendation grid created below makes
        // itself visible, matching the searchRecommend title set above.
        banner.setVisibility(View.GONE);
        et_search.setText(null);
        search_listView.setVisibility(View.GONE);
        lv_searchHistory.setVisibility(View.GONE);

        // Creating this also creates the history table if needed and attaches its adapter to
        // lv_searchHistory.
        searchHistoryControll = new SearchHistoryControll(activity);

        searchHistoryControll
                .setOnClickListener(new SearchHistoryControll.OnSearchHistoryItemClick() {

                    @Override
                    public void onItemClick(String Text) {
                        PrintUtils.print("点击的 是--->" + Text);
                        // The load is asynchronous, so phbAdapter.show below still describes the
                        // adapter's current page; showResults sets the list's visibility again
                        // when the new page arrives.
                        hitSearchUrl(Text);
                        if (!phbAdapter.show)
                        {
                            search_listView.setVisibility(View.GONE);
                        }
                        else
                        {
                            search_listView.setVisibility(View.VISIBLE);
                            searchHistoryControll.setVisibility(View.GONE);
                            btn_clear.setVisibility(View.GONE);
                        }
                        // The tapped text goes into the box, so pressing search repeats it in the
                        // selected category.
                        et_search.setText(Text);
                    }
                });

        recommendControll = new RecommendControll(activity);

        recommendControll.setOnItemClickListener(new RecommendControll.OnItemClickListener() {

            @Override
            public void onItemClick(String Text) {
                PrintUtils.print("获取的数据是--->" + Text);
                hitSearchUrl(Text);
                recommendControll.setVisibility(View.GONE);
                // Shown at once; showResults resets the list's visibility when the load ends.
                search_listView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 开始搜索
     */
    private void searchUrl() {
        try {
            phbAdapter.playPanel = "search";
            condition = et_search.getText().toString().trim();
            // A blank entry, after trimming, only shows an alert: nothing is stored or requested.
            if ("".equals(condition) || condition == null) {
                AlertBuilder.alert(activity, R.string.nullinput);
                return;
            }

            // History keeps the text as typed; only the URL gets the encoded form.
            searchHistoryControll.insertSearchHistory(condition);

            // With page 0 and the text a b, the key becomes a%20b and the URL ends
            // mod=search&mark=video&key=a%20b.
            condition = Uri.encode(condition);
            url = IDatas.WebService.API_ROOT_PATH + "mod=search&mark="
                    + mark[page][0] + "&key=" + condition;
            PrintUtils.print("url --->" + url);

            // The worker opens the dialog and loads; the UI steps below run at once without
            // waiting for it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    PrintUtils.print("search start!");
                    handler.sendEmptyMessage(SHOWPD);
                    loadPage(url);
                }

            }).start();
            closeContentPage();
            banner.setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
            searchHistoryControll.setVisibility(View.GONE);
            recommendControll.setVisibility(View.GONE);
            tv_secondtop.setText(R.string.searchresult);

            if (!phbAdapter.show)
            {
                search_listView.setVisibility(View.GONE);
            }
            else
            {
                search_listView.setVisibility(View.VISIBLE);
            }
            
            // Rebinds the adapter to the list; the new page itself is bound later by showResults.
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击的搜索
     * 
     * @param Text
     */
    private void hitSearchUrl(final String Text) {
        try {
            phbAdapter.playPanel = "search";
            // The mark is fixed to video here whatever category is selected, while loadPage still
            // fills the mJsonpage slot for page.
            String conditon = Uri.encode(Text);
            hitUrl = IDatas.WebService.API_ROOT_PATH
                    + "mod=search&mark=video"
                    + "&key=" + conditon;

            // Sent from the UI thread here, so the dialog request is queued before the worker
            // starts.
            handler.sendEmptyMessage(SHOWPD);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The same outcomes as a keyword search; the UI thread is not held meanwhile.
                    loadPage(hitUrl);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        // Each call sets the adapter and listener again, replacing the previous ones.
        search_listView.setAdapter(phbAdapter);
        search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the page the adapter holds at tap time and the mark from
                // page; cp is kept so closeContentPage can hide it later.
                final RelativeLayout searchBar = (RelativeLayout) activity
                        .findViewById(R.id.layout_search);
                // The other panels are hidden only when the content page reports that its data
                // arrived; it calls back on its loader thread.
                cp = new ContentPage(activity, mark[page][0],
                        phbAdapter.page.getItem(position), new ContentPage.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 如果网络正常的话隐藏搜索栏
                                searchBar.setVisibility(View.GONE);
                                banner.setVisibility(View.GONE);
                                btn_clear.setVisibility(View.GONE);
                                searchHistoryControll.setVisibility(View.GONE);
                                search_listView.setVisibility(View.GONE);
                                recommendControll.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    public ListView search_listView;

    /**
     * Runs on a search's worker thread. False from SetURL means no results (NODATA). True has
     * showResults hand the page to the adapter and refresh the list before the dialog is dismissed.
     * Any exception shows the network error instead.
     */
    private void loadPage(String pageUrl) {
        try {
            // page is read when the worker runs, so the slot filled is the category selected at
            // that moment.
            if (!mJsonpage[page].SetURL(pageUrl)) {
                handler.sendEmptyMessage(NODATA);
            } else {
                handler.post(showResults);
                handler.sendEmptyMessage(DISSPD);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(NETERROR);
        }
    }

    /**
     * Runs on the UI thread once a worker has loaded the page: hands it to the adapter and
     * reattaches the adapter to the list, which shows only when the page has items; an empty page
     * gets the no-data alert.
     */
    private final Runnable showResults = new Runnable() {
        @Override
        public void run() {
            // The adapter switches to the searched category's page, read through page as it is
            // now.
            phbAdapter.setJsonPage(mJsonpage[page]);
            if (phbAdapter.show) {
                searchHistoryControll.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
            } else {
                AlertBuilder.alert(activity, R.string.nodatesearched);
            }
            refreshData();
            search_listView.setVisibility(phbAdapter.show ? View.VISIBLE : View.GONE);
        }
    };

    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; each tab case first hides any open content page.
            switch (v.getId()) {
                case R.id.btn_search:
                    searchUrl();
                    break;
                case R.id.btn_searchClear:
                    closeContentPage();
                    banner.setVisibility(View.GONE);
                    // Deletes every stored entry and reloads the list, which leaves it empty.
                    searchHistoryControll.clearSearchHistory();
                    break;
                case R.id.tv_fenleisearch:
                    closeContentPage();
                    // 代表的是点击了搜索框
                    banner.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_fouthtop:
                    closeContentPage();
                    // 代表的是查询到了搜索历史的搜索
                    btn_clear.setVisibility(View.VISIBLE);
                    searchHistoryControll.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                    recommendControll.setVisibility(View.GONE);
                    search_listView.setVisibility(View.GONE);
                    tv_secondtop.setText(R.string.searchHistory);
                    // Reloads from the database so searches made since the last view appear.
                    searchHistoryControll.refreshSearchHistorys();
                    break;
                case R.id.tv_thirdtop:
                    closeContentPage();
                    // 代表的是点击了相关的推荐查询。
                    banner.setVisibility(View.GONE);
                    btn_clear.setVisibility(View.GONE);
                    searchHistoryControll.setVisibility(View.GONE);
                    search_listView.setVisibility(View.GONE);
                    recommendControll.setVisibility(View.VISIBLE);
                    tv_secondtop.setText(R.string.searchRecommend);
                    break;
            }
        }
    }

    private void closeContentPage() {
        // cp stays null until a result is first tapped.
        if (cp != null) {
            cp.setVisibility(View.GONE);
        }
    }

    private class SampleListener implements
            SearchBannerControll.OnClickListener {
        @Override
        public void onClick(int id) {
            PrintUtils.print("position--->" + id);
            // id is the banner item's index, which initData made equal to the mark row, so the
            // next search uses that category.
            page = id;
            tv_fenleisearch.setText(mark[id][1]);
            banner.setVisibility(View.GONE);
        }
    }
}
