/*
 * A collapsible section widget: a clickable header row with text and an icon, a content container
 * that hosts a fragment, and a bottom strip. The constructor reads XML attributes for the text,
 * icons, fragment class name, bottom height and background, and initial open state, then inflates
 * the layout and applies them. Header clicks, open() and contraction() all go through
 * openOrContraction, which flips isOpen, swaps the icon, shows or hides the container and strip,
 * adds the fragment at most once and notifies the state listener. The fragment is only added when
 * the context is a FragmentActivity.
 */
package com.talvoto.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvoto.common.R;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.util.ObjectUtil;

public class ContractionLayout extends LinearLayout {
    private Context context;
    /**
     * -1 means no height was given, so the strip keeps the height set in the inflated layout.
     */
    private int bottomHeight = -1;
    private Drawable bottomBgDrawable;
    /**
     * 文本
     */
    private CharSequence text;
    /**
     * 是否为展开
     */
    private boolean isOpen;

    private Drawable drawableDefault;
    private Drawable drawableOpen;

    /**
     * 帮定的fragment名称
     */
    private String fragmentName;

    private Fragment fragment = null;

    private View inflatedView;

    TextView textView;

    ImageView iconView;

    LinearLayout frameLayout;

    /**
     * Generated id of the content container, used as the target of the fragment transaction.
     */
    private int frameLayoutId;

    LinearLayout visibleArea;

    View vBottom;

    public interface OnInitFragmentListener {
        Fragment getFragment(ContractionLayout contractionLayout);
    }

    public interface OnContractionStateChangeListener {
        public void onContraction(ContractionLayout contractionLayout);

        public void onOpen(ContractionLayout contractionLayout);
    }

    public ContractionLayout(Context context) {
        this(context, null);
    }

