package com.valnodor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.IabHelper;
import com.valnodor.basicas.Remedio;
import com.valnodor.dados.bd.Database;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the app's tests share: the application, medicines saved as the form saves them, and the
 * process state (static fields) that a new process would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final ValnoDorApplication app = (ValnoDorApplication) RuntimeEnvironment.getApplication();

    @After
    public void novoProcesso() throws Exception {
        estatico(Database.class, "db").set(null, null);
        ((Set<?>) estatico(IabHelper.class, "purchases").get(null)).clear();
    }

    private static Field estatico(Class<?> classe, String nome) throws Exception {
        Field campo = classe.getDeclaredField(nome);
        campo.setAccessible(true);
        return campo;
    }

    /** The app started again in a new process: its database helper is made anew. */
    protected void reiniciarApp() throws Exception {
        novoProcesso();
        app.onCreate();
    }

    /** A medicine started minutosAtras minutes ago, saved with its alarm. */
    protected Remedio salvar(String nome, long intervalo, long dias, int cor, int som, long minutosAtras) {
        Calendar inicio = Calendar.getInstance();
        inicio.add(Calendar.MINUTE, (int) -minutosAtras);
        Remedio remedio = new Remedio(Remedio.getNewID(app), nome, inicio, (Calendar) inicio.clone(),
                intervalo, dias, cor, som, 0, false, false, null);
        remedio.save(app, true);
        return Remedio.getRemedio(app, remedio.getID());
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarmes() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The medicines (ids) whose alarm is set. */
    protected Set<Integer> comAlarme() {
        Set<Integer> ids = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarme : alarmes()) {
            ids.add(shadowOf(alarme.operation).getSavedIntent().getIntExtra("remedio", 0));
        }
        return ids;
    }

    /** The shown view whose text is texto, under raiz. */
    protected static View comTexto(View raiz, String texto) {
        if (raiz instanceof TextView && raiz.isShown() && texto.contentEquals(((TextView) raiz).getText())) {
            return raiz;
        }
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            View achada = comTexto(((ViewGroup) raiz).getChildAt(i), texto);
            if (achada != null) {
                return achada;
            }
        }
        return null;
    }

    protected static View linha(RecyclerView lista, int posicao) {
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
