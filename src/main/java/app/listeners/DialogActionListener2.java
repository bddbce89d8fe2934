/*
 * Handles the confirm buttons of the tag-action dialogs: it either opens the TagEdit screen or
 * turns the dialog's input into a stored activity on a liste screen. The action number decides
 * which constructor must have been used, because onClick casts target and payload to match it.
 * Action 0 and the default branch need the Context/String constructor; actions 1 and 2 need the
 * liste/View one. On every saving path, an activityId of -1 saves a new row and any other id
 * updates that row, after which the dialog is dismissed and the screen finished.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.liste;
import helpers.DialogHelper;

public final class DialogActionListener2 implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick; any value other than 0, 1 and 2 takes the broadcast-saving
     * default branch.
     */
    public final int action;
    public final Object target;
    public final Object payload;
    /**
     * Activity type number: written as text by actions 1 and 2, compared against 5 by action 0 and
     * against 2 by the default branch.
     */
    public final int type;


    public DialogActionListener2(Context context, int activity, String parameter, int action)
    {
        this.action = action;
        this.target = context;
        this.type = activity;
        this.payload = parameter;
    }

    /**
     * Used for actions 1 and 2: `input` must be an EditText for action 1 and a SeekBar for action 2.
     */
    public DialogActionListener2(liste list, int activity, View input, int action)
    {
        this.action = action;
        this.payload = list;
        this.type = activity;
        this.target = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        int activity = this.type;

        switch (action)
        {
            case 0:
                Context context = (Context) target;
                Intent intent = new Intent(context, TagEdit.class);
                // Type 5 opens TagEdit with no extras; other types pass the type and the payload
                // string as the tag UID.
                if (activity != 5)
                {
                    intent.putExtra("RETAG_TRIGGER_TYPE", activity);
                    intent.putExtra("UID", (String) payload);
                }
                context.startActivity(intent);
                break;

            case 1:
                // Types 4 and 15 may be saved with an empty parameter; all other types stop with a
                // centered toast and save nothing.
                boolean parameterRequired = true;
                if (activity == 4 || activity == 15)
                    parameterRequired = false;

                EditText editPara = (EditText)target;
                if ("".equals(editPara.getText().toString()) && parameterRequired)
                {
                    liste list = (liste)payload;
                    Toast toast = Toast.makeText(list, "Please add a parameter!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                else
                {
                    liste act = (liste) payload;
                    // An activityId of -1 marks a new entry, saved at the shared cycleId;
                    // any other id updates that row in place.
                    if (act.activityId == -1L)
                        act.saveActivity(String.valueOf(activity),act.tagId,editPara.getText().toString(),editPara.getText().toString(),liste.cycleId);
                    else
                        act.updateActivity(act.activityId,act.tagId,String.valueOf(activity),editPara.getText().toString(),editPara.getText().toString());
                    // The same text was stored as both the parameter and its description; the
                    // dialog is dismissed before the screen finishes.
                    act.inputDialog.dismiss();
                    act.finish();
                }



                break;

            case 2:
                liste act = (liste)payload;
                // The seek bar's progress, as decimal text, is stored as both parameter and
                // description; e.g. progress 40 saves "40" twice.
                if (act.activityId == -1L)
                {
                    SeekBar seekBar = (SeekBar)target;
                    act.saveActivity(String.valueOf(activity),act.tagId,String.valueOf(seekBar.getProgress()),String.valueOf(seekBar.getProgress()), liste.cycleId);
                }
                else
                {
                    SeekBar seekBar = (SeekBar) target;
                    act.updateActivity(act.activityId, act.tagId, String.valueOf(activity), String.valueOf(seekBar.getProgress()), String.valueOf(seekBar.getProgress()));
                }
                act.progressDialog.dismiss();
                act.finish();
                break;

            // Here target is the liste screen and payload the activity type as a string, so this
            // branch needs the Context/String constructor.
            default:
                liste list = (liste) target;
                String appselect = list.targetField.getText().toString();
                String parameter = list.mActionExtra.getText().toString();

                String actionformated = "";

                // Type 2 aimed at the built-in broadcast action is stored through DialogHelper.i
                // with "-9" and labelled "ReTag Broadcast".
                if (activity == 2 && appselect.equals("com.norvato.NFC_ReTAG.SIMPLE_RETAG_BROADCAST"))
                {
                    actionformated = DialogHelper.i("-9", parameter);
                    appselect = "ReTag Broadcast";
                }
                else
                {
                    // Other targets are stored as the target's length, then the target, then the
                    // parameter. For example "com.app" with "x" gives "07com.appx", because
                    // lengths below 10 get a leading zero. Lengths of 10 to 99 are written as they
                    // are, and 100 or more give three digits.
                    int len = list.targetField.getText().toString().length();

                    if (len < 10)
                        actionformated = "0" + String.valueOf(len) + appselect + parameter;
                    else
                        actionformated = String.valueOf(len) + appselect + parameter;
                }

                // The description saved alongside is the target and parameter joined by a space.
                if (list.activityId == -1L)
                    list.saveActivity((String) payload,list.tagId,actionformated, appselect + " " + parameter, liste.cycleId);
                else
                {
                    list.updateActivity(list.activityId, list.tagId, (String) this.payload, actionformated, appselect + " " + parameter);
                }
                Log.v("NFC ReTag", "Activity: " + payload + " Parameter: " + actionformated);

                // Failures while clearing the four input fields are only printed, so the save has
                // already happened and the dialog still closes.
                try
                {
                    // clear all fields
                    TextKeyListener.clear(list.mInputEditText.getText());
                    TextKeyListener.clear(list.mActionEditText.getText());
                    TextKeyListener.clear(list.targetField.getText());
                    TextKeyListener.clear(list.mActionExtra.getText());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                list.broadcastDialog.dismiss();
                list.finish();
                break;
        }
    }
}
