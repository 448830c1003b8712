/*
 * Builds a title-less dialog from the pk_dialog layout and keeps its title, message and two button
 * views for the setters to fill. The views are looked up once in the constructor, so the setters
 * can run before or after show(). The positive and negative setters share one helper that fills in
 * a button and reveals it.
 */
package com.bradelia.mylibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bradelia.R;

/**
 * A dialog with a title, a message and up to two buttons. Each button stays hidden until it is set;
 * its listener dismisses the dialog itself.
 */
public class PkDialog extends Dialog {
    private final TextView title, message;
    private final Button positive, negative;

    public PkDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView installs the content; calling it
        // afterwards makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pk_dialog);
        // These lookups rely on setContentView having already run.
        title = findViewById(R.id.dialog_title);
        message = findViewById(R.id.dialog_message);
        positive = findViewById(R.id.dialog_positive);
        negative = findViewById(R.id.dialog_negative);
    }

    public void setDialogTitle(String text) {
        title.setText(text);
    }

    public void setDialogMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negative, text, listener);
    }

    /**
     * Setting a button again replaces its text and listener; making it VISIBLE is what shows it.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
