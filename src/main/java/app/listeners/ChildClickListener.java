/*
 * Translates a click in the expandable action list into a numeric action id and hands it to the
 * activity's action handler. The id comes from a fixed table keyed by group and child position.
 * Groups 0 and 6 each have two tables, one for API level 23 or higher and one for older devices.
 * Any group or child outside the tables maps to 0. The parameter is reset to "-1" before the
 * handler runs, and the click is always reported as consumed.
 */
package app.listeners;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvato.NFC_ReTAG.liste;

/**
 * Maps a click on a child of the action list to an action id and passes it
 * to the {@link liste} activity. Groups 0 and 6 offer different children
 * on API level 22 and below.
 */
public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    /**
     * Receives the chosen action id; its parameter field is overwritten on every click.
     */
    public final liste activity;

    public ChildClickListener(liste activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
        // Assigned in every branch below, including the defaults, so it is always set before use.
        int action;

        // Logs the raw positions and row id so a click can be matched against the tables below.
        Log.v("NFC ReTag", "Group:  " + group + "    Childposition: " + child + " id: " + id);

        if (group == 0) {

            // On API level 23 and above group 0 lists eight children; at level 22 and below it
            // lists nine, with 49 inserted at child 4.
            if (Build.VERSION.SDK_INT > 22) {
                switch (child) {
                    case 0:
                        action = 5;
                        break;

                    case 1:
                        action = 6;
                        break;

                    case 2:
                        action = 37;
                        break;

                    case 3:
                        action = 8;
                        break;
                    // Example: child 4 yields 27 on API 23 or higher, while the same position
                    // yields 49 on API 22 or lower, where 27 moves to child 5.
                    case 4:
                        action = 27;
                        break;
                    case 5:
                        action = 28;
                        break;
                    case 6:
                        action = 33;
                        break;
                    case 7:
                        action = 22;
                        break;

                    // Positions past the last child fall back to 0 rather than leaving the action
                    // unset.
                    default:
                        action = 0;
                        break;
                }
            } else {
                switch (child) {
                    case 0:
                        action = 5;
                        break;

                    case 1:
                        action = 6;
                        break;

                    case 2:
                        action = 37;
                        break;

                    case 3:
                        action = 8;
                        break;
                    // From here on every id sits one position later than in the branch for newer
                    // devices, so 22 is reached at child 8 instead of child 7.
                    case 4:
                        action = 49;
                        break;
                    case 5:
                        action = 27;
                        break;
                    case 6:
                        action = 28;
                        break;
                    case 7:
                        action = 33;
                        break;
                    case 8:
                        action = 22;
                        break;

                    default:
                        action = 0;
                        break;
                }
            }

        } else if (group == 1) {

            // Group 1 has the same twelve children on every API level.
            switch (child) {
                case 0:
                    action = 7;
                    break;

                case 1:
                    action = 17;
                    break;

                case 2:
                    action = 18;
                    break;
                case 3:
                    action = 29;
                    break;
                case 4:
                    action = 25;
                    break;
                case 5:
                    action = 20;
                    break;
                case 6:
                    action = 21;
                    break;
                case 7:
                    action = 38;
                    break;
                case 8:
                    action = 39;
                    break;
                case 9:
                    action = 40;
                    break;
                case 10:
                    action = 31;
                    break;
                case 11:
                    action = 32;
                    break;

                default:
                    action = 0;
                    break;
            }


        } else if (group == 2) {

            // Group 2 has nine children, independent of the API level.
            switch (child) {
                case 0:
                    action = 9;
                    break;

                case 1:
                    action = 12;
                    break;

                case 2:
                    action = 4;
                    break;

                case 3:
                    action = 3;
                    break;
                case 4:
                    action = 48;
                    break;
                case 5:
                    action = 10;
                    break;
                case 6:
                    action = 42;
                    break;
                case 7:
                    action = 26;
                    break;
                case 8:
                    action = 36;
                    break;

                default:
                    action = 0;
                    break;
            }
        } else if (group == 3) {

            // Group 3 has only two children; for example child 1 yields 2 and any later position
            // yields 0.
            switch (child) {
                case 0:
                    action = 1;
                    break;

                case 1:
                    action = 2;
                    break;

                default:
                    action = 0;
                    break;
            }

        } else if (group == 4) {

            // Group 4 has five children on every API level.
            switch (child) {
                case 0:
                    action = 23;
                    break;

                case 1:
                    action = 24;
                    break;

                case 2:
                    action = 14;
                    break;
                case 3:
                    action = 15;
                    break;
                case 4:
                    action = 51;
                    break;

                default:
                    action = 0;
                    break;
            }

        } else if (group == 5) {

            // Group 5 has seven children on every API level.
            switch (child) {
                case 0:
                    action = 30;
                    break;

                case 1:
                    action = 16;
                    break;

                case 2:
                    action = 13;
                    break;

                case 3:
                    action = 53;
                    break;
                case 4:
                    action = 43;
                    break;
                case 5:
                    action = 44;
                    break;
                case 6:
                    action = 11;
                    break;

                default:
                    action = 0;
                    break;
            }

        } else if (group == 6) {

            // On API level 23 and above group 6 starts with 49, which older devices show in group
            // 0 instead, and it has no entries for 41 and 47.
            if (Build.VERSION.SDK_INT > 22) {
                switch (child) {
                    case 0:
                        action = 49;
                        break;

                    case 1:
                        action = 45;
                        break;

                    case 2:
                        action = 35;
                        break;

                    case 3:
                        action = 19;
                        break;
                    case 4:
                        action = 46;
                        break;
                    case 5:
                        action = 50;
                        break;
                    case 6:
                        action = 52;
                        break;
                    case 7:
                        action = 54;
                        break;
                    case 8:
                        action = 55;
                        break;
                    case 9:
                        // The last child, 9 here, maps to 61; on older devices 61 is child 10.
                        action = 61;
                        break;

                    default:
                        action = 0;
                        break;
                }
            } else {
                // At API level 22 and below group 6 has eleven children. Without 49 at the front,
                // 45 to 50 sit one place earlier; 41 and 47 follow them, so 52, 54, 55 and 61 end
                // up one place later than in the other branch.
                switch (child) {
                    case 0:
                        action = 45;
                        break;

                    case 1:
                        action = 35;
                        break;

                    case 2:
                        action = 19;
                        break;

                    case 3:
                        action = 46;
                        break;
                    case 4:
                        action = 50;
                        break;
                    case 5:
                        action = 41;
                        break;
                    case 6:
                        action = 47;
                        break;
                    case 7:
                        action = 52;
                        break;
                    case 8:
                        action = 54;
                        break;
                    case 9:
                        action = 55;
                        break;
                    case 10:
                        action = 61;
                        break;

                    default:
                        action = 0;
                        break;
                }
            }

        } else {

            // Any group index beyond 6 maps to 0.
            action = 0;
        }

        // The parameter is reset to "-1" on the activity and the same value is also passed
        // directly, so the handler sees "-1" either way.
        activity.parameter = "-1";
        activity.handleActivityAction("-1", action);


        // Returning true marks the click as handled, so the list does no default processing for
        // it.
        return true;
    }

}
