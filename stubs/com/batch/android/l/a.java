package com.batch.android.l;

import java.util.Map;

/**
 * Replacement written from d's calls: an in-app module, with its id (h), its type (j) and its
 * display rule for each trigger context (a).
 */
public class a {

    private final String id;
    private final e type;
    private final Map<String, b> rules;

    public a(String id, e type, Map<String, b> rules) {
        this.id = id;
        this.type = type;
        this.rules = rules;
    }

    public String h() {
        return id;
    }

    public e j() {
        return type;
    }

    public b a(String triggerContext) {
        return rules.get(triggerContext);
    }
}
