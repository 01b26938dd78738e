/*
 * Covers two list widgets. First, Remedio objects shown in the generic multi-select adapter,
 * including their row fields and how a long press switches taps from opening an item to toggling
 * its selection. Second, viewCirculo painting the same colour whether it gets a colour resource or
 * an already-resolved colour.
 */
package com.valnodor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valnodor.basicas.Remedio;
import com.valnodor.telas.MeusRemediosActivity;
import com.viewCirculo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import list.AdapterReciclerViewGenericMultSelect;
import list.ElementReciclerView;

public class ListasTest extends AppTest {

    /**
     * An action-mode callback that lets the mode start and handles no menu items, so selection can
     * begin on a long press.
     */
    private static final ActionMode.Callback MODO = new ActionMode.Callback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
        public void onDestroyActionMode(ActionMode mode) { }
    };

    /** Remedio as a generic list's element (remedio_list_item), selected by a long press and taps. */
    @Test
    public void aListaGenericaMostraESelecionaRemedios() {
        Remedio dipirona = salvar("Dipirona", 480, 0, 16, 1, 0);
        Remedio xarope = salvar("Xarope", 480, 0, 2, 1, 0);
        // The suspended flag is changed only on the in-memory object. The adapter is given these
        // objects directly, so the row shows "Suspenso".
        xarope.setSuspender(true);
        // MeusRemediosActivity supplies the context and toolbar, then its content is replaced by a
        // bare RecyclerView holding this adapter.
        AppCompatActivity tela = Robolectric.buildActivity(MeusRemediosActivity.class).setup().get();
        List<ElementReciclerView> remedios = new ArrayList<ElementReciclerView>(Arrays.asList(dipirona, xarope));
        final List<Integer> abertos = new ArrayList<>();
        Toolbar toolbar = tela.findViewById(R.id.toolbar);
        AdapterReciclerViewGenericMultSelect adapter = new AdapterReciclerViewGenericMultSelect(tela, toolbar, remedios,
                (view, posicao, elemento) -> abertos.add(elemento.getID()), MODO);
        RecyclerView lista = new RecyclerView(tela);
        lista.setLayoutManager(new LinearLayoutManager(tela));
        lista.setAdapter(adapter);
        tela.setContentView(lista);
        idle();

        assertEquals("Dipirona", texto(linha(lista, 0), R.id.nomeDoRemedio));
        // Row 0 shows its line view, while row 1 hides it.
        assertEquals(View.VISIBLE, linha(lista, 0).findViewById(R.id.line).getVisibility());
        assertEquals("Suspenso", texto(linha(lista, 1), R.id.estadoAtual));
        assertEquals(View.GONE, linha(lista, 1).findViewById(R.id.line).getVisibility());

        // Before any selection, a tap opens the element and records its id.
        linha(lista, 1).performClick();
        assertEquals(Arrays.asList(xarope.getID()), abertos);
        assertTrue(linha(lista, 1).performLongClick());
        linha(lista, 0).performClick();
        // After the long press on row 1 and a tap on row 0, getSelectedItems lists the positions
        // in the order they were selected.
        assertEquals(Arrays.asList(1, 0), adapter.getSelectedItems());
        linha(lista, 1).performClick();
        assertEquals(Arrays.asList(0), adapter.getSelectedItems());
        // Tapping row 1 again deselects it, and no tap during selection opens an element, so only
        // the first open is recorded.
        assertEquals(1, abertos.size());
    }

    /** Callers hand viewCirculo a colour resource or a resolved colour: both paint that colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oCirculoPintaACorPorRecursoOuJaResolvida() {
        viewCirculo circulo = new viewCirculo(app, null);
        // Lays the view out at 40x40 so draw paints a known area.
        circulo.layout(0, 0, 40, 40);
        // Both the resource id and the resolved colour go through the same setColorid call on one
        // view.
        for (int cor : new int[]{R.color.green, ContextCompat.getColor(app, R.color.green)}) {
            circulo.setColorid(cor);
            Bitmap imagem = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            circulo.draw(new Canvas(imagem));
            assertEquals(Color.parseColor("#43A047"), imagem.getPixel(20, 20));
            // The centre pixel must have the expected colour, and the corner at (1,1) must stay
            // transparent because it lies outside the circle.
            assertEquals(Color.TRANSPARENT, imagem.getPixel(1, 1));
        }
    }
}
