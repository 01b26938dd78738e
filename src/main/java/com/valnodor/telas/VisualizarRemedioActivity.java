/*
 * Shows one stored medicine record as a read-only detail screen, found by an integer ID carried in
 * the launching intent. onCreate loads the record, then picks one of two layouts: an image header
 * with a collapsing toolbar, or a plain toolbar. It tints the bars with the record's palette color
 * and fills the text views through helper methods. Those helpers turn stored codes (month index,
 * interval, color ID, sound number) into string resources. The edit button opens the edit screen
 * for a result; when that returns OK, the result data is passed back to this screen's caller and
 * this screen closes.
 */
package com.valnodor.telas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.ValnoDorApplication;
import com.valnodor.R;
import com.valnodor.basicas.Remedio;
import com.valnodor.dialogs.CoresDialog;

import java.util.Calendar;

import list.ActivityBack;

public class VisualizarRemedioActivity extends ActivityBack implements View.OnClickListener {

    /**
     * Extra key for the record's integer ID; the record object itself is never put into the
     * intent.
     */
    public static final String EXTRA_REMEDIO = "remedio";
    /**
     * Refreshed from the system 24-hour setting on every ajustarHorario call.
     */
    private boolean isFormato_24Horas;
    /**
     * AM/PM suffix appended by ajustarHorario. It starts as a single space and is only overwritten
     * in 12-hour mode, so a 24-hour time such as 15:07 comes out as "15:07" followed by two
     * spaces.
     */
    private String formato_hora = " ";
    /**
     * Set in onCreate; every method after the early finish check relies on it being non-null.
     */
    private Remedio remedio;

    /**
     * Builds the launch intent for a record. A null record sends ID 0, which onCreate then looks
     * up like any other ID.
     */
    public static Intent intentVisualizarRemedioActivity(Context context, Remedio remedio) {
        Intent intent = new Intent(context, VisualizarRemedioActivity.class);
        int id = 0;
        if (remedio != null) {
            id = remedio.getID();
        }

        intent.putExtra(EXTRA_REMEDIO, id);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to 0 when the extra is absent.
            remedio = Remedio.getRemedio(this, getIntent().getIntExtra(EXTRA_REMEDIO, 0));
        }

        // An unknown ID ends the screen before any layout is set, since every later step
        // dereferences remedio.
        if (remedio == null) {
            finish();
            return;
        }

        // The bitmap and colorId together decide which layout is used; cor tints whichever bars
        // that layout has.
        Bitmap bm = remedio.getImagem(this);
        int cor = remedio.getColorPallet(this);
        int colorId = remedio.getColorid();

        Toolbar toolbar;
        // The image layout is used only when a bitmap exists and colorId is -1. A record with an
        // image but any other colorId falls through to the plain layout, and its image is not
        // shown.
        if (bm != null && colorId == -1) {
            setContentView(R.layout.remedio_image);

            toolbar = findViewById(R.id.toolbar);
            CollapsingToolbarLayout collapsingLayout = findViewById(R.id.cooltoolbar);

            // Now lets update the AppBarLayout to disable all the view
            // interaction bar its children on touch
            ViewGroup appBarLayout = findViewById(R.id.appbarLayout);
            // Children that are not clickable get a listener that returns true, so their touches
            // are consumed by the listener and never reach the view's own touch handling.
            for (int i = 0; i < appBarLayout.getChildCount(); i++) {
                final View child = appBarLayout.getChildAt(i);

                // Clickable children are left alone; the rest get their touches consumed
                if (!child.isClickable()) {
                    child.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }

            ((ImageView) findViewById(R.id.image)).setImageBitmap(bm);
            collapsingLayout.setTitle(getResources().getString(R.string.tittle_remedio));

            // The scrim and the background share one color, so the collapsed and expanded header
            // look the same color.
            collapsingLayout.setContentScrimColor(cor);
            collapsingLayout.setBackgroundColor(cor);

        } else {
            setContentView(R.layout.remedio);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.tittle_remedio));

