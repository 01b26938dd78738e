package list;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharedConstant {

    private static final String PREFERENCES = "configuracoes";

    /**
     * The phone makers' battery and autostart screens, where the user lets the app run in the
     * background so that its alarms ring.
     */
    public static final Intent[] POWERMANAGER_INTENTS = {
            intent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            intent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            intent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            intent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            intent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            intent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            intent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            intent("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            intent("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            intent("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    };

    private static Intent intent(String pacote, String classe) {
        return new Intent().setComponent(new ComponentName(pacote, classe));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getConfigBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String getConfigString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void updateConfig(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void updateConfig(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
