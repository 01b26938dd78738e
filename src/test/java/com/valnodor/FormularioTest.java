/*
 * Exercises the add/edit form AdicionarRemedioActivity under Robolectric. It fills the text
 * fields, picks the interval, colour and sound from their dialogs, saves, and then reads the
 * stored Remedio back along with its alarms. The dialogs are DialogFragments looked up by tag once
 * pending work has run. The photo tests grant or withhold permissions, register a camera activity
 * and record a purchase, then check which activity the form starts for each row of the colour
 * list.
 */
package com.valnodor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.util.IabHelper;
import com.valnodor.basicas.Remedio;
import com.valnodor.telas.AdicionarRemedioActivity;
import com.valnodor.telas.EditarRemedioActivity;
import com.valnodor.telas.VersaoCompletaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;


/**
 * Fixes the screen size, so the dialog lists lay out the same rows in every run.
 */
@Config(qualifiers = "w411dp-h891dp")
public class FormularioTest extends AppTest {

    /**
     * A null intent opens an empty form for a new medicine, while an edit intent opens the same
     * form already filled.
     */
    private AdicionarRemedioActivity abrir(Intent intent) {
        ActivityController<AdicionarRemedioActivity> controller = Robolectric.buildActivity(AdicionarRemedioActivity.class, intent);
        return controller.setup().get();
    }

    private RecyclerView listaDoDialogo(AdicionarRemedioActivity form, String tag) {
        // Lets the dialog fragment's transaction run first, otherwise findFragmentByTag would
        // return null.
        idle();
        DialogFragment dialogo = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
        return dialogo.getDialog().findViewById(R.id.recycler_view);
    }

    @Test
    public void salvaUmRemedioNovoComSeuAlarme() {
        AdicionarRemedioActivity form = abrir(null);
        ((EditText) form.findViewById(R.id.nomeRemedio)).setText("Amoxicilina");
        ((EditText) form.findViewById(R.id.duracaoNotificacoesRemedio)).setText("5");

        form.findViewById(R.id.horasIntervalosRemedio).performClick();
        // The "12 horas" choice is later stored as a 720-minute interval.
        comTexto(listaDoDialogo(form, "intervalo"), "12 horas").performClick();
        assertEquals("12 horas", texto(form.getWindow().getDecorView(), R.id.horasIntervalosRemedio));

        form.findViewById(R.id.corEscolhidaRemedio).performClick();
        RecyclerView cores = listaDoDialogo(form, "cores");
        // Row 5 is stored as colour code 32. After idle, only the chosen row shows the check
        // image, and the row before it stays empty.
        linha(cores, 5).performClick();
        idle();
        assertNotNull(((android.widget.ImageView) linha(cores, 5).findViewById(R.id.image)).getDrawable());
        assertNull(((android.widget.ImageView) linha(cores, 4).findViewById(R.id.image)).getDrawable());

        form.findViewById(R.id.somSelecionadoRemedio).performClick();
        idle();
        DialogFragment som = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("som");
        // The sound is chosen in two steps: pick a button, then confirm with the positive button.
        // Only then does the label change, and the record is saved with sound 3.
        som.getDialog().findViewById(R.id.btnSom3).performClick();
        som.getDialog().findViewById(R.id.btnPositiveDialogSom).performClick();
        idle();
        assertEquals("Ding ding ding", texto(form.getWindow().getDecorView(), R.id.somSelecionadoRemedio));

        form.findViewById(R.id.salvarRemedio).performClick();

        Remedio salvo = Remedio.getRemedio(app, 1);
        assertEquals("Amoxicilina", salvo.getNome());
        assertEquals(720, salvo.getIntervalo());
        assertEquals(5, salvo.getQtdeDias());
        assertEquals(32, salvo.getCor());
        assertEquals(3, salvo.getSom());
        // Saving a new medicine schedules exactly one alarm, for its id.
        assertEquals(Set.of(1), comAlarme());
        assertTrue(form.isFinishing());
    }

