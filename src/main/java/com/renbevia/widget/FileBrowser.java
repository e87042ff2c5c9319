/*
 * Shows a directory's entries inside a RelativeLayout and reports the user's actions to one
 * outside listener. A show call picks the start path, using external storage when it is null, and
 * starts a ListThread that reads names through FileBrowserHelper. The thread hands the list to
 * ListHandler, which on its first SHOW_LIST message builds every child view in a fixed order and
 * on later messages only refreshes the adapter. The TextView at index 0 of list holds the current
 * path that backtoParent, getcurrentpath and getfilepath read. Clicks on the back row, OK and
 * Cancel, item clicks and scroll-state changes are all forwarded to mClickListener.
 */
package com.renbevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.player.R;
import com.renbevia.business.FileBrowserHelper;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FileBrowser 
 * @Description: 界面用来显示文件浏览器主控件 
 *
 */
public class FileBrowser extends RelativeLayout {
    /**可以具体处理listview的点击监听*/
    private OnClickListener mClickListener = null;
    /**
     * One shared instance serves the back row and both buttons; it passes the clicked view's id on
     * to mClickListener.
     */
    private InternalClickListener mInternalClickListener = new InternalClickListener();
    /**当前界面使用的context*/
    private Context mContext;
    /**面板中添加的控件集合（第一个为路径textview）*/
    private List<Object> list;
    /**按钮textview集合*/
    private List<TextView> text;
    /**listview的adapter*/
    private ListViewAdapter adapter;
    /**用来管理上一个目录的布局*/
    private LinearLayout liner;
    /**布局控制*/
    private RelativeLayout btn;
    /**用来显示文件列表*/
    private ListView listview;
    
    private int count=1;
    //标志面板中布局的个数，便于增加其他布局
    /**是否确定选取*/
    private TextView btnok;
    /**是否取消查找*/
    private TextView btncancle;
    /**默认显示字体大小*/
    private float size;
    /**首次显示文件列表的事件*/
    private static final int SHOW_LIST=9;
    /**处理当显示父目录是显示的事件*/
    private static final int BACK=10;
    /**标志按钮返回父目录标志*/
    public static final int BTN_BACK=3;
    
    /**文件名称路径集合*/
    private List<String> filenames;
    /**UI处理handler*/
    private ListHandler listHandler;
    /**资源文件*/
    private Resources res;
    
    /**
     * OK and Cancel take these fixed ids, not counter ids: Cancel is placed RIGHT_OF this id, and
     * onbtnClick receives these values.
     */
    public static final int BTN_OK=100000;
    
    public static final int BTN_CANCEL=100001;
    /**是否仅显示目录*/
    private boolean isJustFold;
    /**当前路径*/
    private String path;
    /**文件格式*/
    private String format;
    public FileBrowser(Context context) {
		super(context);
		init(context);
	}
    public FileBrowser(Context context, AttributeSet attrs, int defStyle)  
	{  
		super(context, attrs, defStyle);
		init(context);
	}  
  
