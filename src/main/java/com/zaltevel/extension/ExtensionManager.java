/*
 * Reads the extension list from the asset config, creates one handler object for each entry, and
 * sends every lifecycle, login, pay, exit and role event to all of them. Callers send events
 * through the public listener field. Its methods loop over extensionHandlers in config order. The
 * constructor builds that listener first and then fills the list through loadExtensions, and the
 * list never changes after that. getInstance creates one shared manager on first use. Because no
 * dispatch loop catches exceptions, a handler that throws stops the event from reaching the
 * handlers after it.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.SdkLog;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTExtension;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtensionManager
{
    private static ExtensionManager instance = null;
    /**
     * Public and reassignable; replacing it means events no longer reach the loaded handlers.
     */
    public ExtensionListener listener = null;

    /**
     * Field initialization runs before the constructor body, so the list exists before
     * loadExtensions adds to it.
     */
    private List<ExtensionHandler> extensionHandlers = new ArrayList<ExtensionHandler>();

    /**
     * The first call builds the manager, which reads the asset file through SdkState's context, so
     * SdkState must already hold a context at that point.
     */
    public static ExtensionManager getInstance()
    {
        if (instance == null)
        {
            instance = new ExtensionManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so each direct new call loads and instantiates a separate set of
     * handlers apart from the getInstance one.
     */
    public ExtensionManager()
    {
        // Each method passes its arguments unchanged to every handler in the order they were
        // loaded; with no handlers loaded, every event is a no-op.
        listener = new ExtensionListener()
        {
            @Override
            public void onCreate(Context context)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onCreate(context);
                }
            }

            @Override
            public void onStart()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onStart();
                }
            }

            @Override
            public void onResume()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onResume();
                }
            }

            @Override
            public void onRestart()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onRestart();
                }
            }

            @Override
            public void onPause()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onPause();
                }
            }

            @Override
            public void onStop()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onStop();
                }
            }

            @Override
            public void onDestroy()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onDestroy();
                }
            }

            @Override
            public void doLogin()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.doLogin();
                }
            }

            @Override
            public void onLoginCompleted(HTUser user)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onLoginCompleted(user);
                }
            }

            @Override
            public void onHTLoginFailed(HTError error)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onHTLoginFailed(error);
                }
            }

            @Override
            public void doLogout()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.doLogout();
                }
            }

            @Override
            public void onLogoutCompleted()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onLogoutCompleted();
                }
            }

            @Override
            public void doPay(HTPayInfo payInfo)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.doPay(payInfo);
                }
            }

            @Override
            public void onPayCompleted(HTPayResult payResult, String callbackInfo)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onPayCompleted(payResult, callbackInfo);
                }
            }

            @Override
            public void onHTPayFailed(HTError error)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onHTPayFailed(error);
                }
            }

            @Override
            public void doExit()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.doExit();
                }
            }

            @Override
            public void onHTThirdPartyExit()
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onHTThirdPartyExit();
                }
            }

            @Override
            public void onEnterGame(Map<String, String> customParsMap)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onEnterGame(customParsMap);
                }
            }

            @Override
            public void onGameLevelChanged(int roleLevel)
            {
                for(ExtensionHandler handler : extensionHandlers){
                    handler.onGameLevelChanged(roleLevel);
                }
            }
        };
        // Runs after listener is assigned, so the dispatch object exists even if no extension
        // loads.
        loadExtensions();
    }

    /**
     * 加载配置的扩展类
     */
    private void loadExtensions(){
        // A null result (empty or unreadable file) and an empty list (parse error) both leave the
        // manager with no handlers.
        List<HTExtension> extensionList = ExtensionConfigLoader.getExtensions();
        if(extensionList != null && extensionList.size() > 0){
            for(HTExtension htExtension : extensionList){
                // Entries with an empty class name are skipped without any log.
                if(!CommonUtil.isEmpty(htExtension.className)){
                    Class<?> clazz = null;
                    try{
                        // Any lookup failure is ignored here and leaves clazz null, which is then
                        // logged below as a class error.
                        clazz = Class.forName(htExtension.className);
                    }catch (Exception ex){}

                    if(clazz != null){
                        Object handler = null;
                        String error = null;
                        try {
                            // newInstance needs an accessible no-argument constructor; those two
                            // failures are logged with the entry, and the entry is skipped.
                            handler = clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            error = e.getMessage();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            error = e.getMessage();
                        }

                        if(handler != null){
                            // Configured classes must extend ExtensionHandler; any other class
                            // makes this cast throw, which is not caught and ends loading of the
                            // remaining entries.
                            ExtensionHandler extensionHandler = (ExtensionHandler)handler;
                            // The config entry is attached after construction, so a handler cannot
                            // read extension inside its own constructor.
                            extensionHandler.extension = htExtension;
                            extensionHandlers.add(extensionHandler);
                            SdkLog.info("插件《"+htExtension.name +"》加载成功");
                        }else{
                            SdkLog.error("插件《"+htExtension.name +"》加载失败，error="+error);
                            SdkLog.error("错误插件信息：" + htExtension.toString());
                        }
                    }else{
                        SdkLog.error("扩展路径："+htExtension.className + "获取Class错误");
                    }
                }
            }
        }
    }
}
