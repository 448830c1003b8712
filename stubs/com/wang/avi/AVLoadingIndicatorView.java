// Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a plain View
// with no animation, so that the app's code that declares it compiles.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only the two-argument constructor exists here, and there are no show or hide methods, which the
 * library view has.
 */
public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
