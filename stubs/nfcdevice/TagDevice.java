// Stand-in for an NFC tag held to the device, and for the NFC service's binder to it
// (android.nfc.INfcTag): it keeps the NDEF message written to it and gives it back on read, can be
// NDEF-formatted, and has a size limit and a read-only flag. It hands the tag in as the NFC service
// does, in the intent that foreground dispatch delivers.
package nfcdevice;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class TagDevice extends INfcTag.Stub {
    public final byte[] id;
    public final int capacity;
    public boolean readOnly;
    public boolean formatted;
    public NdefMessage message;

    public TagDevice(byte[] id, int capacity, boolean readOnly, boolean formatted) {
        this.id = id;
        this.capacity = capacity;
        this.readOnly = readOnly;
        this.formatted = formatted;
    }

    /** The tag as the NFC service hands it in: NDEF once formatted, else NdefFormatable; connected. */
    public Tag tag() {
        int tech = formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, readOnly ? Ndef.NDEF_MODE_READ_ONLY : Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        Tag tag = new Tag(id, new int[] {tech}, new Bundle[] {extras}, 1, 0, this);
        tag.setConnectedTechnology(tech);
        return tag;
    }

    /** The intent that foreground dispatch fills in when the tag is touched. */
    public Intent touch(Intent dispatch) {
        Intent intent = new Intent(dispatch).setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag()).putExtra(NfcAdapter.EXTRA_ID, id);
        if (message != null) intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        return intent;
    }

    @Override public int connect(int handle, int tech) { return ErrorCodes.SUCCESS; }
    @Override public int reconnect(int handle) { return ErrorCodes.SUCCESS; }
    @Override public int[] getTechList(int handle) { return tag().getTechCodeList(); }
    @Override public boolean isNdef(int handle) { return formatted; }
    @Override public boolean isPresent(int handle) { return true; }
    @Override public TransceiveResult transceive(int handle, byte[] data, boolean raw) { return null; }
    @Override public NdefMessage ndefRead(int handle) { return message; }

    @Override public int ndefWrite(int handle, NdefMessage msg) {
        if (readOnly || msg.toByteArray().length > capacity) return ErrorCodes.ERROR_IO;
        message = msg;
        return ErrorCodes.SUCCESS;
    }

    @Override public int ndefMakeReadOnly(int handle) { return ErrorCodes.ERROR_NOT_SUPPORTED; }

    @Override public boolean ndefIsWritable(int handle) { return !readOnly; }

    @Override public int formatNdef(int handle, byte[] key) {
        formatted = true;
        message = null;
        return ErrorCodes.SUCCESS;
    }

    @Override public Tag rediscover(int handle) { return tag(); }
    @Override public int setTimeout(int tech, int timeout) { return ErrorCodes.SUCCESS; }
    @Override public int getTimeout(int tech) { return 0; }
    @Override public void resetTimeouts() {}
    @Override public boolean canMakeReadOnly(int ndefType) { return false; }
    @Override public int getMaxTransceiveLength(int tech) { return capacity; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
}
