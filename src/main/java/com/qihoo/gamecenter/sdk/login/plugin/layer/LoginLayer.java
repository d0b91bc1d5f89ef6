/*
 * Runs the SDK login screen inside a host activity once the login plugin takes control. run()
 * picks one of three paths: cool-cloud login, an offline layer, or this layer. On the last path it
 * stores the intent, activity, theme and an AccountService, and installs a LoginActivityControl
 * that receives the activity's lifecycle callbacks. When that control gets onCreateControl it
 * builds the view tree and then connects the account service, and the connect result picks the
 * first login screen. From then on showPage is the one switch that lazily creates a dialog per
 * page number, shows it, hides the rest and records the page in currentState, which back-press
 * handling, the guardianship button and onResumeControl read. Each dialog is given this layer as
 * its LoginViewCallback, and activity results feed login name, password and type back into the
 * login input page.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.util.BackgroundUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewHelper;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.CallbackCodes;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.account.ServiceConnectListener;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParser;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginController;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ShadeListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得登录插件控制权后处理登录交互过程的组件
 */
public class LoginLayer implements ActionRegistry.ActivityAction, AccountService.AccountServiceListener, LoginViewCallback {

    /**
     * Host activity, taken from the container in run(); every view here is built on it, so run()
     * must come before onCreateControl.
     */
    private Activity activity;
    /**
     * Intent that started the login; run() adds a response_type extra to it, and
     * launchLoginForResult copies its extras into the intent it starts.
     */
    private Intent intent;
    /**
     * Read from the screen_orientation extra with true as the default; it sets the screen
     * orientation and, when false, gives the guardianship tip a 7dp bottom margin.
     */
    private boolean landscape;//是否横屏
    private ThemeHelper themeManager;//主题处理类
    /**
     * Read from the intent by IntentParser in run() and passed to every dialog, both progress
     * views and each network check.
     */
    private String packageName;

    /**
     * 以下是登录过程所需的一些view元素
     */
    private ResizeRelativeLayout mainLayout;                 //mainLayout
    /**
     * Centred in mainLayout; each lazily created dialog, or the ScrollView that wraps it, is added
     * here once and is then only shown or hidden.
     */
    private LinearLayout contentLayout;                      //currentDialog and maybe other layout element
    private LoginInputDialog loginInputDialog;               //登录输入窗口
    private AutoLoginProgress autoLoginProgress;           //自动登录进度
    private FindPasswordDialog findPasswordDialog;           //找回密码第一个窗口
    private SetPasswordDialog setPasswordDialog;             //设置密码窗口
    private UseOtherPhoneNumRegDialog useOtherPhoneNumRegDialog;//使用其他号码注册窗口
    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;       //等待注册短信验证码窗口
    private FindPasswordInputDlg findPasswordInputDialog;    //找回密码输入短信验证码窗口
    private ResetPwdWithoutSmsCode resetPwdDialog;           //找回密码重置密码窗口
    private OneKeyLoginDlg oneKeyLoginDialog;                //一键登录界面
    /**
     * Added to mainLayout after contentLayout, so it draws over the dialogs; each hideDialog call
     * hides it as well.
     */
    private ManualLoginProgress manualLoginProgress;       //登录时进度条，显示在登录等窗口之上
    private Button guardianshipButton;                       //监护提示
    private LinearLayout guardianshipLayout;                 //监护提示布局
    /**
     * Non-null only while the guardianship web page is open; onBackPressedControl removes and
     * destroys it and sets this back to null.
     */
    private WebView webView;
    /**
     * Created on the first showShadeDialog call and then reused; back press cancels it while it is
     * visible.
     */
    private WhiteDialogViewWithShade shadeDialog = null;
    /**
     * Holds the page number of the last showPage call that updated state; it starts at 0 and is
     * not changed by subPage 1 or 2 of page 2 or by page numbers with no case.
     */
    private int currentState = 0;    //当前所在状态
    /**
     * Set in run() and used only to log elapsed milliseconds at onCreateControl and after
     * connect().
     */
    private long startTime;

    /**
     * Dialog shown by the last page switch, or null after page 0; hideCurrentDialog and
     * notifyCurrentDialog act on it.
     */
    private LoginDialog currentDialog = null;
    /**
     * Created in run(). onCreateControl connects it and onDestroyControl disconnects it. The
     * guardianship button and back press use it to pause and resume auto login.
     */
    private AccountService accountService;

