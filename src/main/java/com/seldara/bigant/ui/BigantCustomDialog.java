/*
 * Wraps one inflated layout in an AlertDialog that can show a title, a second title, plain or
 * editable content, and OK/Cancel buttons. The constructor binds every view once and sends both
 * button clicks to this object, which closes the dialog. Callers set up views through the getters,
 * then call showDialog, which builds a fresh AlertDialog around the same layout each time.
 */
package com.seldara.bigant.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldara.bigant.R;

/**
 * 提示对话框
 */
public class BigantCustomDialog implements View.OnClickListener
{
    private Context context;
    private AlertDialog customDialog = null;
    private View layout;
    private Button okBtn, cancelBtn;
    private TextView tv_title, tv_delete_title;
    private TextView tv_content;
    private EditText et_content;
    private LinearLayout ll_btn_group;
    /**
     * Applied to each dialog that showDialog builds; when false, the back key does not dismiss the
     * dialog.
     */
    boolean isCancelable;
    
    public BigantCustomDialog(Context context,boolean isCancelable)
    {
        this.context = context;
        this.isCancelable = isCancelable;
        // Inflated with no parent so that showDialog can attach it to whichever dialog it creates.
        layout = LayoutInflater.from(context).inflate(R.layout.bigant_custom_dialog30, null);
        okBtn = (Button) layout.findViewById(R.id.ok);
        cancelBtn = (Button) layout.findViewById(R.id.cancel);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_delete_title = (TextView)layout.findViewById(R.id.tv_delete_title);
        tv_content = (TextView) layout.findViewById(R.id.tv_content);
        et_content = (EditText) layout.findViewById(R.id.et_content);
        ll_btn_group = (LinearLayout) layout.findViewById(R.id.ll_btn_group);
        tv_title.getPaint().setFakeBoldText(true);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
    
    /**
     * Valid only after showDialog, because customDialog stays null until then.
     */
    public void cancelDialog()
    {
       customDialog.cancel(); 
    }
    
    public LinearLayout getBtnGroupView()
    {
        return ll_btn_group;
    }
    
    public Button getCancelBtn()
    {
        return cancelBtn;
    }
    
    public TextView getContent()
    {
        return tv_content;
    }
    
    public TextView getDeleteTitle()
    {
        return tv_delete_title;
    }
    
    /**
     * Swaps the read-only text for the input field, so even fetching the reference puts the dialog
     * into input mode.
     */
    public EditText getEditText()
    {
        tv_content.setVisibility(View.GONE);
        et_content.setVisibility(View.VISIBLE);
        return et_content;
    }
    
    public Button getOkBtn()
    {
        return okBtn;
    }
    
    public TextView getTitle()
    {
        return tv_title;
    }
    
    /**
     * A caller that sets its own listener on a button through the getters replaces this one and
     * must then close the dialog itself.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.cancel:
        case R.id.ok:
        {
            if (customDialog != null)
                customDialog.cancel();
            break;
        }
        default:
        {
            break;
        }
        }
    }
    
    public void setCancelBtnGone()
    {
        cancelBtn.setVisibility(View.GONE);
    }
    
    public void setContentGone()
    {
        tv_content.setVisibility(View.GONE);
    }
    
    public void showDialog()
    {
        customDialog = new AlertDialog.Builder(context).create();
        // A view can have only one parent, so a second showDialog call first detaches the layout
        // from the earlier dialog.
        if (layout.getParent() != null)
            ((ViewGroup) layout.getParent()).removeView(layout);
        // Zero spacing lets the layout fill the dialog without the default frame padding.
        customDialog.setView(layout, 0, 0, 0, 0);
        customDialog.setCancelable(isCancelable);
        customDialog.show();
    }
}
