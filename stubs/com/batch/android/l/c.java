package com.batch.android.l;

import java.util.Calendar;

/**
 * Replacement written from d's calls: the UI infos of a module or of a module type, the count of
 * all its displays (c) and of today's (d); a() records a display.
 */
public class c {

    private long displays;
    private long displaysToday;
    private long day;

    /** No display yet for this module. */
    public c(a module) {
    }

    /** No display yet for this module type. */
    public c(e type) {
    }

    private c() {
    }

    public void a() {
        if (day != today()) {
            day = today();
            displaysToday = 0;
        }
        displays++;
        displaysToday++;
    }

    public long c() {
        return displays;
    }

    public long d() {
        return day == today() ? displaysToday : 0;
    }

    /** The record as com.batch.android.a.c stores it. */
    public String write() {
        return displays + " " + displaysToday + " " + day;
    }

    public static c read(String stored) {
        String[] fields = stored.split(" ");
        c infos = new c();
        infos.displays = Long.parseLong(fields[0]);
        infos.displaysToday = Long.parseLong(fields[1]);
        infos.day = Long.parseLong(fields[2]);
        return infos;
    }

    private static long today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 1000L + now.get(Calendar.DAY_OF_YEAR);
    }
}
