/*
 * Keeps one process-wide binding to a remote call service and hands out its AIDL interface. The
 * constructor behind getInstance starts a handler thread and binds. Each bind schedules a check
 * two seconds later that rebinds while still unbound, so attempts repeat until onServiceConnected
 * sets mBound. Connection events go to one registered OnConnectListener, and a death recipient
 * clears the interface and rebinds when the remote process dies.
 */
package cn.cyrelio.jarlib.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.cyrelio.callmodule.IKeContactServer;
import cn.cyrelio.jarlib.KeContactController;

public class PSTNPhoneAidl {

    private static final String TAG = "PSTNPhoneAidl";
    private IKeContactServer ikePstnService;

    //Context
    private Context mContext;

    private OnConnectListener connectionListener;

    //Handler
    private Handler mHandler;

    //HandlerThread
    private HandlerThread mHandlerThread;

    //Instance
    private static PSTNPhoneAidl mInstance;

    //是否绑定
    private boolean mBound = false;

    /**
     * On connect this stores the proxy, marks it bound, notifies the listener, then links the
     * death recipient. On disconnect it releases the controller and reports an error but keeps the
     * old proxy reference.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            ikePstnService = IKeContactServer.Stub.asInterface(service);
            mBound = true;
            Log.d(TAG, "connect suc");
            if (connectionListener != null) {
                connectionListener.onConnectSuc();
            }

            try {
                ikePstnService.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            mBound = false;
            Log.d(TAG, "connect false");
            KeContactController.getInstance().release();
            if (connectionListener != null) {
                connectionListener.onConnectError();
            }
        }
    };

    /**
     * Runs when the remote process dies: it detaches itself, drops the proxy so
     * getPSTNAidlInterface will rebind, and starts a new bind that restarts the two-second retry
     * loop.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            ikePstnService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            ikePstnService = null;
            mBound = false;
            connectAIDLService();
        }
    };

    /**
     * 服务连接监听
     */
    public static abstract class OnConnectListener {
        /**
         * 服务连接成功
         */
        public abstract void onConnectSuc();

        /**
         * 服务连接失败
         */
        public abstract void onConnectError();
    }

    /**
     * 连接通信AIDL
     */
    private synchronized void connectAIDLService() {
        Log.e(TAG, "connectAIDLService");
        // Clearing the pending check first keeps at most one retry queued, however often this is
        // called.
        mHandler.removeMessages(0);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("cn.cyrelio.kecontacts", "cn.cyrelio.callmodule.service.KeContactAidlService"));
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread("BvmAidl");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Once bound, the message is dropped and the loop ends; otherwise this
                        // rebinds, which queues the next check.
                        if (!mBound) {
                            connectAIDLService();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 获取AIDL操作接口，获取前请确保服务处于绑定状态
     */
    public IKeContactServer getPSTNAidlInterface() {
        // Binding is asynchronous, so right after starting it this can still return null; callers
        // get a proxy only after onServiceConnected.
        if (ikePstnService == null) {
            connectAIDLService();
        }
        return ikePstnService;
    }

    public PSTNPhoneAidl() {
    }

    public PSTNPhoneAidl(Context context) {
        mContext = context;
        initHandler();
        connectAIDLService();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized PSTNPhoneAidl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PSTNPhoneAidl(context);
        }
        return mInstance;
    }

    /**
     * 添加监听
     */
    public void addListener(OnConnectListener listener) {
        connectionListener = listener;
    }

    public boolean getBound() {
        return mBound;
    }
}
