/*
 * Drives VisualizarRemedioActivity, the detail screen for one medicine, through Robolectric. Each
 * test stores a record with guardar, opens the screen with the intent from
 * intentVisualizarRemedioActivity, and then checks the labels, the toolbar colour, the header
 * image, or how the screen closes and what result it returns. Every screen is fully set up before
 * it is inspected.
 */
package com.valnodor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valnodor.basicas.Remedio;
import com.valnodor.telas.EditarRemedioActivity;
import com.valnodor.telas.VisualizarRemedioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;

public class DetalhesTest extends AppTest {

    /**
     * Builds a record with a fixed start, a next dose equal to the start, a 480-minute interval
     * and sound 3. It takes its id from getNewID, so several calls in one test get distinct ids.
     */
    private Remedio guardar(long dias, int cor, String imagem) {
        Calendar inicio = Calendar.getInstance();
        inicio.set(2026, Calendar.MARCH, 5, 8, 0);
        Remedio remedio = new Remedio(Remedio.getNewID(app), "Dipirona", inicio, (Calendar) inicio.clone(),
                480, dias, cor, 3, 0, false, false, imagem);
        remedio.save(app);
        return remedio;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are filled before
     * the test reads them.
     */
    private VisualizarRemedioActivity abrir(Remedio remedio) {
        return Robolectric.buildActivity(VisualizarRemedioActivity.class,
                VisualizarRemedioActivity.intentVisualizarRemedioActivity(app, remedio)).setup().get();
    }

    @Test
    public void mostraOsDadosDoRemedioNaSuaCor() {
        VisualizarRemedioActivity tela = abrir(guardar(3, 16, null));
        View raiz = tela.getWindow().getDecorView();

        assertEquals("Dipirona", texto(raiz, R.id.nomeRemedio));
        assertTrue(texto(raiz, R.id.dataInicioRemedio).startsWith("05 de março de 2026, 08:00"));
        assertEquals("3 dias", texto(raiz, R.id.duracaoNotificacoesRemedio));
        // The 480-minute interval is shown as hours.
        assertEquals("8 horas", texto(raiz, R.id.horasIntervalosRemedio));
        assertEquals("Azul", texto(raiz, R.id.corSelecionadaRemedio));
        assertEquals("Ding ding ding", texto(raiz, R.id.somSelecionadoRemedio));
        assertEquals(ContextCompat.getColor(app, R.color.blue),
                ((ColorDrawable) tela.findViewById(R.id.toolbar).getBackground()).getColor());

        // A one-day duration uses the singular, and a zero-day duration hides the whole duration
        // row.
        assertEquals("1 dia", texto(abrir(guardar(1, 2, null)).getWindow().getDecorView(), R.id.duracaoNotificacoesRemedio));
        assertEquals(View.GONE, abrir(guardar(0, 2, null)).findViewById(R.id.layout_duracao).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void comFotoMostraAImagemNoTopo() throws Exception {
        File foto = new File(app.getDir("Images_app", Context.MODE_PRIVATE), "foto.png");
        // An empty file at that path is enough for the screen to show the image header and label
        // the colour "Foto".
        assertTrue(foto.createNewFile());
        VisualizarRemedioActivity tela = abrir(guardar(0, 4096, foto.getParent() + "|" + foto.getName()));

        assertNotNull(tela.findViewById(R.id.cooltoolbar));
        assertEquals("Foto", texto(tela.getWindow().getDecorView(), R.id.corSelecionadaRemedio));
    }

    @Test
    public void umIdSemRemedioFechaATela() {
        // Id 7 was never saved, so the screen finds no record and finishes at once.
        assertTrue(abrir(new Remedio(7, "", Calendar.getInstance(), Calendar.getInstance(), 60, 0, 1, 1, 0,
                false, false, null)).isFinishing());
    }

    @Test
    public void editarAbreOFormularioEFechaDepoisDeSalvo() {
        VisualizarRemedioActivity tela = abrir(guardar(3, 16, null));
        tela.findViewById(R.id.imgEditarRemedio).performClick();

        // Clicking edit must start EditarRemedioActivity for a result. Answering it with RESULT_OK
        // closes the detail screen and passes RESULT_OK back to its caller.
        ShadowActivity.IntentForResult edicao = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(EditarRemedioActivity.class.getName(), edicao.intent.getComponent().getClassName());
        shadowOf(tela).receiveResult(edicao.intent, Activity.RESULT_OK, null);
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void voltarFechaATela() {
        VisualizarRemedioActivity tela = abrir(guardar(3, 16, null));
        // The toolbar's home item is delivered straight to the handler.
        tela.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tela.isFinishing());
    }
}
