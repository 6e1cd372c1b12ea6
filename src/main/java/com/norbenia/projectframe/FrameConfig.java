/*
 * Global framework settings: a mutable debug flag that starts off, and request result codes
 * delivered through ResultCallback.
 */
package com.norbenia.projectframe;

/**
 * 框架配置：调试开关、请求结果码及其回调
 */
public final class FrameConfig {
    public static boolean debug = false;

    private FrameConfig() {
    }

    /**
     * 请求结果：成功、失败、失败但有缓存数据；message 为服务端提示或上传地址
     */
    public enum ResultCode {
        SUCCESS(""),
        FAIL("request failed"),
        FAIL_HAS_CACHE("network error, showing cached data");

        private String message;

        ResultCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Overwrites the message on the shared enum constant and returns it for chaining, so the
         * new text stays for every later use of that code.
         */
        public ResultCode setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public interface ResultCallback {
        void onResult(ResultCode resultCode);
    }
}
