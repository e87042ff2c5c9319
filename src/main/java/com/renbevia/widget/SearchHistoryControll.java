/*
 * Stores each submitted search text in an SQLite table and shows the stored texts in the history
 * list, passing a tapped text to a listener. The constructor initialises the shared database
 * helper, creates the table if absent, loads the rows into searchHistorys and binds an adapter to
 * lv_searchHistory. Insert and clear change only the table; the list shows their effect after
 * refreshSearchHistorys reloads it, which clearSearchHistory does itself.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.player.R;
import com.renbevia.tools.DateBase;

import java.util.ArrayList;

public class SearchHistoryControll {

    public static final String TABLE_SEARCHISTORY = "t_searcHistory";
    private ListView lv_list_searchHistory;
    private SearchHistoryAdapter shAdapter;
    private Activity context;
    private SQLiteDatabase db;// 定义一个数据库引用
    /**
     * Replaced, not modified, on each refresh; the adapter reads whatever list this field holds at
     * draw time.
     */
    private ArrayList<String> searchHistorys = new ArrayList<String>();// 搜索历史
    private ContentValues cv;
    
    private OnSearchHistoryItemClick mListener;

    public SearchHistoryControll(Activity activity) {
        this.context = activity;
        DateBase.Init(activity);
        db = DateBase.getDb();
        // The unique column keeps each text at most once; insertSearchHistory relies on it to drop
        // repeats.
        db.execSQL("create table if not exists " + TABLE_SEARCHISTORY
                + " (history nvarchar(100) unique)");

        searchHistorys = getSqliteSearch();

        lv_list_searchHistory = (ListView)context
        .findViewById(R.id.lv_searchHistory);

        shAdapter = new SearchHistoryAdapter();
        lv_list_searchHistory.setAdapter(shAdapter);

        lv_list_searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null)
                {
                    // Cells are TextViews from getView, so the cast holds and the listener gets
                    // the stored text.
                    mListener.onItemClick(((TextView)view).getText().toString());
                }
            }
        });
    }

    public void setVisibility(int v)
    {
        lv_list_searchHistory.setVisibility(v);
    }
    
    public void setOnClickListener(OnSearchHistoryItemClick lsn)
    {
        mListener = lsn;
    }
    
    /**
     * 获取刷新搜索历史
     */
    public void refreshSearchHistorys() {
        searchHistorys = getSqliteSearch();
        shAdapter.notifyDataSetChanged();
    }
    
    private class SearchHistoryAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return searchHistorys.size();
        }

        @Override
        public Object getItem(int item) {
            return searchHistorys.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv_name;
            // Only a new cell is styled; a recycled one keeps its styling and gets new text.
            if (convertView != null) {
                tv_name = (TextView) convertView;
            } else {
                tv_name = new TextView(context);
                tv_name
                        .setLayoutParams(new ListView.LayoutParams(
                                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                                android.view.ViewGroup.LayoutParams.FILL_PARENT));
                tv_name.setPadding(20, 10, 0, 10);
                tv_name.setTextSize(18);
                tv_name.setTextColor(0xffb4b4b4);
                // Long entries stay on one line instead of wrapping.
                tv_name.setSingleLine(true);
            }
            tv_name.setText(searchHistorys.get(position));
            return tv_name;
        }

    }

    /**
     * 获取sqlite数据库数据 sqlite 一定要在catch块中的finally中进行Cursor.close判断
     * 
     */
    public ArrayList<String> getSqliteSearch() {
        Cursor c = null;
        ArrayList<String> searchHistory = new ArrayList<String>();// 搜索历史
        try {
            String columns[] = { "history" };
            // No selection or ordering is passed, so every row comes back in whatever order SQLite
            // returns.
            c = db.query(TABLE_SEARCHISTORY, columns, null, null, null, null,
                    null);
            while (c.moveToNext()) {
                searchHistory.add(c.getString(c.getColumnIndex("history")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return searchHistory;
    }

    /**
     * 插入 SearchHistory
     * 
     * @param text
     */
    public void insertSearchHistory(String text) {
        Cursor c = null;
        try {
            // Only null is rejected here; blank texts are filtered by the caller before it gets
            // this far.
            if (text == null) {
                return;
            }
            cv = new ContentValues();
            cv.put("history", text);
            // A duplicate text breaks the unique constraint; SQLiteDatabase.insert reports that by
            // returning -1 rather than throwing, so the existing row stays as it is.
            db.insert(TABLE_SEARCHISTORY, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * 清除搜索历史列表
     */
    public void clearSearchHistory() {
        // With no where clause, every row is deleted.
        db.delete(TABLE_SEARCHISTORY, null, null);
        refreshSearchHistorys();
    }
    
    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
    
    public interface OnSearchHistoryItemClick
    {
        void onItemClick(String data);
    }
}
