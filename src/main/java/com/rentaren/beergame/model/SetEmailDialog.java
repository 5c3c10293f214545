/*
 * Preference that shows an email field and a password field, inflated from the sign-in layout.
 * onCreateDialogView keeps references to both fields so getEmail and getPassWord can read what was
 * typed. Those getters need the dialog view to exist first, because the fields stay null until
 * then.
 */
package com.rentaren.beergame.model;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.rentaren.beergame.R;

public class SetEmailDialog extends DialogPreference {

    private EditText txt_mail;
    private EditText txt_password;
    /**
     * Context kept from the constructor so the dialog layout can be inflated later.
     */
    private Context ctx;

    public SetEmailDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    @Override
    protected View onCreateDialogView() {

        int layoutID = R.layout.dialog_sign_in;
        View view = LayoutInflater.from(ctx).inflate(layoutID, null);
        txt_mail = (EditText) view.findViewById(R.id.edTxt_mail);
        txt_password = (EditText) view.findViewById(R.id.edTxt_password);
        return view;
    }

    // Does nothing, so clicking the preference does not open the dialog by itself.
    @Override
    protected void onClick() {

    }

    /**
     * Reads the field's current text, and throws NullPointerException if onCreateDialogView has
     * not run yet.
     */
    public String getPassWord() {
       return txt_password.getText().toString();
    }

    public String getEmail() {
       return txt_mail.getText().toString();
    }
}
