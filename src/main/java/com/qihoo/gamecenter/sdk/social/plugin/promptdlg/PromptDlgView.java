package com.qihoo.gamecenter.sdk.social.plugin.promptdlg;

import android.app.Activity;
import android.content.Intent;

/**
 * Prompt dialog (531) that asks: "确定" answers "true", "取消" answers "false".
 */
public class PromptDlgView extends OkDlgView {

    public PromptDlgView(Activity activity, Intent intent) {
        super(activity, intent);
        addButton("取消", "false");
    }
}
