/*
 * Shows a rounded image view over a placeholder image view, and switches between them based on the
 * drawable that arrives in the image view. initViews inflates the layout and installs a listener
 * that the image view calls on every setImageDrawable. A null drawable shows the error image if
 * one is set, and otherwise shows the placeholder. A non-null drawable hides the placeholder and,
 * when size adjustment is on, resizes this layout to the drawable's aspect ratio. The placeholder
 * drawable is static and is read only while an instance initializes, so setPlaceholder must be
 * called before the loaders that should use it are built.
 */
package com.garderio.qmlkit.Widget.QMLImageLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garderio.qmlkit.R;

public class QMLImageLoader extends ConstraintLayout {
    QMLImageView imageView;
    ImageView placeholderImageView;
    /**
     * Static, so one drawable serves every instance; instances built before setPlaceholder keep
     * whatever their placeholder view had.
     */
    static Drawable placeholder;

    /**
     * Corner radius in pixels, handed to the image view once in initViews; 0 keeps square corners.
     */
    int borderRadius = 0;

    public static void setPlaceholder(Drawable placeholder) {
        QMLImageLoader.placeholder = placeholder;
    }

    /**
     * When non-null, it is shown instead of the placeholder after a null drawable arrives.
     */
    private Drawable errorImage = null;

    public void setErrorImage(Drawable errorImage) {
        this.errorImage = errorImage;
    }

    public QMLImageLoader(Context context) {
        super(context);
        initViews(context);
    }

    public QMLImageView getImageView() {
        return imageView;
    }

    public QMLImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QMLImageLoader);
        // Read before initViews so the radius is already known when the image view is configured;
        // an absent attribute keeps 0.
        borderRadius = typedArray.getLayoutDimension(R.styleable.QMLImageLoader_borderRadius, borderRadius );
        typedArray.recycle();
        initViews(context);
    }

    public QMLImageLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QMLImageLoader);
        borderRadius = typedArray.getLayoutDimension(R.styleable.QMLImageLoader_borderRadius, borderRadius );
        typedArray.recycle();
        initViews(context);
    }

    void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_widget_qml_image_loader,this);
        imageView = findViewById(R.id.imageView);
        imageView.setBorderRadius(borderRadius);
        placeholderImageView = findViewById(R.id.placeholderImageView);
        // Every drawable change on the image view, including the error image set below, passes
        // through this listener.
        imageView.setListener(new QMLImageView.SetImageDrawableListener() {
            @Override
            public void didSetImageDrawable(Drawable drawable) {
                if (drawable == null) {
                    if (errorImage != null) {
                        placeholderImageView.setVisibility(GONE);
                        // This call fires the listener again with a non-null drawable, so the
                        // placeholder stays hidden and the size may be adjusted to the error
                        // image.
                        imageView.setImageDrawable(errorImage);
                    } else {
                        placeholderImageView.setVisibility(VISIBLE);
                    }
                } else {
                    placeholderImageView.setVisibility(GONE);
                    if (shouldAdjustSize) {
                        adjustSize();
                    }
                }
            }
        });
        if (placeholder != null) {
            placeholderImageView.setImageDrawable(placeholder);
        }
    }

    /**
     * Checked each time a drawable arrives, so it must be set before the image loads to take
     * effect.
     */
    boolean shouldAdjustSize = false;

    public void setShouldAdjustSize(boolean shouldAdjustSize) {
        this.shouldAdjustSize = shouldAdjustSize;
    }

    /**
     * Keeps the layout width and derives the height from the drawable's aspect ratio, e.g. width
     * 300 px with a 200x100 drawable gives 300 * 100 / 200 = 150 px.
     */
    void adjustSize() {
        Drawable drawable = imageView.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // match_parent and wrap_content are negative constants, so only a fixed width is used;
            // integer division truncates the height.
            if (layoutParams.width > 0) {
                layoutParams.height = layoutParams.width * height / width;
            }
            setLayoutParams(layoutParams);
        }
    }

}
