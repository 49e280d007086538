/*
 * A dialog whose three constructors hand their arguments to Dialog and then set the same
 * dialog_view1 layout, so every instance shows that layout.
 */
package com.example.japandc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.example.japandc.R;

public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_view1);
    }

    /**
     * cancelable decides whether back or touch-outside may cancel the dialog; cancelListener runs
     * when it does.
     */
    public LoadDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setContentView(R.layout.dialog_view1);

    }

    /**
     * theme is a style resource id.
     */
    public LoadDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_view1);

    }

    /**
     * Runs when the dialog is first shown; the layout that the constructor set stays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
