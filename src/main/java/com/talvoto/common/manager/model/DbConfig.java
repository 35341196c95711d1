package com.talvoto.common.manager.model;

/**
 * Name and version of the database that DbManager opens; the same holder as the one it extends.
 */
public class DbConfig extends com.renvitix.ad.base.manager.config.DbConfig {
}
