/*
 * Wraps AlertDialog.Builder and passes every setter straight through. The one thing it adds is an
 * optional window size, which create applies through an OnShowListener each time the dialog is
 * shown.
 */
package cn.m4399.common.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

/**
 * The sdk's plain alert dialog: title, message or view, up to two buttons and a window size.
 */
public class BaseDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * Null unless setSize is called, in which case the window keeps its default layout.
         */
        private Pair<Integer, Integer> size;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** Window width and height (layout params values, e.g. -1 match parent, -2 wrap content). */
        public Builder setSize(Pair<Integer, Integer> size) {
            this.size = size;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Dialog create() {
            // The size is not set on the window here; it is applied later, when the dialog shows.
            final AlertDialog dialog = builder.create();
            if (size != null) {
                // A dialog holds only one OnShowListener, so a caller who sets its own later
                // replaces this one and the size is lost.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface di) {
                        // first is used as the width and second as the height: Pair(-1, -2) fills
                        // the width and wraps the height.
                        dialog.getWindow().setLayout(size.first, size.second);
                    }
                });
            }
            return dialog;
        }
    }
}
