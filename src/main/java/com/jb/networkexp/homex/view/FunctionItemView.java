/*
 * A compound row that inflates an icon and two text views into a horizontal LinearLayout and fills
 * them from the FunctionItemView XML attributes. Callers can replace the icon, name and
 * description later. Its height is forced to 70dp whatever the parent asks.
 */
package com.jb.networkexp.homex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkexp.R;

import unnamed.DisplayUtil;

public class FunctionItemView extends LinearLayout {
    private Context context;
    private ImageView icon;
    private TextView nameText, descText;

    /**
     * These steps must run in this order. Inflation creates the child views, bindViews looks them
     * up, and only then can applyAttributes write into them. The context field is stored first
     * because applyAttributes reads it.
     */
    public FunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_index_function_item, this);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.selector_home_function_item_blue);
        bindViews();
        applyAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal LinearLayout pass measures the children first. The row then reports the full
        // width it was offered and a fixed 70dp height, so any height given in XML is not used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DisplayUtil.dpToPx(70));
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FunctionItemView);
        // The icon falls back to the launcher icon when the attribute is absent.
        int imgId = typedArray.getResourceId(R.styleable.FunctionItemView_icon, R.mipmap.ic_launcher);
        icon.setImageResource(imgId);
        String title = typedArray.getString(R.styleable.FunctionItemView_title);
        // An empty or missing title leaves the text that the inflated layout already holds. The
        // description below follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            nameText.setText(title);
        }
        String desc = typedArray.getString(R.styleable.FunctionItemView_description);
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        }
        // The TypedArray is recycled only after every attribute has been read.
        typedArray.recycle();
    }

    private void bindViews() {
        this.icon = findViewById(R.id.iv_item_new1);
        this.nameText = findViewById(R.id.tv_item_new1);
        this.descText = findViewById(R.id.tv_item_new2);
    }

    public void setFunctionIcon(@DrawableRes int resId) {
        this.icon.setImageResource(resId);
    }

    public void setFunctionName(CharSequence name) {
        this.nameText.setText(name);
    }

    public void setFunctionDes(CharSequence des) {
        this.descText.setText(des);
    }
}
