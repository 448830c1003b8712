/*
 * Builds a plain PkDialog; nothing here sets a button, so neither is revealed.
 */
package com.bradelia.mylibrary.dialog;

import android.content.Context;

/**
 * A PkDialog that shows only its title and message.
 */
public class PkDialogWithoutButton extends PkDialog {
    public PkDialogWithoutButton(Context context) {
        super(context);
    }
}
