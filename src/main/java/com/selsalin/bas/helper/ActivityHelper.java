/*
 * Extends the base ActivityHelper with launchers that take a TbarViewModel for the title bar, and
 * with launchers that host a fragment class inside one of two container activities. When a model
 * is given, its title, back flag and colour are copied into an ActivityHelperOpt, and the
 * inherited start methods do the launch. The fragment launchers wrap the caller's OnIntentListener
 * so the fragment class name is written to the intent under "__cls_name_" before the caller adds
 * its own extras.
 */
package com.selsalin.bas.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selsalin.bas.activity.BSingleCFrgmentActivity;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.base.R;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.helper.model.ActivityHelperOpt;

/**
 * 拓展ActivityHelper
 */
public class ActivityHelper extends com.renvitix.ad.base.helper.ActivityHelper {

    /**
     * A null tbv leaves opt null, so the inherited method gets no title-bar options.
     */
    public static void startActivity(Context context, Class<?> targetCls, TbarViewModel tbv, OnIntentListener onIntentListener) {
        // 标题栏和参数bean的相关绑定
        ActivityHelperOpt opt = null;
        if (tbv != null) {
            opt = new ActivityHelperOpt();
            opt.setTitle(tbv.title);
            opt.setAllowBack(tbv.canBack);
            opt.setBgColor(tbv.color);
        }
        startActivity(context, targetCls, onIntentListener, opt);
    }

    /**
     * Same model-to-options mapping as startActivity, for launches that return a result under
     * requestCode.
     */
    public static void startActivityForResult(Activity activity, Class<?> targetCls, int requestCode, TbarViewModel tbv, OnIntentListener onIntentListener) {
        // 标题栏和参数bean的相关绑定
        ActivityHelperOpt opt = null;
        if (tbv != null) {
            opt = new ActivityHelperOpt();
            opt.setTitle(tbv.title);
            opt.setAllowBack(tbv.canBack);
            opt.setBgColor(tbv.color);
        }
        startActivityForResult(activity, targetCls, requestCode, onIntentListener, opt);
    }

    /**
     * Hosts fragmentCls in BSingleCFrgmentActivity and starts it from the fragment fg with
     * requestCode.
     */
    public static void startBSingleCFrgmentActivityForResult(Fragment fg, Class<?> fragmentCls, int requestCode,
                                                            TbarViewModel tbv, final OnIntentListener onIntentListener) {
        _startSingleFragmentActivityForResult(fg, BSingleCFrgmentActivity.class, fragmentCls, requestCode, tbv,
                onIntentListener);
    }

    public static void startBSingleFrgmentActivityForResult(Fragment fg, Class<?> fragmentCls, int requestCode,
                                                            TbarViewModel tbv, final OnIntentListener onIntentListener) {
        _startSingleFragmentActivityForResult(fg, BSingleFrgmentActivity.class, fragmentCls, requestCode, tbv,
                onIntentListener);
    }

    /**
     * The Fragment overloads launch from fg.getActivity(), which is null while fg is not attached
     * to an activity.
     */
    public static void startBSingleCFrgmentActivity(Fragment fg, Class<?> fragmentCls, TbarViewModel tbv,
                                                    final OnIntentListener onIntentListener) {
        startBSingleCFrgmentActivity(fg.getActivity(), fragmentCls, tbv, onIntentListener);
    }

    public static void startBSingleCFrgmentActivity(Context context, Class<?> fragmentCls, TbarViewModel tbv,
                                                    final OnIntentListener onIntentListener) {
        _startSingleFragmentActivity(context, BSingleCFrgmentActivity.class, fragmentCls, tbv, onIntentListener);
    }

    public static void startBSingleFrgmentActivity(Fragment fg, Class<?> fragmentCls, TbarViewModel tbv,
                                                   final OnIntentListener onIntentListener) {
        _startSingleFragmentActivity(fg.getActivity(), BSingleFrgmentActivity.class, fragmentCls, tbv,
                onIntentListener);
    }

    /**
     * Routes through this class's TbarViewModel overload of startActivity, so the model is turned
     * into options there after its colour is settled.
     */
    private static void _startSingleFragmentActivity(Context context, Class<?> activityCls, final Class<?> fragmentCls,
                                                     TbarViewModel tbv, final OnIntentListener onIntentListener) {
        // 标题栏和参数bean的相关绑定
        if (tbv != null && tbv.color == -1) {
            // A colour of -1 means none was chosen and is replaced by theme_logo. This writes into
            // the caller's model, so that instance keeps the theme colour afterwards.
            tbv.color = context.getResources().getColor(R.color.theme_logo);
        }

        startActivity(context, activityCls, tbv, new OnIntentListener() {

            @Override
            public void doCreate(Intent intent) {
                // The container activity receives the fragment class as a fully qualified name.
                // The caller's listener runs afterwards and could overwrite this key.
                intent.putExtra("__cls_name_", fragmentCls.getName());
                if (onIntentListener != null)
                    onIntentListener.doCreate(intent);
            }
        });
    }

    private static void _startSingleFragmentActivityForResult(Fragment fg, Class<?> activityCls,
                                                              final Class<?> fragmentCls, int requestCode, TbarViewModel tbv,
                                                              final OnIntentListener onIntentListener) {
        // 标题栏和参数bean的相关绑定
        if (tbv != null && tbv.color == -1) {
            // Same -1 default as the non-result path, resolved through the fragment's resources.
            tbv.color = fg.getResources().getColor(R.color.theme_logo);
        }

        // The model is copied into options here because the Fragment-based inherited launcher
        // takes opt directly. A null tbv leaves opt null.
        ActivityHelperOpt opt = null;
        if (tbv != null) {
            opt = new ActivityHelperOpt();
            opt.setTitle(tbv.title);
            opt.setAllowBack(tbv.canBack);
            opt.setBgColor(tbv.color);
        }
        startActivityForResult(fg, activityCls, requestCode, new OnIntentListener() {

            @Override
            public void doCreate(Intent intent) {
                intent.putExtra("__cls_name_", fragmentCls.getName());
                if (onIntentListener != null)
                    onIntentListener.doCreate(intent);
            }
        }, opt);
    }

}
