package com.renvitix.ad.base.activity;

/**
 * 带自定义标题栏的Activity
 */
public class BCustomActionbarActivity extends BActivity {
}
