package com.garderio.qmlkit.Widget;

import android.app.Dialog;
import android.content.Context;

import com.garderio.qmlkit.R;

/**
 * A dialog in the QMLDialog style showing the given layout; callers find its views after show().
 */
public class QMLDialog extends Dialog {

    public QMLDialog(Context context, int layoutId) {
        super(context, R.style.QMLDialog);
        setContentView(layoutId);
    }
}