            toolbar.setBackgroundColor(cor);
        }

        // Runs after either branch has assigned toolbar, so the action bar and status bar are set
        // up the same way for both layouts.
        setStatusBarColor(cor);
        setSupportActionBar(toolbar);

        // These IDs are looked up the same way for both layouts, so each layout must contain all
        // of them.
        TextView tvNomeRemedio = super.findViewById(R.id.nomeRemedio);
        TextView tvDataInicioRemedio = super.findViewById(R.id.dataInicioRemedio);
        LinearLayout tvMostrarDuracao = super.findViewById(R.id.layout_duracao);
        TextView tvDuracaoRemedio = super.findViewById(R.id.duracaoNotificacoesRemedio);
        TextView tvIntervalo = super.findViewById(R.id.horasIntervalosRemedio);
        TextView tvCor = super.findViewById(R.id.corSelecionadaRemedio);
        TextView tvSom = super.findViewById(R.id.somSelecionadoRemedio);

        tvNomeRemedio.setText(remedio.getNome());

        Calendar dataEHoraInicio = remedio.getDataEHoraInicio();
        // Calendar.MONTH is zero-based, which is the range mesEquivalente expects.
        String dataInicio = ajustarData(dataEHoraInicio.get(Calendar.DAY_OF_MONTH), dataEHoraInicio.get(Calendar.MONTH), dataEHoraInicio.get(Calendar.YEAR));
        String horaInicio = ajustarHorario(dataEHoraInicio.get(Calendar.HOUR_OF_DAY), dataEHoraInicio.get(Calendar.MINUTE));
        String dataEHoraCompleta = dataInicio + ", " + horaInicio;
        tvDataInicioRemedio.setText(dataEHoraCompleta);

        // A duration of 0 hides the whole duration row. 1 uses the singular label, and any other
        // value uses the plural label, e.g. 3 gives "3 " plus x_dias.
        long numeroDias = remedio.getQtdeDias();
        String textoDiasTela;
        if (numeroDias == 0) {
            tvMostrarDuracao.setVisibility(View.GONE);
        } else if (numeroDias == 1) {
            textoDiasTela = numeroDias + " " + getResources().getString(R.string.x_dia);
            tvDuracaoRemedio.setText(textoDiasTela);
        } else {
            textoDiasTela = numeroDias + " " + getResources().getString(R.string.x_dias);
            tvDuracaoRemedio.setText(textoDiasTela);
        }

        // Each stored code is converted to display text by its matching helper below.
        tvIntervalo.setText(textoIntervalo(remedio.getIntervalo()));
        tvCor.setText(textoCor(remedio.getCor()));
        tvSom.setText(soundChoice(remedio.getSom()));

        View editarButton = findViewById(R.id.imgEditarRemedio);
        editarButton.setOnClickListener(this);
    }

    /**
     * Converts a 24-hour clock value for display. In 12-hour mode, hour 0 becomes 12 AM, 12 stays
     * 12 PM, and 15 becomes 3 PM. For example, 15 and 7 give "03:07 PM". In 24-hour mode the hour
     * is kept as given.
     */
    public String ajustarHorario(int horaInicio, int minutoInicio) {
        String horaFormatada;
        String horaCompleta;

        isFormato_24Horas = android.text.format.DateFormat.is24HourFormat(this);

        if (!isFormato_24Horas) {
            if (horaInicio == 0) {
                horaInicio += 12;
                formato_hora = "AM";
            } else if (horaInicio == 12) {
                formato_hora = "PM";
            } else if (horaInicio > 12) {
                horaInicio -= 12;
                formato_hora = "PM";
            } else {
                formato_hora = "AM";
            }
        }

        // Hours and minutes are zero-padded to two digits, so 3 becomes "03".
        if (horaInicio < 10) {
            horaFormatada = "0" + String.valueOf(horaInicio);
        } else {
            horaFormatada = String.valueOf(horaInicio);
        }

        if (minutoInicio < 10) {
            horaCompleta = horaFormatada + ":" + "0" + String.valueOf(minutoInicio) + " " + formato_hora;
        } else {
            horaCompleta = horaFormatada + ":" + String.valueOf(minutoInicio) + " " + formato_hora;
        }

        return horaCompleta;
    }

    /**
     * Joins the zero-padded day, the month name and the year with the R.string.de word. For
     * example, day 5 with month index 2 gives "05", de, the marco string, de, and the year,
     * separated by spaces.
     */
    public String ajustarData(int diaInicio, int mesInicio, int anoInicio) {

        String dataFormatada;
        String dataCompleta;

        if (diaInicio < 10) {
            dataFormatada = "0" + String.valueOf(diaInicio);
        } else {
            dataFormatada = String.valueOf(diaInicio);
        }

        dataCompleta = dataFormatada + " " +
                getResources().getString(R.string.de) + " " +
                mesEquivalente(mesInicio) + " " +
                getResources().getString(R.string.de) + " " +
                String.valueOf(anoInicio);

        return dataCompleta;
    }

    /**
     * Indices 0 to 10 are matched explicitly. Any other value, 11 or anything out of range,
     * returns the dezembro string.
     */
    public String mesEquivalente(int mes) {
        String nomeMes;

        if (mes == 0) {
            nomeMes = getResources().getString(R.string.janeiro);
        } else if (mes == 1) {
            nomeMes = getResources().getString(R.string.fevereiro);
        } else if (mes == 2) {
            nomeMes = getResources().getString(R.string.marco);
        } else if (mes == 3) {
            nomeMes = getResources().getString(R.string.abril);
        } else if (mes == 4) {
            nomeMes = getResources().getString(R.string.maio);
        } else if (mes == 5) {
            nomeMes = getResources().getString(R.string.junho);
        } else if (mes == 6) {
            nomeMes = getResources().getString(R.string.julho);
        } else if (mes == 7) {
            nomeMes = getResources().getString(R.string.agosto);
        } else if (mes == 8) {
            nomeMes = getResources().getString(R.string.setembro);
        } else if (mes == 9) {
            nomeMes = getResources().getString(R.string.outubro);
        } else if (mes == 10) {
            nomeMes = getResources().getString(R.string.novembro);
        } else {
            nomeMes = getResources().getString(R.string.dezembro);
        }

        return nomeMes;
    }

    /**
     * The keys are minute counts: 1440 is one day, 10080 is 7 × 1440 for one week, 21600 is 15 ×
     * 1440, and 30240 is 21 × 1440. Any unmatched value, including 0, returns the um_mes string.
     */
    public String textoIntervalo(long intervaloInicial) {
        String strInterval;

        if (intervaloInicial == 15) {
            strInterval = getResources().getString(R.string.quinze_mins);
        } else if (intervaloInicial == 30) {
            strInterval = getResources().getString(R.string.trinta_mins);
        } else if (intervaloInicial == 45) {
            strInterval = getResources().getString(R.string.quarenta_e_cinco_minutos);
        } else if (intervaloInicial == 60) {
            strInterval = getResources().getString(R.string.uma_hr);
        } else if (intervaloInicial == 120) {
            strInterval = getResources().getString(R.string.duas_hrs);
        } else if (intervaloInicial == 180) {
            strInterval = getResources().getString(R.string.tres_hrs);
        } else if (intervaloInicial == 240) {
            strInterval = getResources().getString(R.string.quatro_hrs);
        } else if (intervaloInicial == 360) {
            strInterval = getResources().getString(R.string.seis_hrs);
        } else if (intervaloInicial == 480) {
            strInterval = getResources().getString(R.string.oito_hrs);
        } else if (intervaloInicial == 600) {
            strInterval = getResources().getString(R.string.dez_hrs);
        } else if (intervaloInicial == 720) {
            strInterval = getResources().getString(R.string.doze_hrs);
        } else if (intervaloInicial == 1440) {
            strInterval = getResources().getString(R.string.um_dia);
        } else if (intervaloInicial == 10080) {
            strInterval = getResources().getString(R.string.uma_semana);
        } else if (intervaloInicial == 21600) {
            strInterval = getResources().getString(R.string.quinze_dias);
        } else if (intervaloInicial == 30240) {
            strInterval = getResources().getString(R.string.vinte_um_dias);
        } else {
            strInterval = getResources().getString(R.string.um_mes);
        }

        return strInterval;
    }

    /**
     * Compares against the CoresDialog color ID constants. Any ID that matches none of them
     * returns the tittle_photo label.
     */
    public String textoCor(int cor) {
        String strCor;

        if (cor == CoresDialog.COLOR_BRANCO_ID) {
            strCor = getResources().getString(R.string.tittle_white_circle);
        } else if (cor == CoresDialog.COLOR_VERMELHO_ID) {
            strCor = getResources().getString(R.string.tittle_red_circle);
        } else if (cor == CoresDialog.COLOR_ROSA_ID) {
            strCor = getResources().getString(R.string.tittle_pink_circle);
        } else if (cor == CoresDialog.COLOR_ROXO_ID) {
            strCor = getResources().getString(R.string.tittle_purple_circle);
        } else if (cor == CoresDialog.COLOR_AZUL_ID) {
            strCor = getResources().getString(R.string.tittle_blue_circle);
        } else if (cor == CoresDialog.COLOR_VERDE_ID) {
            strCor = getResources().getString(R.string.tittle_green_circle);
        } else if (cor == CoresDialog.COLOR_AMARELO_ID) {
            strCor = getResources().getString(R.string.tittle_yellow_circle);
        } else if (cor == CoresDialog.COLOR_LARANJA_ID) {
            strCor = getResources().getString(R.string.tittle_orange_circle);
        } else if (cor == CoresDialog.COLOR_MARROM_ID) {
            strCor = getResources().getString(R.string.tittle_brown_circle);
        } else if (cor == CoresDialog.COLOR_CINZINHA_ID) {
            strCor = getResources().getString(R.string.tittle_weak_gray_circle);
        } else if (cor == CoresDialog.COLOR_CINZAO_ID) {
            strCor = getResources().getString(R.string.tittle_strong_gray_circle);
        } else if (cor == CoresDialog.COLOR_PRETO_ID) {
            strCor = getResources().getString(R.string.tittle_black_circle);
        } else {
            strCor = getResources().getString(R.string.tittle_photo);
        }

        return strCor;
    }

    /**
     * Request code 0 here must match the check in onActivityResult for the close-on-save path to
     * work.
     */
    public void btnEditarTapped() {
        Intent intent = EditarRemedioActivity.intentEditarRemedioActivity(this, remedio);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Sound numbers 1 to 8 map to their own strings. Every other value, including 0 and negatives,
     * returns som_9.
     */
    public String soundChoice(int som) {
        String strSom;

        if (som == 1) {
            strSom = getResources().getString(R.string.som_1);
        } else if (som == 2) {
            strSom = getResources().getString(R.string.som_2);
        } else if (som == 3) {
            strSom = getResources().getString(R.string.som_3);
        } else if (som == 4) {
            strSom = getResources().getString(R.string.som_4);
        } else if (som == 5) {
            strSom = getResources().getString(R.string.som_5);
        } else if (som == 6) {
            strSom = getResources().getString(R.string.som_6);
        } else if (som == 7) {
            strSom = getResources().getString(R.string.som_7);
        } else if (som == 8) {
            strSom = getResources().getString(R.string.som_8);
        } else {
            strSom = getResources().getString(R.string.som_9);
        }

        return strSom;
    }

    /**
     * onStart runs each time the screen becomes visible, so a screen-view hit is sent on every
     * return to this screen, not only on creation.
     */
    @Override
    public void onStart() {
        super.onStart();

        Tracker t = ((ValnoDorApplication) getApplication()).getTracker();
        t.setScreenName("Tela Detalhes Remédio");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only request code 0 with RESULT_OK forwards the edit result and closes this screen. Any
     * other result leaves the screen showing the data it loaded in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            super.setResult(Activity.RESULT_OK, data);
            super.finish();
        }
    }

    /**
     * The title is set again through restoreActionBar after the menu is inflated, using the same
     * string both layouts use in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_medicamento, menu);
        restoreActionBar().setTitle(R.string.tittle_remedio);
        return true;
    }

    /**
     * Only the edit button is registered with this listener in onCreate, so every click delivered
     * here opens the edit screen.
     */
    @Override
    public void onClick(View v) {
        btnEditarTapped();
    }
}
