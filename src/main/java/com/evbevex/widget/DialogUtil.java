/*
 * Builds and shows non-cancelable modal dialogs whose window content is a custom inflated layout,
 * not the builder's own views. Each call creates a new dialog, stores it in the shared static
 * field and returns it, so the caller must dismiss it, for example from the listener it passed in.
 */
package com.evbevex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevex.user.R;

public class DialogUtil {

    /**
     * Holds the dialog from the latest call of either method; each call overwrites it.
     */
    private static Dialog dialog;

    /**
     * Both buttons share one listener, so the listener has to tell btn_cancel_dialog and btn_yes
     * apart by view id.
     */
    public static Dialog showDialog(Context ctx, String title, String cancel, String ok, View.OnClickListener onclickListener) {
        dialog = new AlertDialog.Builder(ctx).create();
        dialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_normal, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_title);
        textView.setText(title);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_dialog);
        btn_cancel.setOnClickListener(onclickListener);
        btn_cancel.setText(cancel);
        Button btn_yes = (Button) layout.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(onclickListener);
        btn_yes.setText(ok);
        // An AlertDialog installs its own layout when it is first shown, so the custom layout is
        // set after show() to replace it.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        return dialog;
    }

    /**
     * Follows the same steps with the one-button dialog_confirm layout; the back key and outside
     * touches cannot close it.
     */
    public static Dialog showConfirmDialog(Context ctx, String title, String ok, View.OnClickListener onclickListener) {
        dialog = new AlertDialog.Builder(ctx).create();
        dialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_title);
        textView.setText(title);
        Button btn_yes = (Button) layout.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(onclickListener);
        btn_yes.setText(ok);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        return dialog;
    }

}
