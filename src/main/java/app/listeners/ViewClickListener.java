/*
 * Handles view clicks for several screens, with kind choosing the action and owner cast to match
 * it. Kind 1 opens an icon picker on a Widget_config screen, and kind 0 cancels the timestamp
 * dialog on ReTag_prefs. Any other kind treats owner as a zzm.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.ads.internal.overlay.zzm;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.ReTag_prefs;
import com.norvato.NFC_ReTAG.Widget_config;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;


    public ViewClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                Widget_config config;
                config = (Widget_config) this.owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(config);
                View convertView = config.getLayoutInflater().inflate(R.layout.dialog_picture_selector, null);
                builder.setView(convertView);
                builder.setTitle("Choose an widget icon");
                builder.setCancelable(true);
                GridView gridview = (GridView) convertView.findViewById(R.id.dialog_picture_selector_grid);
                gridview.setAdapter(new ImageAdapter(config, config));
                gridview.setOnItemClickListener(new ListItemClickListener(config, 6));
                // The dialog is stored on config.iconDialog before showing, so other code holding
                // config can reach it later.
                config.iconDialog = builder.create();
                config.iconDialog.show();
                break;


            case 0:
                ReTag_prefs prefs = (ReTag_prefs) this.owner;
                prefs.timestampDialog.cancel();
                break;

            // Writes 2 to H and then calls finish on m, in that order.
            default:
                ((zzm) this.owner).H = 2;
                ((zzm) this.owner).m.finish();
                break;
        }

    }
}
