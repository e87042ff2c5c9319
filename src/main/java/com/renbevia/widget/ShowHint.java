/*
 * Overlays one of two guide panels from an inflated layout, then removes it 5 seconds later
 * through a Handler message. The Value obtained for the chosen type decides whether the panel
 * appears: anything but "no" shows it. If the panel's checkbox is ticked when the panel is
 * removed, "no" is stored, so later calls for that type skip it.
 */
package com.renbevia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.player.R;
import com.renbevia.tools.Value;

public class ShowHint extends LinearLayout {
    RelativeLayout layout_guide_history;
    RelativeLayout layout_guide_play;
    Value value;
    LinearLayout layout = null;
    String key = "";
    private Context mContext;
    private CheckBox checkBox;
    /**
     * Runs 5 s after init, on the thread that created the view, and reads whichever checkbox init
     * picked last.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeView(layout);
            if (checkBox.isChecked()) {
                value.set("no");
            }
        }
    };

    public ShowHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ShowHint(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * The first call must use type 1 or 2; otherwise value stays null and get throws. A Value is
     * fetched again only when the type differs from the previous call, so repeated calls with the
     * same type reuse it.
     */
    public void showHint(int type) {
        switch (type) {
            case 1:
                if (!"setup_hishint".equals(key)) {
                    key = "setup_hishint";
                    value = Value.newValue(key, "yes");
                }
                break;
            case 2:
                if (!"setup_playhint".equals(key)) {
                    key = "setup_playhint";
                    value = Value.newValue(key, "yes");
                }
                break;
        }
        // Any stored value other than "no", including null, shows the hint.
        if (!"no".equals((String) value.get())) {
            init(type);

        }

    }

    private void init(int type) {
        // Inflated only once; later calls reuse the same panels and only switch which one is
        // visible.
        if (layout == null) {
            layout = (LinearLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.hint, null);
            layout_guide_history = (RelativeLayout) layout
                    .findViewById(R.id.layout_guide_history);
            layout_guide_play = (RelativeLayout) layout
                    .findViewById(R.id.layout_guide_play);

        }
        switch (type) {
            case 1:
                layout_guide_history.setVisibility(VISIBLE);
                layout_guide_play.setVisibility(GONE);
                checkBox = (CheckBox) layout.findViewById(R.id.cb_guide_his);
                // Reset each time, so an earlier tick does not carry into a new display.
                checkBox.setChecked(false);
                break;

            case 2:
                layout_guide_history.setVisibility(GONE);
                layout_guide_play.setVisibility(VISIBLE);
                checkBox = (CheckBox) layout.findViewById(R.id.cb_guide_play);
                checkBox.setChecked(false);
                break;

        }
        // If the layout is still attached from a call under 5 s ago, addView throws and the catch
        // drops this call. No second removal message is queued, though the visibility and checkbox
        // above have already changed.
        try {
            // Passing null makes the override below load the default show animation.
            setAnimation(null);
            addView(layout);
            handler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
        }

    }

    @Override
    public void setAnimation(Animation animation) {
        if (animation == null) {

            animation = AnimationUtils.loadAnimation(mContext, R.anim.show);
        }
        super.setAnimation(animation);
    }
}
