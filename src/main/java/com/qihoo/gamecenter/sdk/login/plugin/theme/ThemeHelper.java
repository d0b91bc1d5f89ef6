/*
 * Maps the SDK's numeric drawable ids to this app's drawables and sets them as view backgrounds;
 * for buttons it builds a StateListDrawable of normal, pressed and optional focused drawables. One
 * instance is kept for the process, made by the first getInstance from that context's application
 * context, so contexts passed later are ignored.
 */
package com.qihoo.gamecenter.sdk.login.plugin.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.jhgroup.jhhdTest.R;

/**
 * The login screens' theme: maps the SDK's numeric drawable ids to the app's drawables and puts
 * them on views, with pressed and focused states for buttons.
 */
public class ThemeHelper {

    private static ThemeHelper instance;

    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context);
        }
        return instance;
    }

    /**
     * An id outside the switch gives null, so setBackground then clears the view's background
     * rather than failing.
     */
    private Drawable drawable(int id) {
        switch (id) {
            case 0xC0000015: return context.getDrawable(R.drawable.login_confirm_normal);
            case 0xC0000016: return context.getDrawable(R.drawable.login_confirm_pressed);
            case 0xC0000019: return context.getDrawable(R.drawable.login_tip_normal);
            case 0xC000001A: return context.getDrawable(R.drawable.login_tip_pressed);
            case 0xC000001C: return context.getDrawable(R.drawable.login_cancel_normal);
            case 0xC000001D: return context.getDrawable(R.drawable.login_cancel_pressed);
            case 0xC000002A: return context.getDrawable(R.drawable.login_panel);
            default: return null;
        }
    }

    public void setBackground(View view, int id) {
        view.setBackground(drawable(id));
    }

    /** normal, pressed and focused drawables; a focused id of 0 means none. */
    public void setClickEffect(View view, int normal, int pressed, int focused) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, drawable(pressed));
        // LoginDialog.addButton passes 0 here, so its buttons get only the pressed and normal
        // drawables.
        if (focused != 0) {
            states.addState(new int[]{android.R.attr.state_focused}, drawable(focused));
        }
        // The empty state set matches every state and a StateListDrawable uses the first matching
        // entry, so the normal drawable must be added last; added first, it would hide pressed and
        // focused.
        states.addState(new int[0], drawable(normal));
        view.setBackground(states);
    }

    public void setButtonBackground(Button button, int normal, int pressed, int focused) {
        setClickEffect(button, normal, pressed, focused);
    }
}
