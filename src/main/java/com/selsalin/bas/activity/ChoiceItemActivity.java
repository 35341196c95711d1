package com.selsalin.bas.activity;

/**
 * 字典项选择，与 SpinnerActivity 相同：按 "typeCode" 加载，选中项以 JSON 形式通过 "value" 返回.
 */
public class ChoiceItemActivity extends SpinnerActivity {
}
