/*
 * Edit-text preference for a user name that adds no behaviour of its own; onClick only defers to
 * the base class.
 */
package com.rentaren.beergame.model;

import android.content.Context;
import android.preference.EditTextPreference;

public class SetUserNameDialog extends EditTextPreference {
    public SetUserNameDialog(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}
