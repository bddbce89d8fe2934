/*
 * Click handler that recomputes the tag's byte count for one of four payload formats and shows it
 * in the Write_ActivityTag info line. The mode set at construction picks which radio button to
 * check. Only when that button is checked is the payload length plus a fixed overhead stored in
 * the static Write_ActivityTag.payloadSize. The label is then rebuilt from mTagName, mCycle_ID and
 * that static value, which every instance shares, so the latest click whose radio was checked sets
 * what all of them display.
 */
package app.listeners;

import android.view.View;

import com.norvato.NFC_ReTAG.Write_ActivityTag;

public final class ByteCountClickListener implements View.OnClickListener {

    // selects which radio button's byte count is shown (0..2, anything else = h1Radio)
    public final int                   mode;
    public final Write_ActivityTag activity;
    /**
     * Only its length is read here; the bytes themselves are never examined.
     */
    public final byte[]                payloadData;

    public ByteCountClickListener(Write_ActivityTag activity, byte[] payloadData, int clickType) {
        this.mode        = clickType;
        this.activity    = activity;
        this.payloadData = payloadData;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {

        switch (this.mode) {

            // h2Radio clicked
            case 0:
                if (activity.h2Radio.isChecked()) {
                    // For a 20-byte payload this stores 20 + 103 = 123.
                    Write_ActivityTag.payloadSize = payloadData.length + 103;
                }
                // Runs even when h2Radio is unchecked, in which case the label shows whatever size
                // an earlier click stored.
                activity.mTagInfo.setText("Tag: [" + activity.mTagName + "] Cycle: [" + activity.mCycle_ID + "] Bytes: [" + Write_ActivityTag.payloadSize + "]");
                break;

            case 1:
                if (activity.textRadio.isChecked()) {
                    // For a 20-byte payload this stores 20 + 38 = 58.
                    Write_ActivityTag.payloadSize = payloadData.length + 38;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("Tag: [").append(activity.mTagName).append("] Cycle: [").append(activity.mCycle_ID).append("] Bytes: [").append(Write_ActivityTag.payloadSize).append("]");
                activity.mTagInfo.setText(sb.toString());
                break;

            case 2:
                if (activity.h0Radio.isChecked()) {
                    // Adds 16 plus the activity's start_string; e.g. 20 + 16 + 5 = 41.
                    Write_ActivityTag.payloadSize = payloadData.length + 16 + activity.start_string;
                }
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Tag: [").append(activity.mTagName).append("] Cycle: [").append(activity.mCycle_ID).append("] Bytes: [").append(Write_ActivityTag.payloadSize).append("]");
                activity.mTagInfo.setText(sb3.toString());
                break;

            default:
                if (activity.h1Radio.isChecked()) {
                    // For a 20-byte payload this stores 20 + 16 = 36.
                    Write_ActivityTag.payloadSize = payloadData.length + 16;
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Tag: [").append(activity.mTagName).append("] Cycle: [").append(activity.mCycle_ID).append("] Bytes: [").append(Write_ActivityTag.payloadSize).append("]");
                activity.mTagInfo.setText(sb2.toString());
                break;
        }
    }
}
