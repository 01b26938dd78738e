package com.valnodor.telas;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.R;
import com.valnodor.ValnoDorApplication;
import com.valnodor.basicas.Remedio;
import com.valnodor.dialogs.CoresDialog;
import com.valnodor.dialogs.DataDialog;
import com.valnodor.dialogs.HoraDialog;
import com.valnodor.dialogs.IntervaloDialog;
import com.valnodor.dialogs.SomDialog;
import com.viewCirculo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

import list.ActivityBack;

/**
 * The form of a new medicine; with EXTRA_REMEDIO it opens filled with that stored medicine and
 * saves it under the same id (EditarRemedioActivity). Each value opens its dialog, and this screen
 * is the dialogs' listener.
 */
public class AdicionarRemedioActivity extends ActivityBack implements View.OnClickListener,
        DataDialog.DateDialogListener, HoraDialog.TimeDialogListener, IntervaloDialog.IntervalDialogListener,
        SomDialog.SoundDialogListener, CoresDialog.CoresDialogListener {

    public static final String EXTRA_REMEDIO = "remedio";
    private static final String TAG_CORES = "cores";
    // CoresDialog starts the camera and the gallery from this activity with these request codes
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private static final int REQUEST_OPEN_GALLERY = 200;
    private static final int[] SONS = {R.string.som_1, R.string.som_2, R.string.som_3, R.string.som_4,
            R.string.som_5, R.string.som_6, R.string.som_7, R.string.som_8, R.string.som_9};

    private Remedio remedio;
    private EditText nome;
    private EditText dias;
    private TextView data;
    private TextView hora;
    private TextView intervalo;
    private TextView som;
    private viewCirculo cor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adicionar_remedio);
        setSupportActionBar(findViewById(R.id.toolbar));

        remedio = Remedio.getRemedio(this, getIntent().getIntExtra(EXTRA_REMEDIO, 0));
        if (remedio == null) {
            Calendar inicio = Calendar.getInstance();
            inicio.set(Calendar.SECOND, 0);
            inicio.set(Calendar.MILLISECOND, 0);
            remedio = new Remedio(0, "", inicio, (Calendar) inicio.clone(), 480, 0,
                    CoresDialog.COLOR_ROSA_ID, 1, 0, false, false, null);
        }
        restoreActionBar().setTitle(remedio.getID() == 0 ? R.string.novo_remedio : R.string.editar_remedio);

        nome = findViewById(R.id.nomeRemedio);
        dias = findViewById(R.id.duracaoNotificacoesRemedio);
        data = findViewById(R.id.dataInicioRemedio);
        hora = findViewById(R.id.horaInicioRemedio);
        intervalo = findViewById(R.id.horasIntervalosRemedio);
        som = findViewById(R.id.somSelecionadoRemedio);
        cor = findViewById(R.id.corEscolhidaRemedio);

        nome.setText(remedio.getNome());
        dias.setText(remedio.getQtdeDias() == 0 ? "" : String.valueOf(remedio.getQtdeDias()));
        intervalo.setText(IntervaloDialog.stringIdDoIntervalo(remedio.getIntervalo()));
        som.setText(SONS[remedio.getSom() - 1]);
        mostrarInicio();
        mostrarCor();

        for (View view : new View[]{data, hora, intervalo, som, cor, findViewById(R.id.salvarRemedio)}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((ValnoDorApplication) getApplication()).getTracker();
        t.setScreenName(remedio.getID() == 0 ? "Tela Adicionar Remédio" : "Tela Editar Remédio");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void mostrarInicio() {
        Calendar inicio = remedio.getDataEHoraInicio();
        data.setText(DateFormat.getDateInstance(DateFormat.LONG).format(inicio.getTime()));
        hora.setText(remedio.adjustTimeString(inicio.get(Calendar.HOUR_OF_DAY), inicio.get(Calendar.MINUTE)));
    }

    /** The medicine's photo, or null when it has a colour. */
    private Bitmap foto() {
        return (remedio.getColorid() == -1) ? remedio.getImagem(this) : null;
    }

    private void mostrarCor() {
        Bitmap imagem = foto();
        if (imagem != null) {
            cor.clearColorFilter();
            cor.setImageBitmap(Remedio.getCircleBitmap(this, imagem));
        } else {
            cor.setImageDrawable(null);
            cor.setColorid(remedio.getColorid());
        }
    }

    @Override
    public void onClick(View v) {
        Calendar inicio = remedio.getDataEHoraInicio();
        switch (v.getId()) {
            case R.id.dataInicioRemedio:
                DataDialog.newInstance(inicio.get(Calendar.DAY_OF_MONTH), inicio.get(Calendar.MONTH),
                        inicio.get(Calendar.YEAR)).show(getSupportFragmentManager(), "data");
                break;
            case R.id.horaInicioRemedio:
                HoraDialog.newInstance(inicio.get(Calendar.HOUR_OF_DAY), inicio.get(Calendar.MINUTE))
                        .show(getSupportFragmentManager(), "hora");
                break;
            case R.id.horasIntervalosRemedio:
                IntervaloDialog.newInstance().show(getSupportFragmentManager(), "intervalo");
                break;
            case R.id.somSelecionadoRemedio:
                SomDialog.newInstance(remedio.getSom()).show(getSupportFragmentManager(), "som");
                break;
            case R.id.corEscolhidaRemedio:
                CoresDialog.newInstance(remedio.getCor(), foto()).show(getSupportFragmentManager(), TAG_CORES);
                break;
            case R.id.salvarRemedio:
                salvar();
                break;
        }
    }

    /**
     * A medicine needs a name. A new one gets the next id; saving sets its alarm.
     */
    private void salvar() {
        String texto = nome.getText().toString().trim();
        if (texto.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.erro_nome_do_remedio)
                    .setNeutralButton(R.string.botao_erro_nome_do_remedio, null)
                    .show();
            return;
        }
        remedio.setNome(texto);
        String textoDias = dias.getText().toString();
        remedio.setQtdeDias(textoDias.isEmpty() ? 0 : Long.parseLong(textoDias));
        remedio.getDataEHora().setTimeInMillis(remedio.getDataEHoraInicio().getTimeInMillis());
        if (remedio.getID() == 0) {
            remedio.setID(Remedio.getNewID(this));
        }
        remedio.save(this, true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDateDialogClick(DialogFragment fragment, int day, int month, int year) {
        remedio.getDataEHoraInicio().set(year, month, day);
        mostrarInicio();
    }

    @Override
    public void onTimeDialogClick(DialogFragment fragment, int hour, int minute, boolean format24h) {
        remedio.getDataEHoraInicio().set(Calendar.HOUR_OF_DAY, hour);
        remedio.getDataEHoraInicio().set(Calendar.MINUTE, minute);
        mostrarInicio();
    }

    @Override
    public void onMinsDialogClick(DialogFragment fragment, int stringID, long value) {
        remedio.setIntervalo(value);
        intervalo.setText(stringID);
    }

    /**
     * SomDialog leaves stopping its preview, saving and dismissing to its listener.
     */
    @Override
    public void onDialogSoundClick(DialogFragment fragment, int id, MediaPlayer mPlayer, boolean save) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (save) {
            remedio.setSom(id);
            som.setText(SONS[id - 1]);
        }
        fragment.dismiss();
    }

    @Override
    public void onDialogColorClick(DialogFragment dialog, int colorId) {
        remedio.setCor(colorId);
        remedio.setIMAGE_PATH(null);
        mostrarCor();
    }

    /**
     * The picture is kept as a file of the app's Images_app folder, stored as "folder|file" as
     * Remedio.getImagem reads it.
     */
    @Override
    public void onDialogPhotoClick(DialogFragment dialog, Uri uri, Bitmap bmp, boolean cameraOrFile) {
        File pasta = getDir("Images_app", MODE_PRIVATE);
        String arquivo = "remedio_" + System.currentTimeMillis() + ".png";
        try (FileOutputStream saida = new FileOutputStream(new File(pasta, arquivo))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, saida);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        remedio.setCor(CoresDialog.COLOR_PHOTO_ID);
        remedio.setIMAGE_PATH(pasta.getAbsolutePath() + "|" + arquivo);
        mostrarCor();
        dialog.dismiss();
    }

    /**
     * The camera and the gallery answer this activity, not CoresDialog, and their results carry
     * data that ActivityC would read as a purchase: they go to the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE_IMAGE || requestCode == REQUEST_OPEN_GALLERY) {
            getSupportFragmentManager().findFragmentByTag(TAG_CORES).onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