	public FileBrowser(Context context, AttributeSet attrs)  
	{  
		super(context, attrs); 
		init(context);
	}  
	/**
	 * @param context
	 */
	private void init(Context context)
	{
		format = null;
		this.mContext=context;
		btnok=new TextView(mContext);
		btncancle=new TextView(mContext);
		adapter=new ListViewAdapter(mContext);
		liner=new LinearLayout(mContext);
		btn=new RelativeLayout(mContext);
		listview=new ListView(mContext);
		// Text size in sp for the path and back-row labels; it must be set before the first build
		// reads it.
		size=15;
		list=new ArrayList<Object>();
		text=new ArrayList<TextView>();
		filenames=new ArrayList<String>();
		isJustFold=false;
		res=getResources();
		// A Handler made with no Looper argument binds to the constructing thread's looper, so the
		// view must be built on the UI thread for handleMessage to touch views safely.
		listHandler=new ListHandler();
	}
	/**
	 * @Title: FileBrowser.java
	 * @Description: 文件当前路径
	 * @param     
	 * @return void   
	 * @throws
	 */
	private void addtextview(String str)
	{
		int leng=dipToPx(3);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams
		(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	TextView textname=new TextView(mContext);
    	// The first view is pinned to the top; every later one is chained under the view that took
    	// the previous id.
    	if(count==1)
    	{
    		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		textname.setLayoutParams(lp);
	    	textname.setSingleLine(true);
	    	textname.setTextSize(size);
	    	textname.setPadding(leng, leng, leng, leng);
	    	textname.setTextColor(0xffffbf69);
	    	textname.setId(count);
	    	textname.setText(str);
	    	// Index 0 of list must stay this path TextView, because backtoParent, getcurrentpath
	    	// and openFolder cast list.get(0) to TextView.
	    	list.add(textname);
	    	addView(textname, lp);
    	}
    	else
    	{
    		lp.addRule(RelativeLayout.BELOW, count-1);
    		textname.setLayoutParams(lp);
    		textname.setSingleLine(true);
    		textname.setPadding(leng, leng, leng, leng);
    		textname.setTextSize(size);
    		textname.setTextColor(0xffffbf69);
    		textname.setId(count);
    		textname.setText(str);
    		list.add(textname);
    		addView(textname,lp);
    	}
    	// Bumped in both branches, so the next stacked view gets the next id.
    	count++;
	}
	/**
	 * @Title: FileBrowser.java
	 * @Description: 设置是否仅支持目录形式显示，不进入文件
	 * @param @param justfold    
	 * @return void   
	 * @throws
	 */
    public void setisjustfold(boolean justfold)
    {
    	isJustFold=justfold;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 获取目录自定义设置，默认返回false
     * @return boolean   
     * @throws
     */
    private boolean getisjustfold()
    {
    	return isJustFold;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 布局之间的分隔线
     * @param     
     * @return void   
     * @throws
     */
    private void addSingleLine()
    {
	    	RelativeLayout.LayoutParams lp6=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
	    	View view=new View(mContext);
	    	view.setBackgroundResource(R.drawable.line);
	    	// Taking the counter id lets the next view be placed under this divider.
	    	view.setId(count);
	    	lp6.addRule(RelativeLayout.BELOW, count-1);
	    	addView(view, lp6);
	    	count++;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 点击事件处理(按钮和listview的点击)
     * @param @param newListener    
     * @return void   
     * @throws
     */
    public void setOnClickListener(OnClickListener newListener)
    {
    	mClickListener=newListener;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 返回重布局
     * @param     
     * @return void   
     * @throws
     */
        private void addLinerLayout()
        {
        	// With a density of 2.0, 35dp gives a 70px tall back row.
        	int leng=dipToPx(35);
        	RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, leng);
        	lp2.addRule(RelativeLayout.BELOW, count-1);
    	liner.setOrientation(LinearLayout.HORIZONTAL);
	    liner.setGravity(14);
    	liner.setBackgroundResource(R.drawable.btn_upsub_selector);
    	liner.setId(BTN_BACK);
    	list.add(liner);
    	addView(liner, lp2);
    	liner.setOnClickListener(mInternalClickListener);
    	count++;
    
        }
    /**
     * @Title: FileBrowser.java
     * @Description: listview点击获得父目录
     * @param @return    
     * @return String   
     * @throws
     */
    public String backtoParent()
    {
		// With no views built yet, nothing changes and the path field is returned as it is.
		if(list.size()>0)
		{
			TextView textname=(TextView)list.get(0);
			// At the root there is no parent, so nothing is reloaded.
			if(textname.getText().equals("/"))
			{
				return "/";
			}
			path=textname.getText().toString();
			// Cuts at the last separator before the final character, so a trailing one is passed
			// over. For example, "/mnt/sdcard/Movies" and "/mnt/sdcard/Movies/" become
			// "/mnt/sdcard", and "/mnt" becomes "", which the next check turns into the root.
			path=path.substring(0,path.lastIndexOf(File.separator, path.length()-2));
			if(path.equals(""))
			{
				path = File.separator;
			}
			// openFolder already writes path into the text view and starts a reload with
			// back=true, so the list is refreshed through the BACK message.
			openFolder(path, isJustFold);
			textname.setText(path);
		}
		return path;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 设置布局属性
     * @param     
     * @return void   
     * @throws
     */
    private void setLinerLayout()
    {
    	// The sizes are converted to pixels for this screen's density: a 25x30dp arrow icon, with
    	// paddings of 5dp and 3dp.
    	int leng=dipToPx(25);
    	int leng2=dipToPx(30);
       	int leng3=dipToPx(5);
       	int leng4=dipToPx(3);
    	ImageView pre=new ImageView(mContext);
    	LinearLayout.LayoutParams lp3=
    			new LinearLayout.LayoutParams(leng, leng2);
    	pre.setBackgroundResource(R.drawable.folder_pre);
    	pre.setPadding(leng3, leng4, leng4, leng4);
    	// Fills the back row's children; ListHandler calls this before addLinerLayout attaches the
    	// row itself.
    	liner.addView(pre, lp3);
    	TextView t2=new TextView(mContext);
    	LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams
    			(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    	t2.setPadding(leng4, leng4, leng4, leng4);
    	t2.setSingleLine(true);
    	t2.setTextSize(size);
    	t2.setGravity(15);
    	t2.setText(res.getString(R.string.preDir));
    	t2.setTextColor(0xffffbf69);
    	liner.addView(t2, lp4);
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 按钮扩展布局的父布局
     * @param     
     * @return void   
     * @throws
     */
    private void addRelativeLayout()
    {
	    	btn.setId(count);
	    	dipToPx(40);
	    	RelativeLayout.LayoutParams lp7=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	btn.setGravity(Gravity.CENTER_HORIZONTAL);
	    	// Bottom-aligned rather than chained, so the bar stays at the foot of the layout
	    	// whatever the list's height.
	    	lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	// addbtn leaves the bar INVISIBLE; this call runs after it and makes the bar visible
	    	// again, while setvisible decides whether the buttons inside it show.
	    	btn.setVisibility(View.VISIBLE);
	    	addView(btn,lp7);
	    	count++;
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 设置像素
     * @param @param dip
     * @param @return    
     * @return int   
     * @throws
     */
    private int dipToPx(int dip)
    {
    	// applyDimension returns a float and the cast truncates it, for example 2.5 density times
    	// 5dp gives 12px.
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 初始化按钮控件
     * @param     
     * @return void   
     * @throws
     */
    private void addbtn()
    { 
    	btnok.setId(BTN_OK);
    	int leng=dipToPx(40);
    	int leng2=dipToPx(100);
    	RelativeLayout.LayoutParams lp6=new 
    			RelativeLayout.LayoutParams(leng2, leng);
    	lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	// Each button keeps 40dp from the other one: OK has a right margin and Cancel, placed
    	// RIGHT_OF OK, has a left margin.
    	lp6.rightMargin=leng;
    	btnok.setBackgroundResource(R.drawable.btn_clear_selector);
    	btnok.setGravity(Gravity.CENTER);
    	btnok.setTextColor(0xffff8a01);
    	btnok.setTextSize(22);
    	btnok.setText(res.getString(R.string.sure));
    	btn.addView(btnok, lp6);
    	btnok.setOnClickListener(mInternalClickListener);
    	text.add(btnok);
    	btnok.setVisibility(View.INVISIBLE);
    	RelativeLayout.LayoutParams lp7=new RelativeLayout.LayoutParams
    			(leng2,leng);
    	lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	lp7.leftMargin=leng;
    	lp7.addRule(RelativeLayout.RIGHT_OF, BTN_OK);
    	btncancle.setId(BTN_CANCEL);
    	btncancle.setTextSize(22);
    	btncancle.setTextColor(0xffff8a01);
    	btncancle.setText(res.getString(R.string.cancel));
    	btncancle.setGravity(Gravity.CENTER);
    	btncancle.setTextColor(0xffff8a01);
    	btncancle.setBackgroundResource(R.drawable.btn_clear_selector);
    	btncancle.setOnClickListener(mInternalClickListener);
    	text.add(btncancle);
    	btn.addView(btncancle,lp7);
    	btn.setVisibility(View.INVISIBLE);
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 填充listview
     * @param     
     * @return void   
     * @throws
     */
    private void addlistview()
    { 
    	int leng=dipToPx(5);
    	dipToPx(78);
    	listview.setId(count);
    	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	// Placed under the second divider (id 4) and filling the rest of the layout.
    	lp.addRule(RelativeLayout.BELOW, count-1);
    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	listview.setPadding(leng, 0, 0, 0);
    	listview.setSelector(R.drawable.onpress);
    	addView(listview, lp);
    	list.add(listview);
    	// Item clicks and scroll changes are only forwarded; choosing and opening a file is left
    	// to mClickListener.
    	listview.setOnItemClickListener(new onlistViewclick());
    	listview.setOnScrollListener(new OnScroll());
    	count++;
    }
    
    /**
     * @ClassName: FileBrowser 
     * @Description: 设置控件的显示与隐藏
     *
     */
    private void setvisible(boolean isjustfold)
    {
    	// OK and Cancel show only in directory-only mode; otherwise they stay invisible but still
    	// take up their space.
    	if(isjustfold)
    	{
    		btnok.setVisibility(View.VISIBLE);
    		btncancle.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnok.setVisibility(View.INVISIBLE);
    		btncancle.setVisibility(View.INVISIBLE);
    	}
    }
    /**
     * @Title: FileBrowser.java
     * @Description: listview列表项点击监听
     */
     private class onlistViewclick implements AdapterView.OnItemClickListener
     {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view,
 				int position, long id) {
 			// Gives the row position, which getfilepath turns into a full path.
 			if(mClickListener!=null)
 				mClickListener.onlistViewclick(position);
 		}
     }
     /**
      * @Title: FileBrowser.java
      * @Description: 获取当前路径
      * @param @return    
      * @return String   
      * @throws
      */
     public String getcurrentpath()
     {
    	TextView text=null;
    	if(list.size()>0)
    	{
    		// The first entry of list is the path TextView added by addtextview.
    		text=(TextView)list.get(0);
    	}
    	return text.getText().toString();
     }
     /**
      * @Title: FileBrowser.java
      * @Description: 获取位置所对应的文件名称
      * @param @param position（文件位置）
      * @param @return (文件路径)    
      * @return String   
      * @throws
      */
     public String getfilepath(int position)
     {
    	 String name=filenames.get(position);
    	 String currentpath=getcurrentpath();
    	 // A name is appended only while the shown path is a directory, for example "/mnt/sdcard"
    	 // and "a.mp4" give "/mnt/sdcard/a.mp4"; otherwise the current path comes back unchanged.
    	 if(FileBrowserHelper.IsDirectory(currentpath))
    	 {
    		 // Avoids a doubled separator when the path already ends in one, as a storage root
    		 // from getSDCardPath does.
    		 if(currentpath.endsWith(File.separator))
    		 {
    			 currentpath+=name;
    		 }
    		 else
    		 {
    			 currentpath=currentpath+File.separator+name;
    		 }
    	 }
    	 return currentpath;
     }
     /**
      * @ClassName: FileBrowser 
      * @Description: 异步线程，读取目录下的文件名
      *
      */
     private  class ListThread extends Thread
     {
    	 /**
    	  * The settings are copied in when the thread is made, so a later show call does not
    	  * change a listing already in progress.
    	  */
    	 private String path;
    	 private boolean isJustFold1;
    	 private String format1;
    	 private boolean back;
    	 public ListThread(String path,boolean isJustFold1,String format1,boolean back)
    	 {
    		 this.path=path;
    		 this.isJustFold1=isJustFold1;
    		 this.format1=format1;
    		 this.back = back;
    	 }
    	public void run() {
    		super.run();
    		// The new list goes to the handler in the message, and the handler puts it in the
    		// field on the UI thread, so the adapter's list never changes between its
    		// notifyDataSetChanged calls.
    		Message msg=Message.obtain();
    		msg.obj=FileBrowserHelper.getFileNamesByPath
    				(path, isJustFold1, format1);
    		msg.getData().putBoolean("isJustFold", isJustFold1);
    		msg.getData().putString("format", format1);
    		// back selects the refresh-only message; show sends SHOW_LIST, which may build the
    		// views.
    		if(back)
    		{
    			msg.what = BACK;
    			listHandler.sendMessage(msg);
    		}
    		else
    		{
    			msg.what=SHOW_LIST;
    			listHandler.sendMessage(msg);
    		}
    	}
     }
    /**
     * @Title: FileBrowser.java
     * @Description: 主要功能实现(给指定路径)
     * @param       
     * @return void   
     * @throws
     */
    public void openFolder(String path,boolean isJustFold)
    {
    	TextView text=(TextView)list.get(0);
    	text.setText(path);
    	// back=true: the views must already exist, since the path text is written before the
    	// thread starts.
    	new ListThread(path,isJustFold,format, true).start();
    }
    /**
     * @Title: FileBrowser.java
     * @Description: 主要功能实现(指定路径)
     * @param @param path
     * @param @param isJustFold    
     * @return void   
     * @throws
     */
	public void show(String path,boolean isJustFold,String format)
	{
		if(null==path)
			{
				// getSDCardPath returns the storage directory with a trailing separator, or the
				// marker string when no storage is mounted.
				this.path= getSDCardPath();
				if("NOSDCARD".equals(this.path))
					{
						// With no storage, no thread is started, so neither the views nor the list
						// are created.
						AlertBuilder.alert(mContext, res.getString(R.string.nosdcard));
						return;
					}
			}
		else
			{
				this.path = path;
			}
		this.isJustFold=isJustFold;
		this.format=format;
		// The handler shows this.path, which is set above before the thread starts.
		new ListThread(this.path,isJustFold,format, false).start();
	}
    /**
     * @Title: FileBrowser.java
     * @Description: 主要功能实现
     * @param     
     * @return void   
     * @throws
     */
    public void show(String path,boolean isJustFold)
    {
    	show(path, isJustFold, null);
    }
    
    public void show()
    {
    	// Opens external storage with isJustFold true, so OK and Cancel are shown, and with a null
    	// format.
    	show(null,true,null);
    }
    private class ListHandler extends Handler
    {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is swapped for both message kinds before the switch, so the adapter sees
			// the new names as soon as it is notified.
			filenames=(List<String>)msg.obj;
			switch(msg.what)
			{
				case SHOW_LIST:
					boolean isJust=msg.getData().getBoolean("isJustFold");
					if(!list.isEmpty())
					{
						// A later show keeps the views built by the first one: only the path, the
						// buttons and the rows change.
						((TextView)list.get(0)).setText(path);
						setvisible(isJust);
						adapter.notifyDataSetChanged();
						break;
					}
					// The build order sets the view ids traced at count, and list index 0 must be
					// this path text.
					addtextview(path);
					addSingleLine();
					setLinerLayout();
					addLinerLayout();
					addSingleLine();
					addlistview();
					// The adapter is attached only after the list view is added, so the first
					// notify comes from setAdapter itself.
					listview.setAdapter(adapter);
					addbtn();
					setvisible(isJust);
					addRelativeLayout();
					break;
				case BACK:
					// A null list is stored but no refresh is requested for it.
					if(filenames!=null)
					{
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
    }
    private class ListViewAdapter extends BaseAdapter
    {
    	 LayoutInflater inflater;
    	 private int[] icons;
    	 
    	public ListViewAdapter(Context context)
    	{ 
    		inflater=LayoutInflater.from(context);
	    	// Icons line up by index with IDatas.SupportFile.ENDS, so that array needs at least
	    	// these thirteen entries in the same order.
	    	icons=new int[]{
	    			R.drawable.icon_3gp,R.drawable.icon_mp4,R.drawable.icon_avi,
	    			R.drawable.icon_mpge,R.drawable.icon_mpg,R.drawable.icon_3dv,
	    			R.drawable.icon_rmvb,R.drawable.icon_rm,R.drawable.icon_wmv,
	    			R.drawable.icon_mkv,R.drawable.icon_ts,R.drawable.icon_mov,
	    			R.drawable.icon_flv}; 
	    	
	    }
		@Override
		public int getCount() {
			// filenames is set by the handler before the adapter is attached, so it is not null at
			// the first count.
			return filenames.size();
		}

		@Override
		public Object getItem(int position) {
			
			return filenames.get(position);
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View v=inflater.inflate(R.layout.lv_open_item, null);
			ImageView iv_icon = (ImageView)v.findViewById(R.id.file_icon);
			TextView tv_filename = (TextView)v.findViewById(R.id.tv_open_filename);
			tv_filename.setText(filenames.get(p));
			// Positions below FileBrowserHelper.videoPosition get the folder icon, and the rest
			// are treated as video files.
			if(p < FileBrowserHelper.videoPosition)
			{
				iv_icon.setBackgroundResource(R.drawable.folder_icon);
			}
			else
			{
				iv_icon.setBackgroundResource(R.drawable.movie_icon);
				// Starts from the generic movie icon and replaces it for each matching ending; if
				// more than one matches, the last one wins.
				for (int i = 0; i < icons.length; i++) 
				{
					if(filenames.get(p).toLowerCase().endsWith
							(IDatas.SupportFile.ENDS[i]))
					{
						iv_icon.setBackgroundResource(icons[i]);
					}
				}
			}
			
			return v;
		}
    }
    /**
     * @ClassName: FileBrowser 
     * @Description: 自定义点击事件
     *
     */
    private class InternalClickListener implements View.OnClickListener
    {
    	public InternalClickListener()
    	{}


		@Override
		public void onClick(View v) {
			if(mClickListener!=null)
			{
				// The id is BTN_BACK for the back row, and BTN_OK or BTN_CANCEL for the buttons.
				mClickListener.onbtnClick(v.getId());
			}
		}
    }
  
    public interface OnClickListener
    { 
    	public void onbtnClick(int id);
    	public void onlistViewclick(int position);
    	/**
    	 * Receives the scroll-state constants of AbsListView.OnScrollListener.
    	 */
    	public void OnScroll(int what);
    }
    
    private class OnScroll implements AbsListView.OnScrollListener
	{

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}

		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// Only state changes are forwarded; the onScroll position callback above does nothing.
			if(mClickListener!=null)
				mClickListener.OnScroll(scrollState);
		}
	
    }
    /**
     * Return  the path of SdCard
     * @return
     * The path or "NOSDCARD"
     */
    public String getSDCardPath() 
    {    
    	boolean exist = Environment.getExternalStorageState().equals(   
                Environment.MEDIA_MOUNTED);    
    	// A mounted external storage gives its absolute path plus a separator; any other state
    	// gives the "NOSDCARD" marker that show checks.
    	return exist ? Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator :"NOSDCARD";      
    } 
}
