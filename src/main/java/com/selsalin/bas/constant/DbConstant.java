/*
 * Local database name and schema version, plus the StoragePo keys for the saved user and main
 * menu, matching the literals SplashActivity uses.
 */
package com.selsalin.bas.constant;

public class DbConstant {

    public static final String DB_NAME      = "caodao_bas";
    public static final int DB_VERSION      = 1;

    public static class Storage{
        public static final String KEY_USERINFO="userinfo";
        public static final String KEY_MAIN_MENU="main_menu";
    }


}
