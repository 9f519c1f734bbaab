package com.norrifen.modifysbapp;

public final class Permissions {
    /**
     * Permissions related to the XiaoMi Push Service.
     */
    public final static class MiPush {
        /**
         * This is matched as an exact string, so it must equal the permission name declared for
         * the app.
         */
        public static final String RECEIVE_PERMISSION = "com.norrifen.modifysbapp.permission.MIPUSH_RECEIVE";
    }
}
