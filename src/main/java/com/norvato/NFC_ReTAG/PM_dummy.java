package com.norvato.NFC_ReTAG;

import androidx.fragment.app.FragmentActivity;

// Placeholder activity with no behaviour of its own
public class PM_dummy extends FragmentActivity
{
}
