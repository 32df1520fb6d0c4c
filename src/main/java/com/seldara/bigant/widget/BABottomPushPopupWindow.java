/*
 * Bottom-anchored popup that dims the screen behind it. Each show call first adds a full-screen
 * translucent black view to the WindowManager, under the token of the anchor or parent view, and
 * then shows the popup. dismiss removes that view before closing the popup. initView sets the
 * content and layout, and show(activity) places the popup at the bottom centre of the activity's
 * decor view.
 */
package com.seldara.bigant.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.seldara.bigant.R;

public class BABottomPushPopupWindow extends PopupWindow {

    protected Context context;

    private WindowManager windowManager;

    private View maskView;

    public BABottomPushPopupWindow(Context context) {
        super(context);
        this.context = context;

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        initType();

    }

    private void initType() {
    }

    /**
     * Removes any earlier mask first, so repeated shows never stack masks. TYPE_APPLICATION_PANEL
     * with the given token attaches the mask to that window, so the token must come from a view
     * that is already attached.
     */
    private void addMaskView(IBinder token) {
        removeMaskView();
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.width = LayoutParams.FILL_PARENT;
        p.height = LayoutParams.FILL_PARENT;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.token = token;
        p.windowAnimations = android.R.style.Animation_Toast;

        maskView = new View(context);
        // Alpha 0x7f gives roughly half-opaque black.
        maskView.setBackgroundColor(0x7f000000);

        maskView.setFitsSystemWindows(false);

        // Back pressed on the mask closes both mask and popup through dismiss.
        maskView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager.addView(maskView, p);
    }

    private void removeMaskView() {
        if (maskView != null && windowManager != null) {
            // Removed synchronously and the field cleared, so a second call does nothing.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void dismiss() {
        removeMaskView();
        super.dismiss();
    }

    public View initView(int resId) {
        View view = LayoutInflater.from(context).inflate(resId, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        // A transparent background is set together with outside touch, so taps outside the popup
        // can close it.
        this.setBackgroundDrawable(context.getResources().getDrawable(
                android.R.color.transparent));
        this.setAnimationStyle(R.style.PopupAnimation);

        return view;
    }

    public void show(Activity activity) {
        // Goes through the overridden showAtLocation, so the mask is added here too.
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        addMaskView(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        addMaskView(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }
}
