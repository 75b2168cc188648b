/*
 * Application subclass that builds process-wide services once at startup and hands them out
 * through static getters. onCreate stores the instance and application context first, because the
 * getters and initializeVolley read them. It then wires the message receiver to the user message
 * handler, starts the network, voice, map, Volley, video meeting, push and router setup, and
 * registers lifecycle callbacks. Two weak-keyed listener sets are kept: context listeners, fired
 * by onContextChanged, and app listeners, fired when the count of started activities moves between
 * zero and one.
 */
package com.taltevo.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.taltevo.android.PluginManager;
import com.taltevo.android.build.BuildConfigs;
import com.taltevo.android.cache.CacheUtil;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.core.router.Router;
import com.taltevo.android.core.router.routerimpl.activity.ActivityRouter;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.message.ClientController;
import com.taltevo.android.message.MessageReceiver;
import com.taltevo.android.message.UserMessageApp;
import com.taltevo.android.plugin.live.activity.LiveActivity;
import com.taltevo.android.plugin.live.activity.LiveAuthActivity;
import com.taltevo.android.plugin.live.activity.PlaybackActivity;
import com.taltevo.android.plugin.videoconf.VideoMeeting;
import com.taltevo.android.pushserver.PushServer;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.CrashHandler;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class TaltevoApp extends MultiDexApplication {
    public static final String TAG = TaltevoApp.class.getSimpleName();

    /**
     * Assigned in onCreate. Every static getter reaches the per-app fields through this reference.
     */
    private static TaltevoApp mTaltevoApp;
    private static BuildConfigs mBuildConfigs;

    /**
     * WeakHashMap used as a set: keys are listeners and values are always null. An entry drops out
     * once nothing else strongly references the listener, so a registrant must hold its own
     * reference to keep receiving calls.
     */
    private WeakHashMap<OnContextChangedListener, Void> mContextChangedListener = new WeakHashMap<OnContextChangedListener, Void>();
    private WeakHashMap<OnAppListener, Void> mAppListener = new WeakHashMap<OnAppListener, Void>();

    private NetHelper mNetHelper;
    private PlayVoice mPlayVoice;

    private ThreadPool mThreadPool;

    private MessageReceiver messageReceiver;
    private ClientController clientController;
    private UserMessageApp userMessageApp;

    private static Context sContext;

    /**
     * Activities started but not yet stopped. Zero means no activity is visible, which is taken as
     * being in the background.
     */
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so that code run during initialisation which calls
        // getInstance gets this object rather than a new one.
        mTaltevoApp = this;

        sContext = getApplicationContext();
        mBuildConfigs = BuildConfigs.getInstance(this);

        CrashHandler.getInstance().init(this);
        StaticUtils.init(this);
        CacheDBHelper.getInstance(this);
        userMessageApp = new UserMessageApp(this);
        messageReceiver = new MessageReceiver(this);
        // The user message handler is registered under key 1L. getMessageManual queries the
        // receiver with the same key.
        messageReceiver.addMessageListener(1L, userMessageApp);

        FileManager.createRootFile(this);
        mThreadPool = new ThreadPool();

        mNetHelper = new NetHelper(this);
        mNetHelper.resume();
        // The voice directory path comes from FileManager, so the root file is created first.
        mPlayVoice = new PlayVoice(this,new File(FileManager.getPath("taltevo/Android_Innospring/voice/")).getAbsolutePath());

        /**
         * use百度地图的使用，必须初始化它的SDK
         */
        SDKInitializer.initialize(getApplicationContext());

        // initializeVolley reads getContext and getBuildConfigs, so it must come after both are
        // assigned above.
        TaltevoApp.initializeVolley();

        VideoMeeting.getInstance().initialize(this);

        startService(new Intent(this, PushServer.class));
        // initRouterTable here
        Router.initActivityRouter(getApplicationContext(), new ActivityRouter.IActivityRouteTableInitializer() {
            @Override
            public void initRouterTable(Map<String, Class<? extends Activity>> mapping) {
                mapping.put("activity://live", LiveActivity.class);
                mapping.put("activity://live/playback", PlaybackActivity.class);
                mapping.put("activity://live/auth", LiveAuthActivity.class);
            }
        });
        Router.debuggable(StaticUtils.isDebuggable());

        PluginManager.initialize("com.taltevo.android.innospring");

        registerActivityLifecycleCallbacks();
    }

    /**
     * Static and public, so it can be called again to reconfigure Volley. Each call builds and
     * resumes a new NetStateHelper. Network request logging is on only when ELog logging is
     * enabled and network logging is also enabled; otherwise it is forced off.
     */
    public static void initializeVolley(){
        NetStateHelper mNetStateHelper = new NetStateHelper(TaltevoApp.getContext());
        mNetStateHelper.resume();
        VolleyTrigger.initialize(TaltevoApp.getContext(),
                                StaticUtils.getServerBase(),
                                TaltevoApp.getBuildConfigs().prefix,
                                CacheUtil.generateCacheDir(TaltevoApp.getContext()),
                                mNetStateHelper);
        VolleyTrigger.setUserAgent(StaticUtils.getUserAgent());
        if (ELog.isLoggable()) {
            VolleyTrigger.setDebuggable(ELog.isNetworkLoggable());
        } else {
            VolleyTrigger.setDebuggable(false);
        }

        HashMap<String, String> extraParams = new HashMap<>();
        // Passes VolleyTrigger a parameter map whose only entry is the local authorization action
        // name under the AuthKeys key.
        extraParams.put(AuthKeys.KEY_AUTHORIZATION_ACTION, "com.taltevo.android.innospring.localaction.authorization");
        VolleyTrigger.setParams(extraParams);
    }

    public static MessageReceiver getMessageReceiver() {
        return getInstance().messageReceiver;
    }

    /**
     * Created lazily on first request rather than in onCreate. The check is repeated inside the
     * lock so that two threads arriving together create only one controller.
     */
    public static ClientController getClientController() {
        if (getInstance().clientController == null) {
            synchronized (TaltevoApp.class) {
                if (getInstance().clientController == null) {
                    getInstance().clientController = new ClientController(getContext());
                }
            }
        }

        return getInstance().clientController;
    }

    public static UserMessageApp getUserMessageApp() {
        return getInstance().userMessageApp;
    }

    public static PlayVoice getPlayVoice(){
        return getInstance().mPlayVoice;
    }

    @Override
    public void onTerminate() {
        // Releases the cache database helper. Android does not call onTerminate on production
        // devices, so this release is not guaranteed to run.
        CacheDBHelper.destroyInstance();
        super.onTerminate();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Normally returns the instance stored by onCreate. The creation branch runs only if this is
     * called before onCreate. The object it creates is not the system's application, so its
     * service fields stay null.
     */
    public static TaltevoApp getInstance() {
        if (mTaltevoApp == null) {
            synchronized (TaltevoApp.class) {
                if (mTaltevoApp == null) {
                    mTaltevoApp = new TaltevoApp();
                }
            }
        }
        return mTaltevoApp;
    }

    public static BuildConfigs getBuildConfigs() {
        return mBuildConfigs;
    }

    public interface OnContextChangedListener {
        void onContextChanged();
    }

    public static void bindContext(OnContextChangedListener optionContextListener) {
        getInstance().mContextChangedListener.put(optionContextListener, null);
    }

    /**
     * Calls onContextChanged on each registered listener that is still alive. An empty or missing
     * set does nothing.
     */
    public static void onContextChanged() {
        WeakHashMap<OnContextChangedListener, Void> weakHashMap = getInstance().mContextChangedListener;
        if (weakHashMap == null || weakHashMap.isEmpty()) {

        } else {
            Iterator<OnContextChangedListener> iterator = weakHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().onContextChanged();
            }
        }
    }

    public static NetHelper getNetHelper() {
        return getInstance().mNetHelper;
    }

    public static ThreadPool getThreadPool() {
        return getInstance().mThreadPool;
    }

    public static void getMessageManual(){
        getInstance().messageReceiver.queryMessage(1L);
    }

    /**
     * A null listener is ignored.
     */
    public static void addOnAppListener(OnAppListener l) {
        if (l == null) {
        } else {
            getInstance().mAppListener.put(l, null);
        }
    }

    public static void removeOnAppListener(OnAppListener l) {
        if (l == null) {
        } else {
            getInstance().mAppListener.remove(l);
        }
    }

    public static interface OnAppListener {
        void onForegroundToBackground();
        void onBackgroundToForeground();
    }

    /**
     * Detects foreground and background switches by counting starts and stops, not by using pause
     * or resume.
     */
    private void registerActivityLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                /**
                 * 锁屏、截屏、后台切换到前台，Start 回调之后执行 Resume 回调。
                 * 从前台切换到后台，执行 Pause 回调。
                 */
                if (activityCount == 0) {
                    if (mAppListener != null) {
                        Iterator<OnAppListener> iterator = mAppListener.keySet().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onBackgroundToForeground();
                        }
                    }
                }
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count is decremented before the check, so the background event fires only
                // when the last started activity stops.
                activityCount--;
                if (activityCount == 0) {
                    if (mAppListener != null) {
                        Iterator<OnAppListener> iterator = mAppListener.keySet().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onForegroundToBackground();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }
}
