package com.batch.android.l;

import android.content.Context;

import com.batch.android.e.q;

/**
 * Singleton reached through a(). Each module has two UI info records, one keyed by module id and
 * one by module type, and both are updated after each display.
 */
public class d {

    private static d a;

    private d() {
    }

    // Refresh module UI info after display
    public void a(com.batch.android.a.c storage, a module) {

        // Refresh by id
        {
            // A failed read and a missing record both give null. In either case a fresh record
            // built from the module is updated and written back.
            c uiInfos = a(storage, module.h());

            if (uiInfos == null) {
                uiInfos = new c(module);
            }

            uiInfos.a();

            b(storage, module, uiInfos);
        }

        // Refresh by type
        {
            // The id record above is written before this type record. A failure in either is only
            // logged, so the other is still processed.
            c uiInfos = b(storage, module);

            if (uiInfos == null) {
                uiInfos = new c(module.j());
            }

            uiInfos.a();

            a(storage, module, uiInfos);
        }
    }

    // Get UI infos by module id
    // May return null if an error occured
    private c a(com.batch.android.a.c storage, String moduleId) {
        c uiInfos = null;

        try {
            uiInfos = storage.a(moduleId);
        } catch (Exception e) {
            q.a("Error while getting UI infos for module id " + moduleId, e);
        }

        return uiInfos;
    }

    // Get UI infos in storage for the given module's type
    // May return null if an error occured
    private c b(com.batch.android.a.c storage, a module) {
        return a(storage, module.j());
    }

    // Get UI infos by module type
    // May return null if an error occured
    private c a(com.batch.android.a.c storage, e moduleType) {
        c uiInfos = null;

        try {
            uiInfos = storage.a(moduleType);
        } catch (Exception e) {
            q.a("Error while getting UI infos for module type " + moduleType, e);
        }

        return uiInfos;
    }

    // Safely persist UI infos by type
    private void a(com.batch.android.a.c storage, a module, c uiInfos) {
        try {
            storage.a(module.j(), uiInfos);
        } catch (Exception e) {
            q.a("Error while persisting infos for module type " + module.j(), e);
        }
    }

    // Safely persist UI infos by id
    private void b(com.batch.android.a.c storage, a module, c uiInfos) {
        try {
            storage.a(module, uiInfos);
        } catch (Exception e) {
            q.a("Error while persisting ui infos for module " + module.h(), e);
        }
    }

    // Check if the given module can be displayed
    public boolean a(Context context, com.batch.android.a.c storage, a module, String triggerContext) {

        // Get UI infos for the module
        c uiInfos = a(storage, module.h());
        if (uiInfos == null) {
            uiInfos = new c(module);
        }

        // Get rule for context
        b rule = module.a(triggerContext);
        // A module with no rule for this trigger context is never blocked.
        if (rule == null) {
            return true;
        }

        return a(context, rule, uiInfos);
    }

    // Check if a module of the given type can be displayed with the given rules
    public boolean a(Context context, com.batch.android.a.c storage, e moduleType, b rules) {

        c uiInfos = a(storage, moduleType);
        if (uiInfos == null) {
            uiInfos = new c(moduleType);
        }

        return a(context, rules, uiInfos);
    }

    // Check satisfiability for the given rule
    private boolean a(Context context, b rules, c uiInfos) {
        // Checks run in order and the first failing one returns false. Limits are inclusive: with
        // rules.d() at 3, a stored value of 3 already blocks.
        if (rules.c() && uiInfos.c() >= rules.d()) {
            return false;
        }

        if (rules.a() && uiInfos.d() >= rules.b()) {
            return false;
        }

        // Display is blocked if any package in rules.h() passes com.batch.android.e.e.a.
        if (rules.g()) {

            for (String pkg : rules.h()) {
                if (com.batch.android.e.e.a(pkg, context)) {
                    return false;
                }
            }
        }

        // Here every package in rules.f() must pass. An empty list blocks nothing.
        if (rules.e()) {

            for (String pkg : rules.f()) {
                if (!com.batch.android.e.e.a(pkg, context)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized d a() {
        if (a == null) {
            a = new d();
        }

        return a;
    }

}
