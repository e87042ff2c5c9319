/*
 * Draws adapter bitmaps as a horizontal strip of overlapping cards. The selected card is centred
 * and drawn last, and the other cards shrink with distance from the centre. Drags reported by the
 * GestureDetector shift movex, and onDraw turns each half-slot of shift into a step of selectIg.
 * When the finger lifts, UpThread animates movex back to 0, redrawing through mHandler. A lift
 * with no drag is a tap instead: InitRect's hit rectangles map it to an item index for
 * OnClickListener. Card sizes come from SetSize or from the view's height on the first draw.
 */
package com.renbevia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class RenbeviaGallery extends FrameLayout {

    private Context mContext;
    private GestureDetector mGestureDetector; // 手势识别器
    private RenbeviaOnGestureListener mGestureListener; // 手势监听器
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // 画布滤镜:抗锯齿与位图过滤效果
    private RenbeviaView myview;
    private BaseAdapter mAdapter;
    /**
     * Tap areas, 2 * nextnum + 1 of them, in screen order. Index nextnum is the centred card, so
     * index i maps to item selectImg - nextnum + i.
     */
    private Rect mRect[];
    private Boolean mModified = false;
    /**
     * Set while an UpThread runs, so a second lift during the animation returns at once.
     */
    private volatile Boolean isRunning = false;
    private OnSelectListener selectListener = null;
    private OnClickListener mclickListener = null;
    /**
     * Non-zero after a drag, taken from onScroll's last step or the fling distance; its sign tells
     * UpThread which way to finish. Zero makes ACTION_UP a tap, and UpThread clears it when done.
     */
    private volatile int aniStartPos = 0;
    /**
     * Changed by UpThread and on the UI thread (drags, onDraw); each change is made under the
     * gallery's lock so neither loses the other's.
     */
    private volatile int movex = 0;
    /**
     * Stays -1 until SetSize or the first onDraw supplies a card size; onDraw derives vwidth,
     * vheight, posx and nextnum only while either is -1.
     */
    int vwidth = -1;
    int vheight = -1;
    /**
     * Horizontal spacing between card slots; a shift of half of it moves the selection by one.
     */
    int posx = 85;
    /**
     * Card scale is sf + ef * (1 - distance / selectleft): sf + ef at the centre and sf at
     * selectleft pixels away, so 0.5 and 0.5 give 1.0 down to 0.5.
     */
    float sf = 0.5f;//small factor
    float ef = 0.5f;//effct factor
    /**
     * Cards drawn on each side of the selected one; selectImg's default of 2 matches it.
     */
    int nextnum = 2;
    volatile int selectImg = 2; // 选中的图片
    Boolean isRectInit = false;
    int current = 0;
    /**
     * Bound to the thread that built the gallery, so invalidate runs there whichever thread sends
     * the message; UpThread and Update rely on this.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            myview.invalidate();
        }
    };
    OnTouchListener touchListener = new OnTouchListener() {
        // 触屏监听

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This runs before the detector sees the UP event, so aniStartPos here is what
            // onScroll left; a fling's distance arrives only afterwards.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (aniStartPos == 0)
                    GetClickOnRect((int) event.getX(), (int) event.getY());
                else
                    new Thread(new UpThread()).start();
            }
            mGestureDetector.onTouchEvent(event); // 让GestureDetector响应触屏事件
            // Returning false lets the frame's own onTouchEvent run; because Init makes the frame
            // long-clickable, that call claims ACTION_DOWN, which keeps later MOVE and UP events
            // coming here.
            return false;
        }

    };

    public RenbeviaGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    public RenbeviaGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public RenbeviaGallery(Context context) {
        super(context);
        Init(context);
    }

    public int getSelectImg() {
        return selectImg;
    }

    /**
     * Posts a redraw instead of invalidating directly, so any thread may call it.
     */
    public void Update() {
        mHandler.sendMessage(mHandler.obtainMessage());
    }

    /**
     * n <= 0 selects index nextnum. mModified makes the next onDraw report the new selection to the
     * adapter.
     */
    public void SetIndex(int n) {
        if (n > 0)
            selectImg = n;
        else
            selectImg = nextnum;
        mModified = true;
    }

    /**
     * Calling this before the first draw stops onDraw from deriving sizes, so posx keeps its
     * current value unless SetMoveSize sets it; selectImg is left unchanged.
     */
    public void SetSize(int w, int h, int nexn) {
        vwidth = w;
        vheight = h;
        nextnum = nexn;
        mRect = new Rect[nextnum * 2 + 1];
        // The new areas are laid out again on the next tap.
        isRectInit = false;
    }

    /**
     * s and e feed the scale formula at sf; movx becomes the slot spacing posx.
     */
    public void SetMoveSize(float s,float e, int movx) {
   	 sf = s; ef = e;
        posx = movx;
   }
    
    private void Init(Context context) {
        mContext = context;
        mGestureListener = new RenbeviaOnGestureListener();
        mGestureDetector = new GestureDetector(mGestureListener);
        // With long press on, the detector stops reporting scrolls once a press has been held
        // still long enough; turning it off keeps slow drags working.
        mGestureDetector.setIsLongpressEnabled(false);
        myview = new RenbeviaView(mContext);

        setOnTouchListener(touchListener);
        setLongClickable(true);
        mRect = new Rect[nextnum * 2 + 1];
    }

    public void setOnSelectListener(OnSelectListener l) {
        selectListener = l;
    }

    public void setOnClickListener(OnClickListener l) {
        mclickListener = l;
    }

    public void setAdapter(BaseAdapter Adapter) {
        mAdapter = Adapter;
        myview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // A second adapter reuses the view that the first one added.
        removeView(myview);
        addView(myview);
        // The result is discarded, so the call matters only for what the adapter does in
        // getItemId, the same way onDraw reports a changed selection.
        mAdapter.getItemId(selectImg);
    }

    /**
     * Shows a modal alert whose OK button only closes it.
     */
    public void messagebox(String s) {
        // 定义一个弹出框对象
        new AlertDialog.Builder(mContext)
                // 定义弹出框标题
                .setTitle("3dv Player 1.0 ")
                // 定义弹出对话框当中的提示信息
                .setMessage(s)
                // 定义一个积极的按钮
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // 事件处理程序
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();// 显示弹出对话框
    }

    public interface OnSelectListener {
        void onSelected(int id);
    }

    public interface OnClickListener {
        void onClicked(int id);
    }

    /**
     * Settles the strip after a drag or fling. isRunning allows one run at a time. The first loops
     * keep pushing movex in the gesture's direction until onDraw steps selectImg and flips movex's
     * sign. The last loops then bring movex back to 0 one pixel every 3 ms. Each step redraws
     * through mHandler, because the view may only be invalidated on its own thread.
     */
    class UpThread implements Runnable {
        public void run() {
            if (isRunning)
                return;

            isRunning = true;
            // Example with posx 83: a rightward drag leaves movex at 30. This loop raises movex to
            // 41, and the next draw sees movex >= 41, selects the previous item and sets movex to
            // -42, which ends the loop. The last loop then counts -42 up to 0.
            if (aniStartPos > 0) {
                while (movex > 0) {
                    synchronized (RenbeviaGallery.this) { movex += 1; }
                    mHandler.sendMessage(mHandler.obtainMessage());
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (aniStartPos < 0) {
                while (movex < 0) {
                    synchronized (RenbeviaGallery.this) { movex -= 1; }
                    mHandler.sendMessage(mHandler.obtainMessage());
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached straight away when movex already opposes the gesture's direction; that
            // snaps the strip back to the current item without changing it.
            while (movex > 0) {
                synchronized (RenbeviaGallery.this) { movex -= 1; }
                mHandler.sendMessage(mHandler.obtainMessage());
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (movex < 0) {
                synchronized (RenbeviaGallery.this) { movex += 1; }
                mHandler.sendMessage(mHandler.obtainMessage());
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs on this worker thread, not the UI thread.
            if (selectListener != null)
                selectListener.onSelected(selectImg);
            // Cleared last, so a later lift with no drag counts as a tap again.
            aniStartPos = 0;
            isRunning = false;
        }

    }

    private class RenbeviaOnGestureListener implements GestureDetector.OnGestureListener {

        // 手势监听
        int initX;

        @Override
        public boolean onDown(MotionEvent e) {
            // initX tracks the previous event's x, so onScroll can compute per-event steps.
            initX = (int) e.getX();

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Total distance from press to lift; UpThread only tests its sign.
            aniStartPos = (int) (e2.getX() - e1.getX());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // x is the movement since the previous event, not since the press.
            int x = (int) e2.getX() - initX;
            initX = (int) e2.getX();
            if (x > 0) {
                // Keeps movex strictly inside ±(width / 2 - 50), e.g. -349 to 349 for an 800 px
                // view. A step that would cross the limit is dropped whole, not clipped.
                if (movex + x < myview.getWidth() / 2 - 50) {
                    synchronized (RenbeviaGallery.this) { movex += x; }
                    myview.invalidate();
                }

            } else if (x < 0) {
                if (movex + x > -myview.getWidth() / 2 + 50) {
                    synchronized (RenbeviaGallery.this) { movex += x; }
                    myview.invalidate();
                }
            }
            // Records the last non-zero step's sign; a non-zero value makes ACTION_UP animate
            // instead of tapping.
            if (x != 0)
                aniStartPos = x;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    private class RenbeviaView extends View {

        public RenbeviaView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Example: a 400 px high, 800 px wide view gives vwidth 250, posx 83 and nextnum (800
            // - 250) / 2 / 83 + 1 = 4, so there are nine slots and item 4 is selected.
            if (vwidth == -1 || vheight == -1) {
                vheight = getHeight();
                vwidth = vheight * 5 / 8;
                posx = vwidth / 3;
                nextnum = (getWidth() - vwidth)/2 / posx + 1;
                mRect = new Rect[nextnum * 2 + 1];
                selectImg = nextnum;
                mModified = true;
            }
            // 设置画布绘制滤镜
            canvas.setDrawFilter(pfd);

            if (mAdapter == null)
                return;
            int num = mAdapter.getCount();
            if (num == 0) {

                Paint p = new Paint();
                p.setAlpha(0);
                p.setAntiAlias(true);

                canvas.drawRect(0, 0, getWidth(), getHeight(), p);
            }
            // x of the centred card's left edge, and also the distance at which cards fall to
            // scale sf.
            int selectleft = (getWidth() - vwidth) / 2;
            // Holding the gallery lock keeps a drag or UpThread step from slipping between the
            // test and the adjustment. Example with posx 83: movex 45 >= 41 moves the selection
            // one item left and leaves movex at -38, so the strip looks continuous.
            synchronized (RenbeviaGallery.this) {
                if (movex >= posx/2) {
                    selectImg -= 1;
                    movex -= posx;
                    mModified = true;
                }
                if (movex < -posx/2) {
                    selectImg += 1;
                    movex += posx;
                    mModified = true;
                }
            }
            // Clamping after the step keeps the first or last item selected when dragging past
            // either end; movex itself is not clamped here.
            if (selectImg < 0) {
                selectImg = 0;
                mModified = true;
            }

            if (selectImg >= num) {
                selectImg = num - 1;
                mModified = true;
            }

            // Reports the index through getItemId only once per change.
            if (mModified) {
                if (mAdapter != null) {
                    mAdapter.getItemId(selectImg);
                		mModified = false;
                }
            }

            // fid..eid is the drawn window of nextnum items on each side, cut to the adapter's
            // range.
            int i, fid, eid;
            fid = selectImg - nextnum;
            eid = selectImg + nextnum;
            if (fid < 0) {
                fid = 0;
            }
            if (eid >= num) {
                eid = num - 1;
            }

            // Left neighbours are drawn outside-in, then right neighbours from the far end inward,
            // and the selected card last, so nearer cards overlap farther ones. Any exception
            // while drawing one card is swallowed, so the rest still draw.
            for (i = fid; i < selectImg; i++) {
                try {
                    canvas.save();

                    Bitmap vbmp = (Bitmap) mAdapter.getItem(i);
                    if (vbmp == null)
                        continue;

                    // Example with selectleft 275, posx 83, movex 0 and sf = ef = 0.5: the card
                    // one left of centre gets left 192 and v = 0.5 + 0.5 * (1 - 83 / 275) ≈ 0.85.
                    // It is therefore about 212 px wide, shifted 19 px right to stay centred in
                    // its slot.
                    int left = selectleft - (selectImg - i) * posx + movex;
                    float v = sf + ef * (1 - (float) Math.abs(selectleft - left)
                            / (float) selectleft);
                    Rect dst_rect = new Rect();
                    dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
                    dst_rect.right = (int) (dst_rect.left + vwidth * v);
                    // Top takes 3/5 of the leftover height, so smaller cards sit a little below
                    // the middle.
                    dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);
                    dst_rect.bottom = (int) (dst_rect.top + vheight * v);

                    canvas.drawBitmap(vbmp, null, dst_rect, null);
                } catch (Exception e) {
                }
            }

            for (i = eid; i > selectImg; i--) {
                try {
                    canvas.save();

                    Bitmap vbmp = (Bitmap) mAdapter.getItem(i);
                    if (vbmp == null)
                        continue;

                    int left = selectleft - (selectImg - i) * posx + movex;
                    float v = sf+ef * (1 - (float) Math.abs(selectleft - left)
                            / (float) selectleft);
                    Rect dst_rect = new Rect();
                    dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
                    dst_rect.right = (int) (dst_rect.left + vwidth * v);
                    dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);
                    dst_rect.bottom = (int) (dst_rect.top + vheight * v);

                    canvas.drawBitmap(vbmp, null, dst_rect, null);
                } catch (Exception e) {
                }

            }
            try {
                canvas.save();

                Bitmap vbmp = (Bitmap) mAdapter.getItem(selectImg);
    			
                if (vbmp != null) {
                	
                    // Whenever the adapter has items, i equals selectImg here after the loops
                    // above, so left is selectleft + movex.
                    int left = selectleft - (selectImg - i) * posx + movex;
                    float v = sf+ef * (1 - (float) Math.abs(selectleft - left)
                            / (float) selectleft);
                    Rect dst_rect = new Rect();
                    dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
                    dst_rect.right = (int) (dst_rect.left + vwidth * v);
                    dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);
                    dst_rect.bottom = (int) (dst_rect.top + vheight * v);

                    canvas.drawBitmap(vbmp, null, dst_rect, null);
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Hit rectangles match the strip at rest (movex 0), and the first rectangle containing the
     * point wins. Example with nextnum 4 and selectImg 6: a tap in rectangle 5 reports item 7, and
     * indexes outside the adapter are ignored.
     */
    private void GetClickOnRect(int x, int y) {
        if (mAdapter == null)
            return;
        if (!isRectInit)
            InitRect();

        int n = mRect.length;
        int i;
        for (i = 0; i < n; i++)
            if (x >= mRect[i].left && x < mRect[i].right && y < mRect[i].bottom
                    && y >= mRect[i].top)
                break;

        if (i >= n)
            return;

        int s = selectImg - nextnum + i;
        if (s < 0 || s >= mAdapter.getCount())
            return;

        if (mclickListener != null)
            mclickListener.onClicked(s);
    }

    /**
     * Builds the hit areas from onDraw's position and scale formula at movex 0. Each left-side
     * rectangle's right edge stops 1 px before the next, nearer card, and right-side rectangles
     * mirror this. So where cards overlap, taps go to the nearer card, which is drawn on top.
     */
    private void InitRect() {
        // Uses the child's current width, so the view must already be laid out; the result is kept
        // until SetSize clears isRectInit.
        int selectleft = (myview.getWidth() - vwidth) / 2;

        int i, left;
        for (i = 0; i < mRect.length; i++)
            mRect[i] = new Rect();

        for (i = 0; i < nextnum; i++) {

            // Slot i sits nextnum - i slots left of centre; the right-side loop uses the same
            // expression, where nextnum - i is negative.
            left = selectleft - (nextnum - i) * posx;

            float v = sf+ef * (1 - (float) Math.abs(selectleft - left)
                    / (float) selectleft);

            int nwidth = (int) (vwidth * v);
            int nheight = (int) (vheight * v);
            int mleft = left + (vwidth - nwidth) / 2;
            if (i > 0)
                mRect[i - 1].right = mleft - 1;
            mRect[i].left = mleft;
            mRect[i].top = (vheight - nheight) * 3 / 5;
            mRect[i].bottom = mRect[i].top + nheight;

        }

        for (i = nextnum * 2; i > nextnum; i--) {
            left = selectleft - (nextnum - i) * posx;
            float v = sf+ef * (1 - (float) Math.abs(selectleft - left)
                    / (float) selectleft);

            int nwidth = (int) (vwidth * v);
            int nheight = (int) (vheight * v);
            int mleft = left + (vwidth - nwidth) / 2;
            if (i < nextnum * 2)
                mRect[i + 1].left = mleft + nwidth + 1;
            mRect[i].right = mleft + nwidth;
            mRect[i].top = (vheight - nheight) * 3 / 5;
            mRect[i].bottom = mRect[i].top + nheight;

        }

        {
            // The centre rectangle comes last and trims both neighbours' inner edges to its own
            // edges.
            i = nextnum;
            left = selectleft;
            float v = sf+ef * (1 - (float) Math.abs(selectleft - left)
                    / (float) selectleft);

            int nwidth = (int) (vwidth * v);
            int nheight = (int) (vheight * v);
            int mleft = left + (vwidth - nwidth) / 2;
            mRect[i - 1].right = mleft - 1;
            mRect[i + 1].left = mleft + nwidth + 1;
            mRect[i].left = mleft;
            mRect[i].right = mleft + nwidth;
            mRect[i].top = (vheight - nheight) * 3 / 5;
            mRect[i].bottom = mRect[i].top + nheight;

        }

        isRectInit = true;
    }

    /**
     * True for indexes in the window onDraw draws: nextnum on each side of selectImg, cut to the
     * adapter. Example: selectImg 1, nextnum 4 and 10 items give 0..5. An adapter must be set.
     */
    public boolean isPicNeeded(int id) {
        int fid = selectImg - nextnum;
        int eid = selectImg + nextnum;
        if (fid < 0) {
            fid = 0;
        }
        if (eid >= mAdapter.getCount()) {
            eid = mAdapter.getCount() - 1;
        }

        return (id >= fid && id <= eid);
    }
}