    @Test
    public void recusaUmRemedioSemNome() {
        AdicionarRemedioActivity form = abrir(null);
        ((EditText) form.findViewById(R.id.nomeRemedio)).setText("  ");
        form.findViewById(R.id.salvarRemedio).performClick();

        AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", erro.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertTrue(Remedio.getAllRemedio(app).isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editaORemedioGuardadoSemMudarSeuId() {
        Remedio remedio = salvar("Dipirona", 480, 3, 2, 1, 0);
        // The edit intent goes to AdicionarRemedioActivity, which fills its fields from the stored
        // record.
        AdicionarRemedioActivity form = abrir(EditarRemedioActivity.intentEditarRemedioActivity(app, remedio));
        assertEquals("Dipirona", texto(form.getWindow().getDecorView(), R.id.nomeRemedio));
        assertEquals("8 horas", texto(form.getWindow().getDecorView(), R.id.horasIntervalosRemedio));
        assertEquals("3", texto(form.getWindow().getDecorView(), R.id.duracaoNotificacoesRemedio));

        ((EditText) form.findViewById(R.id.nomeRemedio)).setText("Dipirona 1g");
        form.findViewById(R.id.salvarRemedio).performClick();

        // Saving an edit keeps a single record under the same id and returns RESULT_OK.
        assertEquals(1, Remedio.getAllRemedio(app).size());
        assertEquals("Dipirona 1g", Remedio.getRemedio(app, remedio.getID()).getNome());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** The camera answers the activity, which hands the picture to CoresDialog. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guardaAFotoDaCameraNaVersaoCompleta() throws Exception {
        // Recording the purchase unlocks the photo rows. Without it, row 13 opens
        // VersaoCompletaActivity, as the last test shows.
        IabHelper.recordPurchase("version.without.ads");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capturar");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // Registering a handler for ACTION_IMAGE_CAPTURE with the default category lets the
        // capture intent resolve to an activity.
        IntentFilter capturar = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturar.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturar);
        AdicionarRemedioActivity form = abrir(null);
        ((EditText) form.findViewById(R.id.nomeRemedio)).setText("Xarope");

        form.findViewById(R.id.corEscolhidaRemedio).performClick();
        linha(listaDoDialogo(form, "cores"), 12).performClick();
        ShadowActivity.IntentForResult captura = shadowOf(form).getNextStartedActivityForResult();
        // Row 12 starts the camera with request code 100.
        assertEquals(100, captura.requestCode);
        // Before the camera starts, the form has created a file in the app's pictures directory.
        // The test writes a 60x40 PNG into the first file listed there as the captured picture.
        File[] fotos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream saida = new FileOutputStream(fotos[0])) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        // The result carries no data, so the form must take the picture from the file it created.
        shadowOf(form).receiveResult(captura.intent, Activity.RESULT_OK, null);
        form.findViewById(R.id.salvarRemedio).performClick();

        Remedio salvo = Remedio.getRemedio(app, 1);
        // The photo is saved as colour code 4096, with an image path in directory|name form that
        // loads into a Bitmap.
        assertEquals(4096, salvo.getCor());
        assertTrue(salvo.getIMAGE_PATH().contains("|"));
        assertNotNull(salvo.getImagem(app));
    }

    /** A permission request cut short answers with empty arrays. */
    @Test
    public void aGaleriaPedePermissaoEAbreSoImagens() {
        IabHelper.recordPurchase("version.without.ads");
        AdicionarRemedioActivity form = abrir(null);
        form.findViewById(R.id.corEscolhidaRemedio).performClick();
        RecyclerView cores = listaDoDialogo(form, "cores");

        // Without permissions, row 12 asks for camera access, and the cancelled answer shows the
        // camera toast.
        linha(cores, 12).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        idle();
        // Row 13 asks for storage access and, when refused, shows its own toast.
        linha(cores, 13).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("gallery permission denied", ShadowToast.getTextOfLatestToast());

        // Once storage is granted, row 13 opens an ACTION_GET_CONTENT picker limited to images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle();
        linha(cores, 13).performClick();
        Intent galeria = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        assertEquals("image/*", galeria.getType());
    }

    @Test
    public void aFotoNaVersaoGratisAbreAVersaoCompleta() {
        AdicionarRemedioActivity form = abrir(null);
        form.findViewById(R.id.corEscolhidaRemedio).performClick();
        // With no purchase recorded, the photo row opens VersaoCompletaActivity instead of the
        // gallery.
        linha(listaDoDialogo(form, "cores"), 13).performClick();

        assertEquals(VersaoCompletaActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
