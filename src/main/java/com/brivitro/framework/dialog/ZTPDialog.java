package com.brivitro.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义视图弹框，由 Builder 设置视图、宽度占屏比、位置、背景遮罩和可否取消后显示
 */
public class ZTPDialog extends Dialog {

    private ZTPDialog(Context context) {
        super(context);
    }

    public boolean isVisible() {
        return isShowing();
    }

    public static class Builder {
        private final Context context;
        private View dialogView;
        private float screenWidthP = 1f;
        private int gravity = Gravity.CENTER;
        // A negative value keeps the theme's own dim.
        private float windowBackgroundP = -1f;
        private boolean cancelable = true;
        private boolean cancelableOutSide = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogView(View view) {
            this.dialogView = view;
            return this;
        }

        /**
         * 弹框宽度占屏幕宽度的比例
         */
        public Builder setScreenWidthP(float p) {
            this.screenWidthP = p;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 弹框背后遮罩的暗度，0 透明到 1 全黑
         */
        public Builder setWindowBackgroundP(float p) {
            this.windowBackgroundP = p;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        public ZTPDialog show() {
            ZTPDialog dialog = new ZTPDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOutSide);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            if (windowBackgroundP >= 0) {
                window.setDimAmount(windowBackgroundP);
            }
            dialog.show();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * screenWidthP);
            window.setAttributes(params);
            return dialog;
        }
    }
}
