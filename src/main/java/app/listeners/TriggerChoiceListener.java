/*
 * Serves both the trigger dialog's rows and its positive button, as chosen by mode. A row tap (any
 * mode but 0) stores the tapped index in the owning dialog, and mode 0 reads that index and starts
 * the matching flow. Rows 0 to 4 map to trigger types 3, 4, 6, 8 and 9 and start
 * NFC_ReTAG_trigger_handler, while row 5 opens TagEdit.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.ShowDB;
import com.norvato.NFC_ReTAG.TagEdit;

public final class TriggerChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final TriggerChoiceDialog owner;

    public TriggerChoiceListener(TriggerChoiceDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ShowDB db = this.owner.db;
                // A free-slot count of exactly 1 lets the flow start, and any other result shows
                // the limit notice, except on row 5, where 2 shows a tag notice. For example, with
                // row 2 picked and getFreeCycleSlots(6) returning 1, the handler starts with
                // RETAG_TRIGGER_TYPE 6 and RETAG_TRIGGER_MODE 1.
                switch (this.owner.selected) {
                    case 0: {
                        // On API 26 and up, rows 0, 1 and 3 show the API notice and stop before
                        // any slot check; rows 2, 4 and 5 have no such check.
                        if (Build.VERSION.SDK_INT >= 26) {
                            db.alerts.showApiNotice(db);
                            return;
                        } else {
                            if (db.dbAdapter.getFreeCycleSlots(3) == 1) {
                                Intent intent = new Intent(db.getBaseContext(), NFC_ReTAG_trigger_handler.class);
                                intent.putExtra("RETAG_TRIGGER_TYPE", 3);
                                // Mode 1 is sent with every trigger start from this dialog.
                                intent.putExtra("RETAG_TRIGGER_MODE", 1);
                                db.startActivity(intent);
                                return;
                            }
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    }
                    case 1:
                        if (Build.VERSION.SDK_INT >= 26) {
                            db.alerts.showApiNotice(db);
                            return;
                        }
                        if (db.dbAdapter.getFreeCycleSlots(4) == 1) {
                            Intent intent = new Intent(db.getBaseContext(), NFC_ReTAG_trigger_handler.class);
                            intent.putExtra("RETAG_TRIGGER_TYPE", 4);
                            intent.putExtra("RETAG_TRIGGER_MODE", 1);
                            db.startActivity(intent);
                            return;
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    case 2: {
                        if (db.dbAdapter.getFreeCycleSlots(6) == 1) {
                            Intent intent = new Intent(db.getBaseContext(), NFC_ReTAG_trigger_handler.class);
                            intent.putExtra("RETAG_TRIGGER_TYPE", 6);
                            intent.putExtra("RETAG_TRIGGER_MODE", 1);
                            db.startActivity(intent);
                            return;
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    }
                    case 3: {
                        if (Build.VERSION.SDK_INT >= 26) {
                            db.alerts.showApiNotice(db);
                            return;
                        } else {
                            if (db.dbAdapter.getFreeCycleSlots(8) == 1) {
                                Intent intent = new Intent(db.getBaseContext(), NFC_ReTAG_trigger_handler.class);
                                intent.putExtra("RETAG_TRIGGER_TYPE", 8);
                                intent.putExtra("RETAG_TRIGGER_MODE", 1);
                                db.startActivity(intent);
                                return;
                            }
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    }
                    case 4: {
                        if (db.dbAdapter.getFreeCycleSlots(9) == 1) {
                            Intent intent = new Intent(db.getBaseContext(), NFC_ReTAG_trigger_handler.class);
                            intent.putExtra("RETAG_TRIGGER_TYPE", 9);
                            intent.putExtra("RETAG_TRIGGER_MODE", 1);
                            db.startActivity(intent);
                            return;
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    }
                    // Row 5 reads the slot count once and branches on it, since it has three
                    // outcomes rather than two.
                    case 5: {
                        int slots = db.dbAdapter.getFreeCycleSlots(5);
                        if (slots == 1) {
                            Intent intent = new Intent(db.getBaseContext(), TagEdit.class);
                            db.startActivity(intent);
                            return;
                        }
                        // A result of 2 shows the tag notice for type 5 and neither opens TagEdit
                        // nor shows the limit notice.
                        if (slots == 2) {
                            db.alerts.showTagNotice(5, db, null);
                            return;
                        }
                        db.alerts.showLimitNotice(db, false);
                        break;
                    }
                }
                // A selected value outside 0 to 5 matches no case, so nothing is started and no
                // notice is shown.
                break;
            }
            default: {
                // which is the tapped row index. It is kept so the positive button can act on
                // it.
                this.owner.selected = which;
            }
        }
    }
}
