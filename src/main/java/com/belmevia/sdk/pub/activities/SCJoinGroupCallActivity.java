/*
 * Lets the user join a group call as video or as audio by picking from a two-item list. onCreate
 * reads the group id, requires it to be non-null and sets the layout, which defaults to
 * sc_group_detail. onInitChildren then finds the title and list views, shows the group's name and
 * binds the choices. Each choice starts a call through the call manager and then closes the
 * activity.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.Validate;

public class SCJoinGroupCallActivity extends Activity
{
    /**
     * The group id from the intent serves both as the key for the name lookup and as the call
     * target.
     */
    private String _userid;
    private TextView _textName;
    private ListView _listChoices;

    private void onInitChoiceList()
    {
        SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(this);
        builder.addItem(R.string.sc_dlg_join_groupcall_video, 0, 0, new Runnable() {

            @Override
            public void run()
            {
                // The video item differs from the audio item only in the first boolean argument.
                CallManager.getInstance().rawCall(SCJoinGroupCallActivity.this, _userid, true, true);
                finish();
            }
        });

        builder.addItem(R.string.sc_dlg_join_groupcall_audio, 0, 0, new Runnable() {

            @Override
            public void run()
            {
                CallManager.getInstance().rawCall(SCJoinGroupCallActivity.this, _userid, false, true);
                finish();
            }
        });

        // The list must already be found by onInitChildren, because the choices are bound straight
        // into it.
        builder.bindList(this, _listChoices, R.layout.sc_std_one_line_list_row);

    }

    protected String getGroupName()
    {
        String name = "";
        try
        {
            SCFriendData data = SCFriendData.dao().queryForId(_userid);
            // Example: an id with no stored friend record is shown as the id itself; the catch
            // falls back to the id in the same way.
            name = data != null ? data.getManager().getDisplayName() : _userid;
            return name;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return _userid;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _userid = getIntent().getStringExtra("com.belmevia.sdk.data_groupid");
        int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
        // A layout of 0 means none was supplied, so the default group detail layout is used.
        if(layout == 0)
            layout = R.layout.sc_group_detail;
        Ln.d("fc_tmp", "SCJoinGroupCallActivity.onCreate() - userid: %s", _userid);
        // The id is validated before any view is built or looked up.
        Validate.notNull(_userid, "User ID must not be null!");
        setContentView(layout);
        onInitChildren();

    }

    protected void onInitChildren()
    {
        _textName = (TextView) findViewById(R.id.sc_groupcall_join_title);
        _listChoices = (ListView) findViewById(R.id.sc_groupcall_join_list);
        SCBaseDecorator.setText(_textName, getGroupName());
        onInitChoiceList();
    }

}
