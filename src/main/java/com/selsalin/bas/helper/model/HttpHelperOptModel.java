package com.selsalin.bas.helper.model;

/**
 * 请求选项，与 com.selsalin.bas.help.model.HttpHelperOptModel 相同.
 */
public class HttpHelperOptModel extends com.selsalin.bas.help.model.HttpHelperOptModel {
}
