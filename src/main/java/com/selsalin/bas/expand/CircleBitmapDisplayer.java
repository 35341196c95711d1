package com.selsalin.bas.expand;

/**
 * 圆形图片显示，与 com.renvitix.ad.base.widget.expand.CircleBitmapDisplayer 相同.
 */
public class CircleBitmapDisplayer extends com.renvitix.ad.base.widget.expand.CircleBitmapDisplayer {
}
