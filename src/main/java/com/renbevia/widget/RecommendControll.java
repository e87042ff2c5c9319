/*
 * Shows a grid of recommended search terms fetched from the web service and reports the tapped
 * term to a listener. The constructor finds the grid in the given activity and attaches an adapter
 * over names_recom. It then starts a worker thread that fills names_recom from the "mod=recommend"
 * response and messages a handler, which redraws the grid. The listener can be set after
 * construction, because the grid's click handler reads mListener only at tap time.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.player.R;
import com.renbevia.business.PageMerger;
import com.renbevia.idatas.IDatas;

import java.util.ArrayList;

public class RecommendControll {

    public final int GET_JSON_SUCCESS_REC = IDatas.Messages.GET_JSON_SUCCESS_REC;
    private Activity context;
    private PageMerger pageMerger = new PageMerger();
    private GridView gv_recommend;
    /**
     * Filled by the loader thread and read by the adapter; the grid shows new entries only after
     * the handler calls notifyDataSetChanged.
     */
    private ArrayList<String> names_recom;
    private RecommendAdapter rAdapter;
    private Handler handler;
    private RecommendControll.OnItemClickListener mListener;

    public RecommendControll(Activity activity) {
        this.context = activity;
        names_recom = new ArrayList<String>();

        gv_recommend = (GridView)context.findViewById(R.id.gv_searchRecommend);
        gv_recommend.setVisibility(View.VISIBLE);
        gv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Each cell is a TextView built by RecommendAdapter.getView, so the cast holds
                    // and the text passed on is the displayed term.
                    mListener.onItemClick(((TextView)view).getText().toString());
                }
            }
        });

        rAdapter = new RecommendAdapter();
        gv_recommend.setAdapter(rAdapter);

        // Created in the constructor, so it runs on the looper of the thread that builds this
        // object; the worker uses it to get the redraw back onto that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GET_JSON_SUCCESS_REC:
                        rAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        // 获取推荐的信息
        new Thread() {
            public void run() {
                try {
                    if (pageMerger.SetURL(IDatas.WebService.API_ROOT_PATH + "mod=recommend")) {
                        for (int i = 0; i < pageMerger.getItemCount(); i++) {
                            // Entries with an empty name are skipped so the grid gets no blank
                            // cells.
                            if (!"".equals(pageMerger.getItemData(i, "name"))) {
                                names_recom.add(pageMerger.getItemData(i, "name"));
                            }
                        }
                    }
                    // Sent whether or not SetURL succeeded, so the grid redraws even with no
                    // entries; an exception skips it and leaves the grid empty.
                    handler.sendEmptyMessage(GET_JSON_SUCCESS_REC);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void setVisibility(int v) {
        gv_recommend.setVisibility(v);
    }

    public void setOnItemClickListener(RecommendControll.OnItemClickListener lsn) {
        mListener = lsn;
    }

    public int getVisibile()
    {
        return gv_recommend.getVisibility();
    }

    private class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names_recom.size();
        }

        @Override
        public Object getItem(int position) {

            return names_recom.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;

            // Styling is applied only to a newly created cell; a recycled one keeps its styling
            // and just gets the new text below.
            if (convertView != null) {
                // 重用View
                tv = (TextView)convertView;
            } else {
                tv = new TextView(context);
                tv.setLayoutParams(new GridView.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT));
                tv.setTextSize(18);
                tv.setPadding(0, 10, 0, 10);
                tv.setBackgroundColor(android.R.color.black);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextColor(0xffb4b4b4);
            }

            tv.setText(names_recom.get(position));
            return tv;
        }

    }

    public interface OnItemClickListener {
        public void onItemClick(String Text);
    }
}
