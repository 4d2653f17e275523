/*
 * Keeps one process-wide holder for the Application and a debug flag, built through
 * KeSipLibInitBuilder. The expected order is builder().init(app) then install(). init also calls
 * PSTNPhoneAidl.getInstance with the application, and install replaces the shared instance. If
 * getInstance runs before install, it creates an instance from an empty builder whose Application
 * is null.
 */
package cn.cyrelio.jarlib;

import android.app.Application;

import cn.cyrelio.jarlib.connector.PSTNPhoneAidl;

public class KeAppInit {
    private static final String TAG = "KeAppInit";
    private Application init;
    static volatile KeAppInit instance;
    private boolean debug;
    public KeAppInit(KeSipLibInitBuilder keSipLibInitBuilder) {
        this.init = keSipLibInitBuilder.init;
        this.debug = keSipLibInitBuilder.debug;
    }

    /**
     * 单例获取SDK
     */
    public static KeAppInit getInstance() {
        if (instance == null) {
            //线程锁
            synchronized (KeAppInit.class) {
                //双重校验
                if (instance == null) {
                    instance = new KeAppInit(new KeSipLibInitBuilder());
                }
            }
        }
        return instance;
    }

    /**
     * Application
     */
    public Application getInit() {
        return init;
    }


    /**
     * Builder构造器
     */
    public static KeSipLibInitBuilder builder() {
        return new KeSipLibInitBuilder();
    }

    /**
     * 构建者 设置构造对象传递的参数
     */
    public static class KeSipLibInitBuilder {
        //初始化
        private Application init;
        //debug模式
        private boolean debug = false;

        /**
         * debug模式
         */
        public KeSipLibInitBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 初始化
         */
        public KeSipLibInitBuilder init(Application init) {
            this.init = init;
            PSTNPhoneAidl.getInstance(this.init);
            return this;
        }

        /**
         * 构建SDK
         */
        public KeAppInit install() {
            // Overwrites any existing instance, including one that getInstance made earlier from
            // an empty builder.
            instance = new KeAppInit(this);
            return instance;
        }
    }
}