    public ContractionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.contractionStyle);
    }

    @SuppressLint("Recycle")
    public ContractionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // defStyle is the default style attribute; 0 means no default style resource.
        final TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.Contraction, defStyle, 0);
        this.text = a.getText(R.styleable.Contraction_text);
        this.isOpen = a.getBoolean(R.styleable.Contraction_isOpen, false);
        this.drawableDefault = a.getDrawable(R.styleable.Contraction_drawableDefault);
        this.drawableOpen = a.getDrawable(R.styleable.Contraction_drawableOpen);
        this.fragmentName = a.getString(R.styleable.Contraction_fragmentName);
        this.bottomHeight = a.getDimensionPixelOffset(R.styleable.Contraction_bottomHeight, -1);
        this.bottomBgDrawable = a.getDrawable(R.styleable.Contraction_bottomBgDrawable);
        a.recycle();
        // _initView must run first because _init uses the views it looks up.
        _initView();
        _init();
    }

    private void _initView() {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.widget_layout_contraction, this);
        textView = (TextView) inflatedView.findViewById(R.id.widget_contraction_text);
        iconView = (ImageView) inflatedView.findViewById(R.id.widget_contraction_imageview);
        frameLayout = (LinearLayout) inflatedView.findViewById(R.id.widget_contraction_framelayout);
        // A generated id gives each instance its own container id, so add() places each fragment
        // in the right widget when several are on one screen.
        frameLayout.setId(frameLayoutId = ViewHelper.generateViewId());
        visibleArea = (LinearLayout) inflatedView.findViewById(R.id.widget_contraction_visiablearea);
        vBottom = inflatedView.findViewById(R.id.widget_contraction_bottomview);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void _init() {
        visibleArea.setOnClickListener(viewClickListener);
        vBottom.setBackgroundDrawable(bottomBgDrawable);
        // The XML text, bottom height and closed icon are shown from the start.
        textView.setText(text);
        if (bottomHeight >= 0) {
            vBottom.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, bottomHeight));
        }
        setImageDrawable();
        // isOpen is reset so open() passes its guard and runs the full toggle. Listeners are not
        // set yet at this point, so only fragmentName can supply a fragment when opening from XML.
        if (isOpen) {
            isOpen = false;
            open();
        }
    }

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When forbidden, clicks are ignored, but open() and contraction() still toggle.
            if (!forbidContraction) {
                openOrContraction();
            }
        }
    };

    /**
     * Set only after a fragment is actually added; if creation fails or yields null, the next
     * toggle tries again.
     */
    boolean isAddChild = false;
    OnInitFragmentListener onInitFragment;
    OnContractionStateChangeListener onStateChange;
    boolean isAllowHideBottom = true;

    public void forbidHideBottom() {
        this.isAllowHideBottom = false;
    }

    boolean forbidContraction = false;

    public void forbidContraction() {
        this.forbidContraction = true;
    }

    private void openOrContraction() {
        isOpen = !isOpen;
        setImageDrawable();
        // Open with hiding allowed gives GONE; open after forbidHideBottom gives VISIBLE; closed
        // always gives VISIBLE.
        vBottom.setVisibility(isOpen ? (isAllowHideBottom ? View.GONE : View.VISIBLE) : View.VISIBLE);
        if (!isAddChild) {
            // The class name takes priority over the listener. It must be fully qualified with a
            // public no-arg constructor; any failure is printed and fragment stays null.
            if (!ObjectUtil.isEmpty(fragmentName)) {
                try {
                    Class<?> c = Class.forName(fragmentName);
                    this.fragment = (Fragment) c.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (onInitFragment != null) {
                fragment = onInitFragment.getFragment(this);
            }

            // The cast throws if the context is not a FragmentActivity. commit() is asynchronous,
            // so the fragment's view may not exist right after open() returns.
            if (fragment != null) {
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(frameLayoutId, fragment).commit();
                isAddChild = true;
            }
        }
        // With forbidContraction set, the container stays visible even when closed, e.g. isOpen
        // false gives VISIBLE.
        frameLayout.setVisibility(isOpen || forbidContraction ? View.VISIBLE : View.GONE);
        // The listener runs after all visibility and icon changes, so it sees the new state.
        if (onStateChange != null) {
            if (isOpen) {
                onStateChange.onOpen(this);
            } else {
                onStateChange.onContraction(this);
            }
        }
    }

    private void setImageDrawable() {
        // Either drawable may be null, in which case the icon shows nothing.
        Drawable d = isOpen ? drawableOpen : drawableDefault;
        iconView.setImageDrawable(d);
    }

    public void hideImage() {
        iconView.setVisibility(View.GONE);
    }

    public void setOnInitFragmentListener(OnInitFragmentListener listener) {
        this.onInitFragment = listener;
    }

    public void setOnContractionStateChangeListener(OnContractionStateChangeListener listener) {
        this.onStateChange = listener;
    }

    public void setText(CharSequence text) {
        this.text = text;
        this.textView.setText(text);
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * 展开
     */
    public void open() {
        // The guard keeps repeated calls from toggling back, so the listener fires only on a real
        // change.
        if (!isOpen) {
            openOrContraction();
        }
    }

    /**
     * 收缩
     */
    public void contraction() {
        // Same guard as open(): closing an already closed widget does nothing.
        if (isOpen) {
            openOrContraction();
        }
    }

    public void setDrawableDefault(int id) {
        this.drawableDefault = context.getResources().getDrawable(id);
        setImageDrawable();
    }

    public void setDrawableOpen(int id) {
        this.drawableOpen = context.getResources().getDrawable(id);
        setImageDrawable();
    }

    public void setDrawableDefault(Drawable drawable) {
        this.drawableDefault = drawable;
        setImageDrawable();
    }

    public void setDrawableOpen(Drawable drawable) {
        this.drawableOpen = drawable;
        setImageDrawable();
    }

    /**
     * The argument is a dimension resource id, not a pixel value.
     */
    public void setBottomHeight(int id) {
        this.bottomHeight = context.getResources().getDimensionPixelOffset(id);
        if (bottomHeight >= 0) {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.FILL_PARENT, bottomHeight);
            this.vBottom.setLayoutParams(layoutParams);
        }
    }

    public void setBottomBgDrawable(int id) {
        this.bottomBgDrawable = context.getResources().getDrawable(id);
        // A null result leaves the previous background, unlike the constructor, which applies it
        // even when null.
        if (this.bottomBgDrawable != null) {
            vBottom.setBackgroundDrawable(this.bottomBgDrawable);
        }
    }

    /**
     * Null until the first successful add; afterwards the same instance is kept for later toggles.
     */
    public Fragment getFragment() {
        return fragment;
    }

}
