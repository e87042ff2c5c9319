/*
 * List adapter for ranking and search results held in a PageMerger: each row shows a name, a
 * duration, extra fields chosen by playPanel, and a thumbnail. bmps keeps one weak reference per
 * item. getView asks BitmapCache for a picture while the reference is empty, and the callback
 * stores the bitmap, or the fallback icon on failure, at the row's index. The callback then posts
 * REFRESH through mHandler to redraw. The row button opens PlayAction with that single item.
 */
package com.renbevia.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.BitmapCache;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.SdcardHelper;
import com.renbevia.tools.TimeString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class PhbAdapter extends BaseAdapter {

    /**
     * The dummy key is the picture URL itself; the local cache name comes from SdcardHelper plus a
     * fixed suffix.
     */
    private class thisCallback implements BitmapCache.IBitmapCacheCallback {

        public synchronized String getURLByDummy(String dummy) {

            return (dummy);
        }

        public String getLocalPathnameByDummy(String dummy) {

            return SdcardHelper.GetTmpPicName(getURLByDummy(dummy))
                    + "noshadow.jpg";
        }

        public int loadEvent(Bitmap bmp, String dummy, int id, int event) {

            // A load asked for by a longer page may end after a shorter one replaced it.
            if (id >= bmps.size())
                return 0;

            // Load failed
            if (event == 20) {
                bmps.set(id, new WeakReference<Bitmap>(mLoadingBitmap));
                
                refresh();
            }

            // Load succeeded
            if ((event & 0x1000) > 0) {
                bmps.set(id, new WeakReference<Bitmap>(bmp));
                

                refresh();
            }
            return 0;
        }

        public Bitmap processBitmap(Bitmap bmp, int event) {

            return bmp;
        }
    }

    private LayoutInflater listContainer; 
    public final static int NET_FAIL = 0;
    public final static int REFRESH = 1;

    private String time;

    /**
     * Weak references let the collector reclaim pictures; a cleared reference makes getView
     * request the picture again.
     */
    public Vector<WeakReference<Bitmap>> bmps = new Vector<WeakReference<Bitmap>>();

    private Bitmap mLoadingBitmap = null;

    private Context context;
    private thisCallback callback = new thisCallback();
    public PageMerger page;
    public String TextStatus = "";
    public String playStatus = "";
    public String playPanel = "";
    public boolean show = true;

    public PhbAdapter(Context context, PageMerger page) {
        this.page = page;
        this.context = context;
        listContainer = LayoutInflater.from(context);
        // Stored for a picture that failed to load, so getView does not ask for it again.
        mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.movie_icon);
    }

    /**
     * Resets bmps to one empty slot per item and redraws. When there are no items, or the first
     * item has no id, bmps stays empty and show becomes false.
     */
    public boolean setJsonPage(PageMerger page) {

        this.page = page;

        bmps.clear();
        if (page.getItemCount() > 0 && page.getItemData(0, "id") != "") {
            for (int i = 0; i < page.getItemCount(); i++) {
                bmps.add(new WeakReference<Bitmap>(null));
            }
            refresh();
            show = true;
        } else {
            show = false;
        }
        return show;
    }

    /**
     * The count comes from the page, not bmps, so getView can be asked for rows that bmps does not
     * hold.
     */
    public int getCount() {
        return page.getItemCount();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = listContainer.inflate(R.layout.lv_data_item, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.lv_search_icon);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.lv_search_musicName);
            holder.tv_size = (TextView) convertView
                    .findViewById(R.id.lv_search_musicSize);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.lv_search_musicTime);
            holder.tv_hits = (TextView) convertView
                    .findViewById(R.id.lv_search_details);
            holder.tv_status = (TextView) convertView
                    .findViewById(R.id.lv_search_status);
            holder.ib_phblistbtn = (ImageButton) convertView
                    .findViewById(R.id.ib_phblistbtn);
            convertView.setTag(holder);
        } else {

            holder = (viewHolder) convertView.getTag();
        }

        // The button carries its row position in its tag, which ButtonClickListenner reads on
        // click.
        holder.ib_phblistbtn.setTag(position);
        holder.ib_phblistbtn.setFocusable(false);
        holder.ib_phblistbtn.setOnClickListener(new ButtonClickListenner());

        Bitmap bmp = null;
        
        // An index outside bmps throws here and is ignored, leaving bmp null so a load is
        // requested.
        try{
            WeakReference<Bitmap> weakref = bmps.get(position);
            bmp = weakref.get();
        }catch(Exception e ){
            
        }
        
        // The row position is passed as the load id, which loadEvent uses as the bmps index; the
        // default icon shows until then.
        if (bmp == null) {
            BitmapCache.bitmapCache.loadBitmap(IDatas.WebService.PIC_PATH
                    + page.getItemData(position, "picaddr"), callback,
                    position);
            holder.imageView.setBackgroundResource(R.drawable.movie_icon);

        } else {
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bmp);
            holder.imageView.setBackgroundDrawable(bd);
        }

        holder.tv_name.setText(page.getItemData(position, "name"));

        // timeall is read as whole seconds; empty shows "00:00:00", and a non-numeric value makes
        // Long.valueOf throw.
        time = page.getItemData(position, "timeall");
        if (time.equals("")) {
            holder.tv_size.setText("00:00:00");
        } else {
            holder.tv_size.setText(TimeString.getTimeBySecond(Long
                    .valueOf(time)));
        }

        // "search" shows grade, cuble and play counts. "phb" shows the year and the field named by
        // playStatus, labeled with TextStatus. Any other value leaves those views with their
        // earlier text.
        if (playPanel == "search") {
            holder.tv_time.setText(context.getResources().getString(
                    R.string.ratingtext)
                    + " : " + page.getItemData(position, "moviegrade"));
            holder.tv_hits.setText(context.getResources().getString(
                    R.string.cubletext)
                    + " : " + page.getItemData(position, "moviecuble"));
            holder.tv_status.setText(context.getResources().getString(
                    R.string.playtimes)
                    + " : " + page.getItemData(position, "playtimes"));
        } else if (playPanel == "phb") {
            holder.tv_time.setText(page.getItemData(position, "year"));

            holder.tv_hits.setText(TextStatus + " : "
                    + page.getItemData(position, playStatus));
        }

        return convertView;
    }

    /**
     * Runs on the thread whose looper the Handler was created on; it reacts only to REFRESH.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == REFRESH)
                notifyDataSetChanged();
        };
    };

    private class ButtonClickListenner implements View.OnClickListener {

        /**
         * Wraps the clicked item in a one-element list, so the player gets position 0 and
         * isFromNet true.
         */
        public void onClick(View v) {
            PrintUtils.print("+++++++++++getTag:" + v.getTag());
            int position = (Integer) v.getTag();
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            
            list.add(page.getItem(position));
            PrintUtils.print("点击排行榜listview上的按钮 name ："
                            + list);
            
            Intent intent = new Intent();
            intent.putExtra("isFromNet", true);
            intent.putExtra("position", 0);
            intent.putExtra("videoInfo", list);
            intent.setClass(context, PlayAction.class);
            context.startActivity(intent);
        }
    }

    /**
     * Posting, instead of calling notifyDataSetChanged directly, lets loadEvent run on other
     * threads while the redraw runs on the handler's thread.
     */
    public void refresh() {
        mHandler.sendEmptyMessage(REFRESH);
    }

    class viewHolder {
        ImageView imageView;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        TextView tv_status;
        TextView tv_hits;
        ImageButton ib_phblistbtn;
    }
}
