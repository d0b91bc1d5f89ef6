/*
 * Builds a confirmation dialog entirely in code: a vertical panel holding a message area above a
 * row with a cancel and a confirm button. The constructor creates every view, so callers can fill
 * the message with addMessageView and wire the buttons with setCancelButton and setConfirmButton
 * before the dialog is shown. onCreate then installs the panel as the window content. A button
 * click dismisses the dialog first and then calls the caller's ButtonClickListener with the
 * clicked button.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

public class ConfirmDialog
  extends AlertDialog
{
  private LinearLayout contentLayout;
  private Button cancelButton;
  private Button confirmButton;
  private Context context;
  private String message;
  private LinearLayout messageContainer;
  
  public ConfirmDialog(Context context, String message)
  {
    super(context);
    this.context = context;
    this.message = message;
    initViews();
  }
  
  private void initViews()
  {
    ThemeHelper themeHelper = ThemeHelper.getInstance(this.context);
    this.contentLayout = new LinearLayout(this.context);
    int paddingLeft = CursorUtils.dipToPx(this.context, 20.0F);
    int paddingTop = CursorUtils.dipToPx(this.context, 5.0F);
    this.contentLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
    themeHelper.setBackground(this.contentLayout, -1073741782);
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    
    this.messageContainer = new LinearLayout(this.context);
    // Width MATCH_PARENT and height 0 with weight 1 make the message area stretch over whatever
    // height the padding and button row leave. This matters once onCreate gives the panel a
    // minimum height.
    LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    messageLayoutParams.leftMargin = CursorUtils.dipToPx(this.context, 20.0F);
    messageLayoutParams.rightMargin = CursorUtils.dipToPx(this.context, 20.0F);
    messageLayoutParams.weight = 1.0F;
    this.contentLayout.addView(this.messageContainer, messageLayoutParams);
    
    LinearLayout buttonLayout = new LinearLayout(this.context);
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    this.contentLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    
    // Both buttons share one params object with width 0 and equal weight, so each takes half the
    // row when both show. GONE children are skipped during measuring, so confirm alone fills the
    // row while cancel is hidden. These margins are raw pixels, not dp.
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    buttonLayoutParams.weight = 0.5F;
    buttonLayoutParams.setMargins(7, 5, 7, 5);
    int buttonPadding = CursorUtils.dipToPx(this.context, 10.0F);
    this.cancelButton = new Button(this.context);
    themeHelper.setButtonBackground(this.cancelButton, -1073741796, -1073741795, 0);
    this.cancelButton.setText(ErrorMessages.getString(ErrorMessages.ResourceKey.cancel));
    // cancel stays hidden until setCancelButton gets non-empty text.
    this.cancelButton.setVisibility(View.GONE);
    this.cancelButton.setTextColor(Color.BLACK);
    this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON_TEXT_SIZE);
    this.cancelButton.setPadding(0, buttonPadding, 0, buttonPadding);
    // The tags let one shared ButtonClickListener tell the buttons apart: 1 is cancel and 2 is
    // confirm.
    this.cancelButton.setTag(1);
    buttonLayout.addView(this.cancelButton, buttonLayoutParams);
    
    this.confirmButton = new Button(this.context);
    themeHelper.setButtonBackground(this.confirmButton, -1073741803, -1073741802, 0);
    this.confirmButton.setText(ErrorMessages.getString(ErrorMessages.ResourceKey.confirm));
    this.confirmButton.setTextColor(Color.WHITE);
    this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON_TEXT_SIZE);
    this.confirmButton.setTag(2);
    this.confirmButton.setPadding(0, buttonPadding, 0, buttonPadding);
    buttonLayout.addView(this.confirmButton, buttonLayoutParams);
  }
  
  /**
   * Adds the view to the message area with MATCH_PARENT in both directions. A null view is
   * replaced by a centered black TextView that renders tips as HTML, or the confirm_tips string
   * when tips is null or empty. Each call adds another child, so two calls stack two views.
   */
  public void addMessageView(View view, String tips)
  {
    if (view == null)
    {
      TextView textView = new TextView(this.context);
      view = textView;
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MESSAGE_TEXT_SIZE);
      textView.setTextColor(Color.BLACK);
      textView.setText(Html.fromHtml(TextUtils.isEmpty(tips) ? ErrorMessages.getString(ErrorMessages.ResourceKey.confirm_tips) : tips));
      textView.setLineSpacing(10.0F, 1.0F);
      textView.setGravity(Gravity.CENTER);
    }
    this.messageContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  }
  
  public void setCancelButton(String text, ConfirmDialog.ButtonClickListener cancelListener)
  {
    // Null or empty text only hides cancel; any click handler set earlier stays on the hidden
    // button.
    if (TextUtils.isEmpty(text))
    {
      this.cancelButton.setVisibility(View.GONE);
    }
    else
    {
      this.cancelButton.setText(text);
      this.cancelButton.setVisibility(View.VISIBLE);
      this.cancelButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The dialog is dismissed before the listener is notified, so the listener runs with the
          // dialog already closed; isShowing skips dismissing a dialog that is not on screen. A
          // null listener just closes the dialog.
          if (ConfirmDialog.this.isShowing()) {
            ConfirmDialog.this.dismiss();
          }
          if (cancelListener != null) {
            cancelListener.onButtonClick(v);
          }
        }
      });
    }
  }
  
  public void setConfirmButton(String text, ConfirmDialog.ButtonClickListener confirmListener)
  {
    // Empty text keeps the default confirm label from initViews, but confirm is always made
    // visible and rewired.
    if (!TextUtils.isEmpty(text)) {
      this.confirmButton.setText(text);
    }
    this.confirmButton.setVisibility(View.VISIBLE);
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (ConfirmDialog.this.isShowing()) {
          ConfirmDialog.this.dismiss();
        }
        if (confirmListener != null) {
          confirmListener.onButtonClick(v);
        }
      }
    });
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A minimum size of 295 x 133 dp keeps the dialog from shrinking around a short message.
    this.contentLayout.setMinimumHeight(CursorUtils.dipToPx(this.context, 133.0F));
    this.contentLayout.setMinimumWidth(CursorUtils.dipToPx(this.context, 295.0F));
    // Set after super.onCreate so it replaces the layout AlertDialog installs itself.
    setContentView(this.contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
  
  public interface ButtonClickListener
  {
    void onButtonClick(View view);
  }
}
