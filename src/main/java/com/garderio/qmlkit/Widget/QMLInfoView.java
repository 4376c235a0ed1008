/*
 * Compound view showing a label and a value side by side, configured from XML attributes. Both
 * constructors run initViews, which reads the attributes, inflates the fixed layout into this
 * view, then applies the label width, texts, colours and single-line flag. getFlagLa and
 * getValueLa expose the two TextViews so code can change them afterward.
 */
package com.garderio.qmlkit.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garderio.qmlkit.R;

public class QMLInfoView extends ConstraintLayout {

    private TextView flagLa;
    private TextView valueLa;

    public QMLInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public QMLInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public TextView getFlagLa() {
        return flagLa;
    }

    public TextView getValueLa() {
        return valueLa;
    }

    void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.QMLInfoView);
        String flagText = typedArray.getString(R.styleable.QMLInfoView_title);
        String valueText = typedArray.getString(R.styleable.QMLInfoView_value);
        // Missing attributes fall back to a label width of 100dp converted to pixels, black for
        // both colours, and a multi-line value.
        float flagWidth = typedArray.getDimension(R.styleable.QMLInfoView_flagWidth, QMLDisplayTools.dip2px(context,100));
        boolean makeSingleLine = typedArray.getBoolean(R.styleable.QMLInfoView_makeSingleLine,false);
        int titleTextColor = typedArray.getColor(R.styleable.QMLInfoView_flagTextColor,Color.parseColor("#000000"));
        int valueTextColor = typedArray.getColor(R.styleable.QMLInfoView_valueTextColor,Color.parseColor("#000000"));
        // Recycled before inflating, since every value has already been copied into locals.
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views here, which is why findViewById on
        // this view finds them next.
        inflater.inflate(R.layout.layout_widget_qml_info_view,this);

        flagLa = findViewById(R.id.flagLa);
        valueLa = findViewById(R.id.valueLa);

        // The cast needs flagLa's parent in the inflated layout to be a ConstraintLayout; the
        // float width is truncated to whole pixels.
        ConstraintLayout.LayoutParams flagLaLP = (LayoutParams) flagLa.getLayoutParams();
        flagLaLP.width = (int) flagWidth;
        flagLa.setLayoutParams(flagLaLP);

        flagLa.setTextColor(titleTextColor);
        // Null text means the attribute was absent, so the layout's own text is kept.
        if (flagText != null) {
            flagLa.setText(flagText);
        }

        if (valueText != null) {
            valueLa.setText(valueText);
        }

        if (makeSingleLine) {
            valueLa.setSingleLine(true);
        } else {
            valueLa.setSingleLine(false);
        }

        valueLa.setTextColor(valueTextColor);
    }
}
