/*
 * A labelled text field made of a title text view, an optional star image and an edit text,
 * inflated from a layout and configured once from XML attributes. initViews reads every attribute
 * and recycles the TypedArray before inflating. It then applies the star visibility, label width
 * and margin, colors, hint and single-line mode. Callers reach the input only through getEditText.
 */
package com.garderio.qmlkit.Widget.QMLInputView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garderio.qmlkit.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;

public class QMLInputView extends ConstraintLayout {
    private TextView flagLa;
    private EditText editText;
    private ImageView starImgView;

    public QMLInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public QMLInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public EditText getEditText() {
        return editText;
    }

    void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QMLInputView);
        String title = typedArray.getString(R.styleable.QMLInputView_title);
        String placeholder = typedArray.getString(R.styleable.QMLInputView_placeholder);
        boolean showStar = typedArray.getBoolean(R.styleable.QMLInputView_showStar, false);
        // Default label width is 100 dp converted to pixels; the float is truncated to int when
        // applied.
        float flagWidth = typedArray.getDimension(R.styleable.QMLInputView_flagWidth, QMLDisplayTools.dip2px(context, 100.0f));
        boolean missStarMargin = typedArray.getBoolean(R.styleable.QMLInputView_missStarMargin, true);
        boolean makeSingleLine = typedArray.getBoolean(R.styleable.QMLInputView_makeSingleLine, true);
        // Both text colors fall back to black when the attribute is absent.
        int flagTextColor = typedArray.getColor(R.styleable.QMLInputView_flagTextColor, Color.parseColor("#000000"));
        int editTextColor = typedArray.getColor(R.styleable.QMLInputView_editTextColor, Color.parseColor("#000000"));
        typedArray.recycle();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_widget_qml_input_view, this);
        flagLa = findViewById(R.id.flagLa);
        editText = findViewById(R.id.editView);
        starImgView = findViewById(R.id.starImgView);
        starImgView.setVisibility(showStar ? VISIBLE : GONE);
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) flagLa.getLayoutParams();

        // goneLeftMargin is the margin ConstraintLayout uses when the view this label's left edge
        // is constrained to is GONE; zeroing it removes the gap left for that hidden view.
        if (missStarMargin) {
            layoutParams.goneLeftMargin = 0;
        }
        layoutParams.width = (int) flagWidth;
        flagLa.setLayoutParams(layoutParams);
        flagLa.setTextColor(flagTextColor);
        // A null title or placeholder leaves the layout's own text or hint in place.
        if (title != null) {
            flagLa.setText(title);
        }
        if (placeholder != null) {
            editText.setHint(placeholder);
            // The gray hint color is applied only together with an attribute placeholder.
            editText.setHintTextColor(Color.parseColor("#999999"));
        }
        // Both branches set the mode explicitly, so the layout's own single-line setting is always
        // overridden.
        if (makeSingleLine) {
            editText.setSingleLine(true);
        } else {
            editText.setSingleLine(false);
        }
        editText.setTextColor(editTextColor);
    }
}
