package com.batch.android.l;

import java.util.List;

/**
 * Replacement written from d's calls: a display rule. Each limit is absent when null: the cap on
 * all displays (c, d), the cap on today's displays (a, b), the packages whose presence blocks (g,
 * h) and those that must be installed (e, f).
 */
public class b {

    private final Integer maxDisplays;
    private final Integer maxDisplaysToday;
    private final List<String> blockingPackages;
    private final List<String> requiredPackages;

    public b(Integer maxDisplays, Integer maxDisplaysToday, List<String> blockingPackages,
             List<String> requiredPackages) {
        this.maxDisplays = maxDisplays;
        this.maxDisplaysToday = maxDisplaysToday;
        this.blockingPackages = blockingPackages;
        this.requiredPackages = requiredPackages;
    }

    public boolean c() {
        return maxDisplays != null;
    }

    public int d() {
        return maxDisplays;
    }

    public boolean a() {
        return maxDisplaysToday != null;
    }

    public int b() {
        return maxDisplaysToday;
    }

    public boolean g() {
        return blockingPackages != null;
    }

    public List<String> h() {
        return blockingPackages;
    }

    public boolean e() {
        return requiredPackages != null;
    }

    public List<String> f() {
        return requiredPackages;
    }
}
