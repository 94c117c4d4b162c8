/*
 * Holds a language code and a text, and can refill them from an NFC NDEF well-known text record.
 * parse checks the record's type, decodes the payload, and replaces both fields only after
 * decoding succeeds. isText reports whether parse accepted a record, but on success it also
 * overwrites the fields.
 */
package com.melrolia.fqc.utility;

import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TextRecord {
    private String mText;
    private String mLanguageCode;
    
    public TextRecord(String languageCode, String text) {
        mLanguageCode = Preconditions.checkNotNull(languageCode);
        mText = Preconditions.checkNotNull(text);
    }
    
    public String getText() {
        return mText;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }
    
    // Parses an NDEF text record: status byte (encoding bit and language code length), language code, text.
    public void parse(NdefRecord record) {
        // A failed checkArgument throws IllegalArgumentException, which isText turns into false; a
        // null record throws NullPointerException, which isText does not catch.
        Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
        Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_TEXT));
        try {
            byte[] payload = record.getPayload();
            Preconditions.checkArgument(payload != null && payload.length > 0);
            // Bit 7 of the status byte (octal 0200) selects UTF-16 over UTF-8, and bits 0-5 (octal
            // 0077) give the language code length. For example, status 0x02 followed by "en" and
            // "Hi" gives UTF-8, code "en" and text "Hi".
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0077;
            // Ensures the language code fits in the payload; the remaining text may be empty.
            Preconditions.checkArgument(languageCodeLength + 1 <= payload.length);
            String languageCode =
                    new String(payload, 1, languageCodeLength, "US-ASCII");
            String text = new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);

            mLanguageCode = Preconditions.checkNotNull(languageCode);
            mText = Preconditions.checkNotNull(text);
        } catch (UnsupportedEncodingException e) {
            // Wrapped so that every rejection reaches callers, and isText, as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
    
    public boolean isText(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
