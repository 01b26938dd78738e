/*
 * Checks how medicine records are stored under Robolectric. It covers saving, updating, reading
 * and deleting through Database, keeping times exact across locales and restarts, the exact layout
 * of the remedios table, and moving records from the serialized file that RemediosAtuais reads
 * into the table. Each test builds Remedio objects with the long positional constructor and reads
 * them back through Database or the static Remedio helpers. Native graphics mode makes
 * Bitmap.compress write real PNG bytes, which the migration test needs so the old photo has
 * content to copy.
 */
package com.valnodor;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.valnodor.basicas.Remedio;
import com.valnodor.dados.RemediosAtuais;
import com.valnodor.dados.bd.Database;
import com.valnodor.dados.bd.RemedioTable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import list.SharedConstant;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArmazenamentoTest extends AppTest {

    @Test
    public void guardaAtualizaLeEApagaUmRemedio() {
        Database db = Database.newInstace(app);
        Calendar inicio = Calendar.getInstance();
        inicio.set(2026, Calendar.MARCH, 5, 8, 0, 0);
        // The nonzero milliseconds make the later getTimeInMillis comparisons fail if the stored
        // text keeps only whole seconds.
        inicio.set(Calendar.MILLISECOND, 250);
        Calendar proxima = (Calendar) inicio.clone();
        proxima.add(Calendar.HOUR_OF_DAY, 8);
        Remedio remedio = new Remedio(1, "Dipirona", inicio, proxima, 480, 3, 16, 4, 2, true, false, "/pasta|foto.png");
        remedio.setAdiamento(1);
        // Both saves use id 1, so the second must update the row: listRemedio then holds exactly
        // one record, carrying the new name and the finished flag.
        assertTrue(db.saveRemedio(remedio));

        remedio.setNome("Dipirona 500");
        remedio.setFinalizado(true);
        assertTrue(db.saveRemedio(remedio));

        List<Remedio> todos = db.listRemedio();
        assertEquals(1, todos.size());
        Remedio lido = db.findRemedioByID(1);
        assertEquals("Dipirona 500", lido.getNome());
        assertEquals(inicio.getTimeInMillis(), lido.getDataEHoraInicio().getTimeInMillis());
        assertEquals(proxima.getTimeInMillis(), lido.getDataEHora().getTimeInMillis());
        assertEquals(480, lido.getIntervalo());
        assertEquals(3, lido.getQtdeDias());
        assertEquals(16, lido.getCor());
        assertEquals(4, lido.getSom());
        assertEquals(2, lido.getPendencia());
        assertTrue(lido.isSuspender());
        assertTrue(lido.isFinalizado());
        assertEquals(1, lido.getAdiamento());
        assertEquals("/pasta|foto.png", lido.getIMAGE_PATH());
        // With only id 1 stored, getNewID yields 2; once the record is deleted and the table is
        // empty, it yields 1 again.
        assertEquals(2, Remedio.getNewID(app));

        assertTrue(db.deleteRemedio(lido));
        assertNull(db.findRemedioByID(1));
        assertTrue(db.listRemedio().isEmpty());
        assertEquals(1, Remedio.getNewID(app));
    }

    @Test
    public void aDataGuardadaNaoMudaComOIdiomaDoAparelho() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        Locale idioma = Locale.getDefault();
        try {
            // In Java the Thai locale changes the default calendar and number formatting. The
            // record is written under it and read back under the US locale, so any
            // locale-dependent text in the date column would shift the time.
            Locale.setDefault(new Locale("th", "TH"));
            remedio.save(app);
            Locale.setDefault(Locale.US);
            assertEquals(remedio.getDataEHoraInicio().getTimeInMillis(),
                    Remedio.getRemedio(app, remedio.getID()).getDataEHoraInicio().getTimeInMillis());
        } finally {
            // Restores the JVM-wide default so later tests don't run in the wrong locale.
            Locale.setDefault(idioma);
        }
    }

    @Test
    public void criaATabelaComAsColunasNaOrdemDosIndices() {
        // Pins the exact DDL string, so any change to a column's name, type or order breaks this
        // test.
        assertEquals("CREATE TABLE remedios (id INTEGER PRIMARY KEY, nome TEXT, dataEHoraInicio TEXT, dataHora TEXT, "
                        + "intervalo INTEGER, qtdDeDias INTEGER, cor INTEGER, som INTEGER, pendencia INTEGER, "
                        + "suspender INTEGER, finalizado INTEGER, adiamento INTEGER, image_path TEXT);",
                new RemedioTable().getCreateCommandString());
    }

    @Test
    public void osRemediosSalvosContinuamDepoisQueOAppReinicia() throws Exception {
        salvar("Dipirona", 480, 0, 2, 1, 0);
        salvar("Amoxicilina", 720, 7, 16, 3, 0);

        reiniciarApp();

        List<Remedio> todos = Remedio.getAllRemedio(app);
        assertEquals(2, todos.size());
        // Reading after reiniciarApp must return both records in the order they were saved.
        assertEquals("Dipirona", todos.get(0).getNome());
        assertEquals("Amoxicilina", todos.get(1).getNome());
    }

    /** A user of an older version: medicines in the serialized file, and no database yet. */
    @Test
    public void moveOsRemediosDoArquivoAntigoParaATabela() throws Exception {
        // With the database removed, only the old serialized file holds medicines when the app
        // starts again.
        app.deleteDatabase("database.MeusRemedios");
        // A real 40x30 PNG in a separate directory gives the migration an image file to copy.
        File antiga = new File(app.getDir("fotos_antigas", Context.MODE_PRIVATE), "foto.png");
        try (FileOutputStream saida = new FileOutputStream(antiga)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        Calendar inicio = Calendar.getInstance();
        RemediosAtuais arquivo = new RemediosAtuais(app);
        // The image path uses the same directory|name form that the table stores, and the ids 5
        // and 9 are deliberately not 1 and 2.
        arquivo.inserir(new Remedio(5, "Dipirona", inicio, (Calendar) inicio.clone(), 480, 0, 4096, 2, 0, false, false,
                antiga.getParent() + "|" + antiga.getName()));
        arquivo.inserir(new Remedio(9, "Amoxicilina", inicio, (Calendar) inicio.clone(), 720, 3, 16, 1, 0, false, false, null));

        reiniciarApp();

        List<Remedio> todos = Remedio.getAllRemedio(app);
        assertEquals(2, todos.size());
        // The migrated records are renumbered in file order, so 5 becomes 1 and 9 becomes 2.
        assertEquals(1, todos.get(0).getID());
        assertEquals("Dipirona", todos.get(0).getNome());
        // The photo is copied into Images_app under the name plus the new id, so "Dipirona" with
        // id 1 becomes "Dipirona1.jpg", and the stored path points at that copy.
        File copia = new File(app.getDir("Images_app", Context.MODE_PRIVATE), "Dipirona1.jpg");
        assertEquals(copia.getParent() + "|" + copia.getName(), todos.get(0).getIMAGE_PATH());
        assertTrue(copia.length() > 0);
        assertEquals(2, todos.get(1).getID());
        assertEquals("Amoxicilina", todos.get(1).getNome());
        assertEquals(Set.of(1, 2), comAlarme());
        // The defaults are the opposite of the expected values, so each assertion passes only if
        // migration actually wrote that key.
        assertTrue(SharedConstant.getConfigBoolean(app, "atualizacao", false));
        assertFalse(SharedConstant.getConfigBoolean(app, "appGratis", true));
    }

    /**
     * An empty serializable type, written as the unreadable middle record.
     */
    static class Antigo implements Serializable {
    }

    /** A record whose class is gone ("Antigo" renamed in the file) cuts the list short. */
    @Test
    public void umRegistroIlegivelNaoApagaOsSeguintesDoArquivoAntigo() throws Exception {
        Calendar inicio = Calendar.getInstance();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream saida = new ObjectOutputStream(bytes)) {
            saida.writeObject(new Remedio(1, "Dipirona", inicio, inicio, 480, 0, 2, 1, 0, false, false, null));
            saida.writeObject(new Antigo());
            saida.writeObject(new Remedio(2, "Amoxicilina", inicio, inicio, 720, 0, 16, 1, 0, false, false, null));
        }
        // ISO-8859-1 maps every byte to one char and back, so only the class name changes.
        // "Apagou" has the same length as "Antigo", which keeps the stream's length fields valid,
        // but the renamed class cannot be found when the record is read.
        byte[] conteudo = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)
                .replace("Antigo", "Apagou").getBytes(StandardCharsets.ISO_8859_1);
        try (FileOutputStream saida = app.openFileOutput("lista_remedios", Context.MODE_PRIVATE)) {
            saida.write(conteudo);
        }
        RemediosAtuais arquivo = new RemediosAtuais(app);
        // Reading stops at the unreadable record, so only the first medicine comes back.
        assertEquals(1, arquivo.consultar().size());

        arquivo.inserir(new Remedio(3, "Xarope", inicio, inicio, 480, 0, 2, 1, 0, false, false, null));

        // Inserting after a cut-short read must leave the file byte-for-byte unchanged, so the
        // third record in it survives.
        assertArrayEquals(conteudo, Files.readAllBytes(app.getFileStreamPath("lista_remedios").toPath()));
    }
}
