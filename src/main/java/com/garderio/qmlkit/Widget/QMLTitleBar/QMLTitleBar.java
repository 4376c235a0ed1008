/*
 * Inflates the title bar layout into this ConstraintLayout, keeps its back button and title label,
 * and sets the label from the title XML attribute; callers use the getters to attach click
 * handling or change the text.
 */
package com.garderio.qmlkit.Widget.QMLTitleBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garderio.qmlkit.R;

/**
 * A screen's title bar: a back button and a centred title, taken from the title attribute.
 */
public class QMLTitleBar extends ConstraintLayout {

    private ImageView backBtn;
    private TextView titleLa;

    public QMLTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_widget_qml_title_bar, this);
        backBtn = findViewById(R.id.backBtn);
        titleLa = findViewById(R.id.titleLa);
        // The title string is taken out before recycle() releases the styled attributes; a missing
        // attribute leaves the layout's own text in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QMLTitleBar);
        String title = typedArray.getString(R.styleable.QMLTitleBar_title);
        typedArray.recycle();
        if (title != null) {
            titleLa.setText(title);
        }
    }

    public ImageView getBackBtn() {
        return backBtn;
    }

    public TextView getTitleLa() {
        return titleLa;
    }
}