    /**
     * Hides the given dialog when it exists, and also hides the manual login progress once that
     * exists, so each page switch in showPage clears a progress bar left by the previous page.
     */
    private void hideDialog(LoginDialog dialog) {
        if (dialog != null) {
            dialog.hide();
        }
        if (manualLoginProgress != null) {
            manualLoginProgress.hide();
        }
    }


    /**
     * Starts the account service connection; the listener chooses which login screen to show once
     * the connection attempt ends.
     */
    private void connectAccountService() {
        accountService.connect(new ServiceConnectListener() {
            @Override
            public void onDisconnected() {
                // Clearing the account makes getAccount() return no account, which is what
                // onConnected tests.
                accountService.setAccount(null);
            }

            @Override
            public void onConnected(boolean bound) {
                //绑定服务成功或失败两种情形，绑定失败时直接使用SDK服务登录
                boolean result = false;
                // The choice rests on whether an account object is present, not on the bound flag
                // passed in. With an account, page 2 subPage 2 calls showServiceLogin; without
                // one, subPage 1 calls showAccounts(null). Neither subPage sets currentDialog or
                // currentState.
                if (accountService.getAccount() != null) {
                    result = true;
                } else {//bind failed, use SDK service login
                    LogUtil.debug(TAG, "无法绑定助手服务，将使用SDK登录注册。");
                    result = false;
                }

                if (result){
                	showPage(2, 2, null);
                } else {
                	showPage(2, 1, null);
                }
            }
        });

        // Logged as soon as connect() returns, which may be before the listener has run.
        LogUtil.debug(TAG, "end tryToConnectAccountService COST=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Called from onDestroyControl, balancing the connect made in onCreateControl or
     * onResumeControl.
     */
    private void disconnectAccountService() {
        accountService.disconnect();
    }

    /**
     * 创建SDK的view根元素，以及进度条等登录过程所需的view元素对象
     */
    private void setupView() {
        //创建MainLayout
        createMainLayout();
        //创建进度条
        createManualLoginProgress();
        //设置软键盘弹出模式
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters here. The main layout, the guardianship button and the progress view must
        // exist before showPage(0) hides dialogs and the button. Page 0 then leaves every dialog
        // hidden until the account service answers.
        showPage(0, null);
    }

    /**
     * 创建mainLayout
     */
    private void createMainLayout() {
        // Its id is the MAIN_LAYOUT_ID ordinal, which the guardianship tip's BELOW rule refers to.
        mainLayout = new ResizeRelativeLayout(activity);//根布局，RelativeLayout
        mainLayout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lp);
        //监护提示初始化
        createGuardianshipTip();

        // A RelativeLayout draws its children in the order they are added. The guardianship tip,
        // added first, lies beneath contentLayout, and views added later (progress bars, shade
        // dialog, web page) lie above it.
        LayoutParams mainContentParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(mainContentParams);
        mainLayout.addView(contentLayout);
        // This is the only setContentView call here; the requestWindowFeature call in run() comes
        // before it, as Android requires.
        activity.setContentView(mainLayout);
    }

    /**
     * 创建LoginInputDialog窗口
     */
    private void createLoginInputDialog() {
        // Each create method returns early when its view exists, so a dialog is built and added to
        // the layout once and later page switches only toggle it.
        if (loginInputDialog != null) {
            return;
        }
        loginInputDialog = new LoginInputDialog(activity, packageName, intent, this);
        loginInputDialog.setMainLayoutParent(mainLayout);
        loginInputDialog.setManualLoginProgress(manualLoginProgress);
        // The input dialog sits in a ScrollView so its content can still scroll when ADJUST_RESIZE
        // shrinks the window for the keyboard.
        ScrollView mScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollLayoutParams);
        mScrollView.addView(loginInputDialog);
        //滑动时收起输入法
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // while a drag hides the keyboard.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    loginInputDialog.hideSoftInput();
                }
                return false;
            }
        });
        contentLayout.addView(mScrollView);
    }

    /**
     * 创建进度条ManualLoginProgress
     */
    private void createManualLoginProgress() {
        if (manualLoginProgress != null) {
            return;
        }
        // Starts hidden; the dialogs receive it through setManualLoginProgress, and hideDialog
        // hides it on each page switch.
        manualLoginProgress = new ManualLoginProgress(activity, packageName);
        manualLoginProgress.hide();
        // Needs mainLayout, so setupView calls this only after createMainLayout.
        mainLayout.addView(manualLoginProgress);
    }

    /**
     * 创建自动登陆时的状态
     */
    private void createAutoLoginProgress() {
        if (autoLoginProgress != null) {
            return;
        }
        // Added straight to mainLayout rather than to contentLayout, so it is not placed inside
        // the centred content column.
        autoLoginProgress = new AutoLoginProgress(activity, intent, packageName, this);
        mainLayout.addView(autoLoginProgress);
    }

    private void createFindPasswordDialog() {
        if (findPasswordDialog != null) {
            return;
        }
        findPasswordDialog = new FindPasswordDialog(activity, packageName, intent, this);
        // Added to contentLayout without a ScrollView, unlike the input, set-password,
        // registration and reset dialogs.
        contentLayout.addView(findPasswordDialog);
    }

    private void createSetPasswordDialog() {
        if (setPasswordDialog != null) {
            return;
        }
        setPasswordDialog = new SetPasswordDialog(activity, packageName, intent, this);
        setPasswordDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView mScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollLayoutParams);
        mScrollView.addView(setPasswordDialog);
        contentLayout.addView(mScrollView);
    }

    private void createUseOtherPhoneNumRegDialog() {
        if (useOtherPhoneNumRegDialog != null) {
            return;
        }
        useOtherPhoneNumRegDialog = new UseOtherPhoneNumRegDialog(activity, packageName, intent, this);
        useOtherPhoneNumRegDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView mScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollLayoutParams);
        mScrollView.addView(useOtherPhoneNumRegDialog);
        contentLayout.addView(mScrollView);
    }

    private void createRegWaitSmsCodeDialog() {
        if (regWaitSmsCodeDialog != null) {
            return;
        }
        regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(activity, packageName, intent, this);
        regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
        // Also added directly to contentLayout, with no ScrollView around it.
        contentLayout.addView(regWaitSmsCodeDialog);
    }

    private void createFindPasswordInputDialog() {
        if (findPasswordInputDialog != null) {
            return;
        }
        findPasswordInputDialog = new FindPasswordInputDlg(activity, packageName, intent, this);
        findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView mScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollLayoutParams);
        mScrollView.addView(findPasswordInputDialog);
        contentLayout.addView(mScrollView);
    }

    private void createResetPwdDialog() {
        if (resetPwdDialog != null) {
            return;
        }
        resetPwdDialog = new ResetPwdWithoutSmsCode(activity, packageName, intent, this);
        resetPwdDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView mScrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(scrollLayoutParams);
        mScrollView.addView(resetPwdDialog);
        contentLayout.addView(mScrollView);
    }

    private void createOneKeyLoginDialog() {
        if (oneKeyLoginDialog != null) {
            return;
        }
        oneKeyLoginDialog = new OneKeyLoginDlg(activity, packageName, intent, this);
        oneKeyLoginDialog.setManualLoginProgress(manualLoginProgress);
        contentLayout.addView(oneKeyLoginDialog);
    }


    /**
     * 创建监护提示
     */
    private void createGuardianshipTip() {
        // The tip is a full-width row pinned to the parent's bottom, with its button centred
        // horizontally.
        guardianshipLayout = new LinearLayout(activity);
        LayoutParams gParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gParams.addRule(RelativeLayout.BELOW, LayoutId.MAIN_LAYOUT_ID.ordinal());
        guardianshipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Landscape uses no margin; portrait lifts the row 7dp above the bottom edge.
        if (landscape) {
            gParams.setMargins(0, 0, 0, 0);
        } else {
            gParams.setMargins(0, 0, 0, CursorUtils.dipToPx(activity, 7));
        }
        guardianshipLayout.setLayoutParams(gParams);

        guardianshipButton = new Button(activity);
        guardianshipButton.setText(ErrorMessages.getMessage(ErrorMessages.ResourceKey.login_parent_guardianship_tip));
        guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        // Padding is 10dp left and right and 5dp top and bottom, converted to pixels for this
        // display.
        int paddingVer = CursorUtils.dipToPx(activity, 5);
        int paddingHor = CursorUtils.dipToPx(activity, 10);
        guardianshipButton.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        guardianshipButton.setTextColor(0xFFB2AE8D);
        guardianshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 4 the web page opens only while auto login is running, and auto login
                // is paused first so onBackPressedControl can resume it after the page closes. The
                // button is visible only after a page 2 default-subPage or page 4 switch, and both
                // create loginInputDialog. So in the other branch the page is blocked while that
                // dialog is processing.
                if (getCurrentState() == 4) {
                	//先暂停自动登录
                	if (accountService.isAutoLoginRunning()) {
                		accountService.pauseAutoLogin();
                		showWebPage();
                    }
                } else {
                	if (!loginInputDialog.isProcessing()) {
                		showWebPage();
                    }
                }
            }
        });

        themeManager.setClickEffect(guardianshipButton, -1073741799,
                -1073741798,
                -1073741798);
        guardianshipLayout.addView(guardianshipButton);

        mainLayout.addView(guardianshipLayout);
    }

    private void showWebPage() {
        //1>检查网络是否可用
        if (!CursorUtils.checkNetwork(activity, ErrorMessages.getMessage(ErrorMessages.ResourceKey.network_not_connected), packageName)) {
            LogUtil.debug(TAG, "net work inavailable return");
            return;
        }

        // A new WebView is built on each call and added over the whole main layout.
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginsEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        // removeJavascriptInterface exists only from API 11, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Consuming long clicks suppresses the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebViewHelper.load(webView, "");
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearParams.weight = 1;

        mainLayout.addView(webView, linearParams);
    }

    /**
     * 显示默认状态：隐藏所有窗口
     */
    @Override
    public void showDefaultPage() {
        showPage(0, null);
    }

    /**
     * 根据page参数显示登录流程中的某个窗口
     */
    public void showPage(int page, int subPage, Map data) {
        // needUpdateState stays false only for page numbers with no case and for subPage 1 or 2 of
        // page 2, so those calls leave currentState unchanged.
        boolean needUpdateState = false;
        switch (page) {
            // Page 0 clears currentDialog and hides every dialog that exists, which also hides the
            // manual progress through hideDialog.
            case 0: {
                currentDialog = null;
                //隐藏所有窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 2: {
                createLoginInputDialog();
                // subPage 2 and subPage 1 only change what the input dialog shows; other dialogs,
                // the button, currentDialog and state are left alone. Any other subPage, such as
                // the -1 from the two-argument showPage, makes the input dialog current and passes
                // data to its show method.
                if (subPage == 2) {
                    loginInputDialog.showServiceLogin();
                } else if(subPage == 1) {
                    loginInputDialog.showAccounts(null);
                } else {
                    //隐藏其他窗口
                    hideDialog(findPasswordDialog);
                    hideDialog(autoLoginProgress);
                    hideDialog(setPasswordDialog);
                    hideDialog(useOtherPhoneNumRegDialog);
                    hideDialog(regWaitSmsCodeDialog);
                    hideDialog(findPasswordInputDialog);
                    hideDialog(resetPwdDialog);
                    hideDialog(oneKeyLoginDialog);
                    currentDialog = loginInputDialog;
                    loginInputDialog.show(data);
                    guardianshipButton.setVisibility(View.VISIBLE);
                    needUpdateState = true;
                }
            }
            break;
            case 3: {
                createFindPasswordDialog();
                currentDialog = findPasswordDialog;
                // This page is shown before the others are hidden; each hideDialog also hides the
                // manual progress, so that progress ends hidden either way.
                findPasswordDialog.show();
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 4: {
                // The input dialog is created as well so its user name can fill the progress view
                // when no data is given.
                createAutoLoginProgress();
                createLoginInputDialog();
                // For example, showPage(4, null) builds a map whose login_progress_username is
                // whatever loginInputDialog.getUserName() returns at that moment.
                if (data == null) {
                    data = new HashMap();
                    /**
                     * 取输入框中的用户名作为用户名
                     */
                    data.put("login_progress_username", loginInputDialog.getUserName());
                }
                currentDialog = autoLoginProgress;
                autoLoginProgress.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                // Page 4 and the default page 2 show the guardianship button; pages 3, 5, 7, 8, 9,
                // 11 and 12 hide it.
                guardianshipButton.setVisibility(View.VISIBLE);
                needUpdateState = true;
            }
            break;
            case 5: {
                createSetPasswordDialog();
                currentDialog = setPasswordDialog;
                setPasswordDialog.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 7: {
                createUseOtherPhoneNumRegDialog();
                currentDialog = useOtherPhoneNumRegDialog;
                useOtherPhoneNumRegDialog.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 8: {
                createRegWaitSmsCodeDialog();
                currentDialog = regWaitSmsCodeDialog;
                regWaitSmsCodeDialog.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 9: {
                createFindPasswordInputDialog();
                currentDialog = findPasswordInputDialog;
                findPasswordInputDialog.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 11: {
                createResetPwdDialog();
                currentDialog = resetPwdDialog;
                resetPwdDialog.show(data);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(oneKeyLoginDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            case 12: {
                createOneKeyLoginDialog();
                currentDialog = oneKeyLoginDialog;
                // The data argument is ignored for this page; the dialog always receives null.
                oneKeyLoginDialog.show(null);
                //隐藏其他窗口
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                guardianshipButton.setVisibility(View.GONE);
                needUpdateState = true;
            }
            break;
            default:
                break;
        }
        if (needUpdateState) {
            currentState = page;
        }
    }

    @Override
    public void showPage(int page, Map data) {
        // The -1 subPage selects the default branch of page 2; other pages ignore subPage.
        this.showPage(page, -1, data);
    }


    /**
     * Empty here; finishLogin calls it just before finishing the activity.
     */
    public void onBeforeExit(Activity activity) {

    }

    public void onBeforeExitWithMessage(Activity activity, String msg) {

    }

    @Override
    public void showShadeDialog(String text, String leftButtonText, String rightButtonText, ShadeListener shadeListener) {
        // Added once over the whole main layout and reused, so later calls only replace the text
        // and listener and make it visible.
        if (shadeDialog == null) {
            shadeDialog = new WhiteDialogViewWithShade(activity);
            mainLayout.addView(shadeDialog, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        shadeDialog.getDialog().setText(text);
        //左右按钮文字参数不使用
        shadeDialog.getDialog().setLeftButtonText("");
        shadeDialog.getDialog().setRightButtonText("");
        shadeDialog.getDialog().setListener(shadeListener);
        shadeDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void hideCurrentDialog() {
        // Only hides the view; currentDialog and currentState are kept, so a later showPage call
        // is needed to show a page again.
        if (currentDialog != null) {
            currentDialog.hide();
        }
    }

    /**
     * Called for request codes 102 and 103 before the result data is checked, so the current
     * dialog refreshes even when the result carries no intent.
     */
    public void notifyCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.refresh();
        }
    }

    /**
     * Does nothing until the input dialog has been created.
     */
    public void clearLoginInput() {
        if (loginInputDialog != null) {
            loginInputDialog.clearInput();
        }
    }

    @Override
    public AccountService getAccountService() {
        return accountService;
    }

    @Override
    public void hideShadeDialog() {
        // Only hides the view; it stays in mainLayout for reuse by the next showShadeDialog.
        if (shadeDialog != null) {
            shadeDialog.setVisibility(View.GONE);
        }
    }

    private static final String TAG = "LoginLayer";

    /**
     * Entry point once the plugin receives control. The container is cast to Activity, so it must
     * be the host activity. It must also be a ControllableActivity for lifecycle callbacks to
     * reach LoginActivityControl.
     */
    @Override
    public void run(ActivityContainer container, Intent runIntent) {
        LogUtil.debug(TAG, "run() called");
        // The in-login flag is set before any branch, so the cool-cloud and offline paths see it
        // too.
        AccountInfo.setInLogin(true);
        boolean enable = CoolCloudLoginManager.getInstance().isEnabled();
        int func_code = runIntent.getIntExtra("function_code", 0);
        LogUtil.debug(TAG, "coolcloud login enable: ", enable, " func code: ", func_code);
        // Cool-cloud login takes over when it is enabled, unless function_code is 268;
        // function_code is 0 when the extra is absent.
        if (enable && func_code != 268) {
            LogUtil.debug(TAG, "user CoolCloudLogin");
            CoolCloudLoginManager.getInstance().startLoginActivity(container, runIntent);
        } else {
            runIntent.putExtra("response_type", "token");
            boolean support_offline = runIntent.getBooleanExtra("support_offline", false);
            AccountInfo.setSupportOffline(support_offline);
            // The offline layer runs only when the caller allows offline login and no network is
            // available. Otherwise offline mode is cleared and this layer sets itself up.
            if (AccountInfo.isSupportOffline() && !CursorUtils.isNetworkAvailable((Activity) container)) {
                new OfflineLoginLayer().run(container, runIntent);
            } else {
                AccountInfo.setOfflineMode(false);
                startTime = System.currentTimeMillis();
                this.intent = runIntent;
                //设置包名，后面的代码中会用到
                packageName = IntentParser.getPackageName(this.intent);
                //初始化主题类
                this.activity = (Activity) container;
                // themeManager and landscape must be set before onCreateControl, because the
                // guardianship tip built there uses both.
                themeManager = ThemeHelper.getInstance(activity);
                LoginController.getInstance(activity).init();
                LogUtil.debug(TAG, "");
                landscape = this.intent.getBooleanExtra("screen_orientation", true);
                //设置是否是横屏
                CursorUtils.setScreenOrientation(landscape, activity);
                //去掉标题栏
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LogUtil.debug(TAG, "");
                //connect to account service
                accountService = new AccountService(activity, intent);
                accountService.setLandscape(landscape);
                accountService.setSilent(false);
                accountService.setListener(this);
                LogUtil.debug(TAG, "");
                // If the activity is not a ControllableActivity the cast throws and the error is
                // logged; then no LoginActivityControl is installed to receive lifecycle calls.
                try {
                    ((ControllableActivity) activity).setActivityControl(new LoginActivityControl(container));
                } catch (Exception e) {
                    LogUtil.error(TAG, "set control in run error!", e);
                }
                // The network check below comes after setup is complete, and its boolean result
                // does not alter anything done here.
                LogUtil.debug(TAG, "");
                //检查网络是否可用
                CursorUtils.checkNetwork(activity, ErrorMessages.getMessage(ErrorMessages.ResourceKey.network_not_connected), packageName);
                LogUtil.debug(TAG, "");
            }
        }
    }

    /**
     * Receives the host activity's lifecycle, back-key and activity-result callbacks and routes
     * them into this layer's page state.
     */
    private class LoginActivityControl extends ActivityControl {

        /**
         * True from onCreateControl until the next onResumeControl, so the resume that follows
         * creation does not connect a second time.
         */
        private boolean created;

        public LoginActivityControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onBackPressedControl() {

            LogUtil.debug(TAG, "mWebView is " + webView);
            // An open web page takes priority over everything else. Back removes it, resumes auto
            // login if the guardianship button paused it, and destroys the WebView.
            if (webView != null) {
                mainLayout.removeView(webView);
                if (accountService.isAutoLoginPaused()) {
                    accountService.resumeAutoLogin();
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
                return;
            }
            // Next, a visible shade dialog is cancelled rather than leaving the page beneath it.
            if (shadeDialog != null && shadeDialog.getVisibility() == View.VISIBLE) {
                shadeDialog.cancel();
                return;
            }
            // needSuperHand stays true only for states with no case here, such as 0, and for
            // states 2 or 12 before loginInputDialog exists; then the default ActivityControl back
            // handling runs.
            boolean needSuperHand = true;
            switch (getCurrentState()) {
                // On the main input page back ends login with a cancel result, unless the dialog
                // is processing, in which case the key is swallowed.
                case 2: {//2
                    if (loginInputDialog != null) {
                        if (loginInputDialog.isProcessing()) {
                            //处于不可输入状态,不让用户操作
                            needSuperHand = false;
                        } else {
                            finishLogin();
                            needSuperHand = false;
                        }
                    }
                    break;
                }
                // The password, set-password and registration pages listed here return to the
                // default input page.
                case 3://3
                case 5://5
                case 7://7
                case 9://9
                case 11: {//11
                    showPage(2, null);
                    needSuperHand = false;
                    break;
                }

                // Back is ignored while the auto login progress is shown.
                case 4: {//4
                    needSuperHand = false;
                    break;
                }
                // From the SMS-wait page back returns to page 7, passing from_back_press as the
                // string true.
                case 8: {//8
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("from_back_press", "true");
                    showPage(7, data);
                    needSuperHand = false;
                    break;
                }
                // Same handling as state 2, gated on loginInputDialog.isProcessing().
                case 12: {//12
                    if (loginInputDialog != null) {
                        if (loginInputDialog.isProcessing()) {
                            //处于不可输入状态,不让用户操作
                            needSuperHand = false;
                        } else {
                            finishLogin();
                            needSuperHand = false;
                        }
                    }
                    break;
                }
                // State 1 ends login at once, with no processing check.
                case 1: {//1
                    finishLogin();
                    needSuperHand = false;
                    break;
                }
                default:
                    break;
            }
            if (needSuperHand) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            // super runs first; then the background picture is set unless the ui_bg_invalid extra
            // is true.
            super.onCreateControl(bundle);
            LogUtil.debug(TAG, "onCreateControl COST=" + (System.currentTimeMillis() - startTime));
            if (!intent.getBooleanExtra("ui_bg_invalid", false)) {
                BackgroundUtil.setBackgroundPicture(intent
                        .getStringExtra("ui_background_pictrue"));
            }
            // The views must exist before connecting, because the connect listener calls showPage
            // on the input dialog.
            setupView();
            connectAccountService();
            created = true;
        }

        @Override
        public void onDestroyControl() {
            // Disconnecting here balances the connect made in onCreateControl or onResumeControl.
            super.onDestroyControl();
            LogUtil.debug(TAG, "onDestroyControl");
            disconnectAccountService();
        }

        @Override
        public void onPauseControl() {
            LogUtil.debug(TAG, "onPauseControl");
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            LogUtil.debug(TAG, "onResumeControl");

            // The local currentState shadows the field but holds the same value. In state 1, any
            // resume that does not directly follow onCreateControl reconnects the account service.
            // For example, create sets created, the first resume clears it, and a later resume in
            // state 1 connects again.
            int currentState = getCurrentState();
            if (currentState == 1) {
                if (!created) {
                    connectAccountService();
                }
            }
            if (created) {
                created = false;
            }
        }

        @Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			LogUtil.debug(TAG, "requestCode=" + requestCode+" resultCode="+resultCode);
			switch (requestCode){
			// Request 102 refreshes the current dialog and ignores a result without data. Then
			// resultCode 102 relaunches this activity for login, resultCode 101 fills the input
			// page with the returned name, password and type, and other result codes do nothing
			// more.
			case 102:
				notifyCurrentDialog();
                if (data == null) {
                    return;
                }
				if (resultCode == 102) {
	                launchLoginForResult(data);
	            }else if (resultCode == 101) {
	                String name = data.getStringExtra("login_name");
	                String pwd = data.getStringExtra("login_pwd");
	                String type = data.getStringExtra("login_type");
	                Map<String,String> map = new HashMap<String, String>();
	                map.put("login_name",name);
	                map.put("login_pwd",pwd);
	                map.put("login_type",type);
	                showPage(2,map);
	                // Reapplies, after the page switch, the same soft-input mode that setupView
	                // sets.
	                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	            }
				break;
            // Request 103, the code launchLoginForResult uses, fills the input page the same way
            // for any result code.
            case 103:
                notifyCurrentDialog();
                if (data == null) {
                    return;
                }
                String name = data.getStringExtra("login_name");
                String pwd = data.getStringExtra("login_pwd");
                String type = data.getStringExtra("login_type");
                Map<String,String> map = new HashMap<String, String>();
                map.put("login_name",name);
                map.put("login_pwd",pwd);
                map.put("login_type",type);
                showPage(2,map);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
			}
		}

        private void finishLogin() {
            ((ControllableActivity) activity).execCallback(CallbackCodes.ResultCodes.CANCEL);
            onBeforeExit(activity);
            activity.finish();
        }

        private void launchLoginForResult(Intent data) {
            // Extras from the result are kept, but putExtras then overwrites any matching keys
            // with this layer's original extras.
            Intent intent = (Intent)data.clone();
            //将登陆页面需要的参数传递下去
            intent.putExtras(LoginLayer.this.intent.getExtras());
            // Targets the same activity class with function_code 260 and is_in_sdk_call set;
            // request code 103 routes its result to the 103 case above.
            intent.setClass(LoginLayer.this.activity, LoginLayer.this.activity.getClass());
            intent.putExtra("function_code", 260);
            intent.putExtra("is_in_sdk_call", true);
            LoginLayer.this.activity.startActivityForResult(intent, 103);
        }

    }
}
