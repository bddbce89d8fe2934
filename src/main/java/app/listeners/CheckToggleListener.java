/*
 * Keeps two sets of controls mutually exclusive: each click reads the check box's current state
 * and enables either the radio group with its three buttons or the seek bar, never both.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * While the check box is checked the radio group and its buttons are disabled
 * and the seek bar is enabled; otherwise the other way round.
 */
public final class CheckToggleListener implements View.OnClickListener {
	
	
	public final CheckBox checkBox;
	public final RadioGroup statusView;
	public final RadioButton powerToggle;
	public final RadioButton stopButton;
	public final RadioButton powerCheckBox;
	public final SeekBar seekBar;

	public CheckToggleListener(CheckBox checkBox, RadioGroup statusView, RadioButton powerToggle,
						RadioButton stopButton, RadioButton powerCheckBox, SeekBar seekBar) {
		this.checkBox = checkBox;
		this.statusView = statusView;
		this.powerToggle = powerToggle;
		this.seekBar = seekBar;
		this.stopButton = stopButton;
		this.powerCheckBox = powerCheckBox;
	}

	@Override
	public final void onClick(View v) {
		// The state is read after the click has toggled it, so checking the box disables the radio
		// controls and hands input to the seek bar.
		if (checkBox.isChecked()) {

			powerCheckBox.setEnabled(false);
			stopButton.setEnabled(false);
			powerToggle.setEnabled(false);
			statusView.setEnabled(false);
			seekBar.setEnabled(true);

		} else {

			// Unchecking restores the radio controls and locks the seek bar again.
			powerCheckBox.setEnabled(true);
			stopButton.setEnabled(true);
			powerToggle.setEnabled(true);
			statusView.setEnabled(true);
			seekBar.setEnabled(false);


		}

	}
}
