/*
 * Forwards each checked-change of a radio group to SignInActivity.applyServerPreset, together with
 * the sign-in activity and the seven server text fields captured at construction, so the static
 * method always works on that fixed set of fields.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.widget.EditText;
import android.widget.RadioGroup;

public final class ServerPresetListener implements RadioGroup.OnCheckedChangeListener {

    private final SignInActivity activity;
    private final EditText serverField1;
    private final EditText serverField2;
    private final EditText serverField3;
    private final EditText serverField4;
    private final EditText serverField5;
    private final EditText serverField6;
    private final EditText serverField7;

    public ServerPresetListener(SignInActivity a, EditText f1, EditText f2,
                                EditText f3, EditText f4, EditText f5,
                                EditText f6, EditText f7) {
        activity = a;
        serverField1 = f1;
        serverField2 = f2;
        serverField3 = f3;
        serverField4 = f4;
        serverField5 = f5;
        serverField6 = f6;
        serverField7 = f7;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group and newly checked id go last; the fields keep their constructor order, so
        // swapping constructor arguments changes which field the preset method treats as which.
        SignInActivity.applyServerPreset(activity,
                serverField1, serverField2, serverField3, serverField4,
                serverField5, serverField6, serverField7, group, checkedId);
    }
}
