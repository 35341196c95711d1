package com.selsalin.bas.helper.config;

/**
 * 服务器地址配置，与 com.talvoto.common.manager.model.HttpConfig 相同.
 */
public class HttpConfig extends com.talvoto.common.manager.model.HttpConfig {
}
