/*
 * A reusable settings-style row made of an optional icon and a title, both read from XML
 * attributes. The attribute-set constructor fills `icon`, `title` and `showIcon` before `initView`
 * runs, because `initView` reads them to decide visibility and content. The context-only
 * constructor skips attribute reading, so such a row keeps the defaults: icon shown, no drawable
 * and no title set.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garderio.longcheng_android.R;

public class GCellItem extends ConstraintLayout {

    /**
     * Defaults to true so that rows built in code, and XML rows without the attribute, show the
     * icon view.
     */
    boolean showIcon = true;
    Drawable icon;
    String title;

    ImageView iconImgView;
    TextView titleLa;

    public GCellItem(Context context) {
        super(context);
        initView(context);
    }

    public GCellItem(Context context, AttributeSet attrs){
        super(context,attrs);
        // The typed array must be recycled after reading, which happens before `initView` inflates
        // the children.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.GCellItem);
        icon = typedArray.getDrawable(R.styleable.GCellItem_icon);
        title = typedArray.getString(R.styleable.GCellItem_title);
        showIcon = typedArray.getBoolean(R.styleable.GCellItem_showIcon,true);
        typedArray.recycle();
        initView(context);
    }

    /**
     * Inflates the row layout into this view itself, then applies the fields; a null icon or title
     * leaves whatever the layout defines.
     */
    void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_cell_item,this);
        iconImgView = findViewById(R.id.iconView);
        iconImgView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        titleLa = findViewById(R.id.titleLa);
        if (icon != null){
            iconImgView.setImageDrawable(icon);
        }
        if (title != null){
            titleLa.setText(title);
        }
    }

}
