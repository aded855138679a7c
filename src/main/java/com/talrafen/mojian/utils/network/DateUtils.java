package com.talrafen.mojian.utils.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current time down to the millisecond, e.g. "20240101120000123", for file names.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
