/*
 * Holds one medication's schedule and display state, draws itself as a row in a generic
 * RecyclerView adapter, and stores itself through Database. bindView fills the row from the
 * fields. It shows either a colour resource or a circular crop of the stored photo, and wires the
 * pending-count badge to a dialog whose buttons change pendencia or open AdiarDialog, then save
 * and rebind the row. takeNextNotificationTime moves dataEHora forward from dataEHoraInicio in
 * steps of intervalo minutes, and sets finalizado once qtdeDias days have passed. save can
 * dispatch a notification after the database write, and delete can cancel notifications before the
 * row is removed.
 */
package com.valnodor.basicas;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valnodor.R;
import com.valnodor.broadcastReceivers.Notificacao;
import com.valnodor.dados.bd.Database;
import com.valnodor.dialogs.AdiarDialog;
import com.valnodor.dialogs.CoresDialog;
import com.viewCirculo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import list.AdapterReciclerViewGeneric;
import list.ElementReciclerView;

/**
 * The ElementReciclerView side consists of getID, getXMLid and bindView; everything else is
 * schedule data, image and colour helpers, and database access.
 */
public class Remedio implements Serializable, ElementReciclerView {

    /**
     * A fixed serialVersionUID lets serialized instances deserialize after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private int ID;
    private String nome;
    /**
     * Every notification time is counted from this anchor by stepping intervalo minutes.
     */
    private Calendar dataEHoraInicio;
    /**
     * Holds the next notification time; takeNextNotificationTime overwrites it in place, so anyone
     * holding the same Calendar sees the change.
     */
    private Calendar dataEHora;
    /**
     * Zero makes takeNextNotificationTime return without touching any state.
     */
    private long intervalo; // expressa em minutos
    /**
     * Zero or negative skips the end-date check, so finalizado is then left as it is.
     */
    private long qtdeDias; // qtde de dias que o remédio deve ser tomado
    /**
     * A CoresDialog colour id, turned into a colour resource by getColorid.
     */
    private int cor;
    private int som;
    /**
     * Count shown on the row badge; refreshTomeiPending lowers it by one and never below zero.
     */
    private int pendencia;
    private boolean suspender;
    private boolean finalizado;
    private int adiamento; // qtde de vezes que o usuário adiou a notificação
    /**
     * Either "directory|file name" or a single path resolved through the FileProvider; null means
     * no photo.
     */
    private String IMAGE_PATH;
    /**
     * Package-private and false by default; when true, adjustTimeString switches to a 12-hour
     * clock with AM/PM.
     */
    boolean formato_horario;

    /**
     * adiamento is not a parameter, so every new instance starts with zero postponements.
     */
    public Remedio(int id, String nome, Calendar dataEHoraInicio,
                   Calendar dataEHora, long intervalo, long dias, int cor, int som,
                   int pendencia, boolean suspender, boolean finalizado, String image) {
        super();
        ID = id;
        this.nome = nome;
        this.dataEHoraInicio = dataEHoraInicio;
        this.dataEHora = dataEHora;
        this.intervalo = intervalo;
        this.qtdeDias = dias;
        this.cor = cor;
        this.som = som;
        this.pendencia = pendencia;
        this.suspender = suspender;
        this.finalizado = finalizado;
        adiamento = 0;
        IMAGE_PATH = image;
    }

    @Override
    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Calendar getDataEHoraInicio() {
        return dataEHoraInicio;
    }

    public void setDataEHoraInicio(Calendar dataEHoraInicio) {
        this.dataEHoraInicio = dataEHoraInicio;
    }

    public Calendar getDataEHora() {
        return dataEHora;
    }

    public void setDataEHora(Calendar dataEHora) {
        this.dataEHora = dataEHora;
    }

    public long getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(long intervalo) {
        this.intervalo = intervalo;
    }

    public long getQtdeDias() {
        return qtdeDias;
    }

    public void setQtdeDias(long dias) {
        this.qtdeDias = dias;
    }

    public int getCor() {
        return cor;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public int getSom() {
        return som;
    }

    public void setSom(int som) {
        this.som = som;
    }

    public int getPendencia() {
        return pendencia;
    }

    public void setPendencia(int pendencia) {
        this.pendencia = pendencia;
    }

    public boolean isSuspender() {
        return suspender;
    }

    public void setSuspender(boolean suspender) {
        this.suspender = suspender;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public int getAdiamento() {
        return adiamento;
    }

    public void setAdiamento(int adiamento) {
        this.adiamento = adiamento;
    }

    public String getIMAGE_PATH() {
        return IMAGE_PATH;
    }

    public void setIMAGE_PATH(String path) {
        IMAGE_PATH = path;

    }

    /**
     * Retorna o recurso de cor para a cor escolhida pelo usuário
     */
    public int getColorid() {
        // Returns an R.color id, or -1 for an unknown cor; callers read -1 as "take the colour
        // from the photo". The white choice maps to transparent, a positive id, so it never falls
        // back to the photo.
        int colorid = -1;
        switch (this.getCor()) {
            case CoresDialog.COLOR_BRANCO_ID:
                colorid = R.color.transparent;
                break;
            case CoresDialog.COLOR_VERMELHO_ID:
                colorid = R.color.red;
                break;
            case CoresDialog.COLOR_ROSA_ID:
                colorid = R.color.pink;
                break;
            case CoresDialog.COLOR_ROXO_ID:
                colorid = R.color.purple;
                break;
            case CoresDialog.COLOR_AZUL_ID:
                colorid = R.color.blue;
                break;
            case CoresDialog.COLOR_VERDE_ID:
                colorid = R.color.green;
                break;
            case CoresDialog.COLOR_AMARELO_ID:
                colorid = R.color.yellow;
                break;
            case CoresDialog.COLOR_LARANJA_ID:
                colorid = R.color.orange;
                break;
            case CoresDialog.COLOR_MARROM_ID:
                colorid = R.color.brown;
                break;
            case CoresDialog.COLOR_CINZINHA_ID:
                colorid = R.color.weak_gray;
                break;
            case CoresDialog.COLOR_CINZAO_ID:
                colorid = R.color.strong_gray;
                break;
            case CoresDialog.COLOR_PRETO_ID:
                colorid = R.color.black;
                break;
            default:
                colorid = -1;
        }
        return colorid;
    }

    /**
     * Retorna o recurso da imagem do remedio
     */
    public android.graphics.Bitmap getImagem(Context ctx) {
        Bitmap bitmap = null;
        if (IMAGE_PATH != null) {
            try {
                // The split limit of 2 makes only the first bar a separator, e.g.
                // "/sdcard/Pictures|a|b.jpg" gives directory "/sdcard/Pictures" and file
                // "a|b.jpg".
                if (IMAGE_PATH.contains("|")) {
                    String[] path_split = IMAGE_PATH.split("\\|", 2);
                    File f = new File(path_split[0], path_split[1]);
                    bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.fromFile(f));
                } else {

                    // getUriForFile throws IllegalArgumentException when the path is outside the
                    // provider's configured roots; that is not an IOException, so it passes this
                    // catch and reaches the caller.
                    Uri photoURI = FileProvider.getUriForFile(ctx, "com.valnodor.fileprovider"
                            , new File(IMAGE_PATH));
                    bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), photoURI);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The loaded bitmap is shrunk right away, so callers never hold the full-resolution
            // image.
            if (bitmap != null)
                bitmap = resize(bitmap, ctx);
        }
        return bitmap;
    }

    private String[] separePathAndFilename(String string_completa) {
        String[] retorno;
        try {
            if (string_completa.contains("|")) {
                retorno = new String[2];
                String[] partes = string_completa.split("\\|");
                if (partes.length >= 2) {
                    retorno[0] = partes[0];
                    retorno[1] = partes[partes.length - 1];

                } else {
                    retorno = new String[1];
                    retorno[0] = string_completa;
                }
            } else {
                retorno = new String[1];
                retorno[0] = string_completa;
            }
        } catch (Exception e) {
            retorno = new String[1];
            retorno[0] = string_completa;
        }

        return retorno;
    }

    /**
     * Scales down so the height becomes 192dp, and never scales up. Example: at density 2.0 the
     * target is 384 px; a 1000x800 bitmap gets scale 0.48 and becomes 480x384 (the +0.5 rounds to
     * nearest). When it shrinks, the input bitmap is recycled, so callers must use only the
     * returned one.
     */
    public static Bitmap resize(Bitmap bitmap, Context ctx) {
        // Without display metrics the density is unknown, so the bitmap is returned at its
        // original size.
        if (ctx == null || ctx.getResources() == null || ctx.getResources().getDisplayMetrics() == null)
            return bitmap;
        float desiredHeight = ((192 * ctx.getResources().getDisplayMetrics().density));
        float scale = desiredHeight / bitmap.getHeight();
        Log.v("photo", "scale = " + scale);
        if (scale < 1 && scale > 0) {
            int xSize = (int) (bitmap.getWidth() * scale + 0.5);
            int ySize = (int) (bitmap.getHeight() * scale + 0.5);
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, xSize, ySize, false);
            bitmap.recycle();
            return resized;
        } else {
            return bitmap;
        }
    }

    private Bitmap getBitmapFromUri(Context context, Uri destinationUri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(destinationUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public int getColorPallet(Context ctx) {
        return getColorPallet(ctx, null);
    }

    /**
     * Starts from pink; that stays the result for the white choice (transparent) and whenever no
     * palette swatch can be read. Positive colour ids resolve directly; -1 derives the colour from
     * the photo.
     */
    public int getColorPallet(Context ctx, Bitmap imagem) {
        Resources resources = ctx.getResources();
        int colorId = getColorid();
        int color = resources.getColor(R.color.pink);
        if (colorId != R.color.transparent) {
            if (colorId > 0) {
                color = resources.getColor(colorId);
            } else {
                Bitmap bitmap = null;
                // Only a bitmap loaded here is recycled at the end; a caller-supplied imagem is
                // left for the caller to manage.
                if (imagem == null)
                    bitmap = getImagem(ctx);
                imagem = imagem == null ? bitmap : imagem;
                if (imagem != null) {
                    try {
                        // Swatches are tried in order: dark vibrant, vibrant, dark muted, muted. A
                        // swatch that is absent comes back null, its getRgb throws, and the catch
                        // moves on to the next one.
                        Palette workColor = Palette.from(imagem).generate();
                        try {
                            color = workColor.getDarkVibrantSwatch().getRgb();
                        } catch (Exception e1) {
                            try {
                                color = workColor.getVibrantSwatch().getRgb();
                            } catch (Exception e2) {
                                try {
                                    color = workColor.getDarkMutedSwatch().getRgb();
                                } catch (Exception e3) {
                                    try {
                                        color = workColor.getMutedSwatch().getRgb();
                                    } catch (Exception e4) {

                                    }
                                }
                            }
                        }
                        if (bitmap != null)
                            bitmap.recycle();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return color;
    }

    /**
     * Crops the centred square of the shorter side and draws it scaled into a circle at most 52dp
     * wide. Example: a 300x200 bitmap at density 2.0 gives size 104, square 200 and source rect x
     * 50..250, so the output is 104x104. A source smaller than 52dp keeps its own size.
     */
    public static Bitmap getCircleBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int size = (int) (52 * context.getResources().getDisplayMetrics().density + 0.5f); //52dp

        final int color = context.getResources().getColor(R.color.blue);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int squareBitmapWidth = Math.min(width, height);
        int outputSize = Math.min(squareBitmapWidth, size);
        // Initializing a new Bitmap object
        int srcCenter_x = (bitmap.getWidth() - squareBitmapWidth) / 2;
        int srcCenter_y = (bitmap.getHeight() - squareBitmapWidth) / 2;
        Bitmap outputBitmap = Bitmap.createBitmap(
                outputSize,
                outputSize,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect from = new Rect(srcCenter_x, srcCenter_y, srcCenter_x + squareBitmapWidth, srcCenter_y + squareBitmapWidth);
        Rect to = new Rect(0, 0, outputSize, outputSize);
        RectF rectF = new RectF(to);

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the circle transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The blue oval is only a mask: with SRC_IN, the photo is kept only where the oval was
        // painted, and the blue itself is replaced by photo pixels.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, from, to, paint);

        return outputBitmap;
    }


    @Override
    public int getXMLid() {
        // Layout id this element uses for its row view.
        return R.layout.remedio_list_item;
    }

    @Override
    public void bindView(final View view, final AdapterReciclerViewGeneric adapterReciclerViewGeneric, final int position) {
        viewCirculo imagemCor = view.findViewById(R.id.corEscolhidaRemedio);
        TextView nomeRemedio = view.findViewById(R.id.nomeDoRemedio);
        TextView estadoAtual = view.findViewById(R.id.estadoAtual);
        TextView pendencia = view.findViewById(R.id.notificacoesPendentesRemedio);
        View containerPendencia = view.findViewById(R.id.notificacoesLayout);
        View linha_separadora = view.findViewById(R.id.line);
        // The separator is hidden on an activated row and on the last row, so no line appears
        // below the list.
        if (view.isActivated() || position == adapterReciclerViewGeneric.getItemCount() - 1)
            linha_separadora.setVisibility(View.GONE);
        else
            linha_separadora.setVisibility(View.VISIBLE);
        // A positive id, including transparent for white, draws the colour; only -1 tries the
        // photo.
        if (getColorid() > 0) {
            imagemCor.setColorid(getColorid());
            imagemCor.setImageResource(R.drawable.icone_transparente);
        } else {
            // A null image throws at recycle(). Any failure here shows the transparent icon
            // instead, and leaves the chosen colour as it is. The circle is drawn into a new
            // bitmap, so the source can be recycled.
            try {
                Context ctx = view.getContext();
                Bitmap imagem = getImagem(ctx);
                Bitmap circulo = getCircleBitmap(ctx, imagem);
                imagem.recycle();
                Drawable drawable = new BitmapDrawable(ctx.getResources(), circulo);
                imagemCor.setImageDrawable(drawable);
            } catch (Exception e) {
                imagemCor.setColorid(R.color.transparent);
                imagemCor.setImageResource(R.drawable.icone_transparente);
            }
        }

        //preenchendo cores e nome
        nomeRemedio.setText(getNome());
        // The cast needs the row's context to be an AppCompatActivity, for the layout inflater and
        // for the fragment manager that AdiarDialog uses; any other context throws
        // ClassCastException.
        final AppCompatActivity context = (AppCompatActivity) view.getContext();
        // Order of precedence for the status text: finished, then suspended, then the next date
        // and time taken from dataEHora.
        if (isFinalizado()) {
            estadoAtual.setText(context.getResources().getString(R.string.meus_remedios_row_finalizado));
        } else {
            if (isSuspender()) {
                estadoAtual.setText(context.getResources().getString(R.string.meus_remedios_row_suspenso));
            } else
                estadoAtual.setText(context.getResources().getString(R.string.meus_remedios_row_proximo) + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(getDataEHora().getTimeInMillis())) + " " + adjustTimeString(getDataEHora().get(Calendar.HOUR_OF_DAY), getDataEHora().get(Calendar.MINUTE)));
        }
        // The badge and its container show only when at least one notification is pending.
        if (getPendencia() > 0) {
            containerPendencia.setVisibility(View.VISIBLE);
            pendencia.setVisibility(View.VISIBLE);
            pendencia.setText(String.valueOf(getPendencia()));
        } else {
            containerPendencia.setVisibility(View.GONE);
            pendencia.setVisibility(View.GONE);
        }

        containerPendencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog dialog = new Dialog(context);
                View view = context.getLayoutInflater().inflate(R.layout.dialog_confirmar_tomou_remedio, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                Button tomei = view.findViewById(R.id.tomeiRemedio);
                Button adiar = view.findViewById(R.id.adiarRemedio);

                // if button is clicked, close the custom dialog
                tomei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lowers pendencia before saving, so the stored row and the rebound view
                        // both show the new count.
                        refreshTomeiPending();
                        dialog.dismiss();
                        save(context);
                        adapterReciclerViewGeneric.notifyItemChanged(position);
                    }
                });
                adiar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pendencia is not changed here; AdiarDialog is shown, and save runs right
                        // after show returns, before the user acts in that dialog.
                        dialog.dismiss();
                        refreshAdiarPending(context);
                        save(context);
                        adapterReciclerViewGeneric.notifyItemChanged(position);
                    }
                });
                dialog.show();

            }
        });

    }

    /**
     * At zero nothing changes, so repeated taps can't go negative.
     */
    public void refreshTomeiPending() {
        int pendencia = getPendencia();
        if (pendencia > 0)
            setPendencia(--pendencia);
    }

    /**
     * The dialog gets this instance; the localized "adiar" string is used as the fragment tag.
     */
    public void refreshAdiarPending(AppCompatActivity appCompatActivity) {
        AdiarDialog adiarDialog = AdiarDialog.newAdiar(this);
        adiarDialog.show(appCompatActivity.getSupportFragmentManager(), appCompatActivity.getResources().getString(R.string.adiar));
    }

    /**
     * Pads hour and minute to two digits and appends a suffix. With formato_horario true, 0:05
     * gives "12:05 AM", 12:30 gives "12:30 PM" and 15:07 gives "03:07 PM". With it false, 9:05
     * gives "09:05" followed by two spaces, the separator plus the default " " suffix.
     */
    public String adjustTimeString(int horaDoDia, int min) {
        String extra = " ";
        if (formato_horario) {
            if (horaDoDia == 0) {
                horaDoDia = 12;
                extra = "AM";
            } else if (horaDoDia == 12) {
                extra = "PM";
            } else if (horaDoDia > 12) {
                horaDoDia = horaDoDia - 12;
                extra = "PM";
            } else {
                extra = "AM";
            }
        }
        String hora = "";
        if (horaDoDia < 10)
            hora = "0" + String.valueOf(horaDoDia);
        else
            hora = String.valueOf(horaDoDia);

        if (min < 10) {
            hora = hora + ":" + "0" + String.valueOf(min) + " " + extra;
            return hora;
        }

        hora = hora + ":" + String.valueOf(min) + " " + extra;
        return hora;
    }


    /**
     * Convenience form that passes true.
     */
    public Remedio takeNextNotificationTime() {
        return takeNextNotificationTime(true);
    }

    /**
     * Returns this for chaining. Example: start day 1 at 08:00, interval 480 minutes, now day 1 at
     * 17:30; the loop goes 08:00, 16:00, then day 2 at 00:00, which becomes dataEHora.
     */
    public Remedio takeNextNotificationTime(boolean finishPassedValue) {

        final Calendar currentTime = Calendar.getInstance();
        final Calendar startTime = getDataEHoraInicio();
        final Calendar notificationTime = getDataEHora();
        final int interval = (int) getIntervalo();
        // Returning early at zero is required, because adding zero minutes would never move the
        // loop past the current time.
        if (interval == 0)
            return this;
        int dias = (int) getQtdeDias();

        // The end is start plus qtdeDias days. finalizado is recomputed on every call, so it goes
        // back to false if the start moves later or the date goes back.
        if (dias > 0) {
            Calendar endTime = (Calendar) startTime.clone();
            endTime.add(Calendar.DAY_OF_MONTH, dias);
            if (currentTime.after(endTime)) {
                setFinalizado(true);
            } else
                setFinalizado(false);
        }

        // A finished medication keeps its last dataEHora unchanged.
        if (!isFinalizado()) {
            final Calendar nextNotificationTime = (Calendar) startTime.clone();
            // add intervals until the next time is in future
            while (nextNotificationTime.compareTo(currentTime) < 0) {
                nextNotificationTime.add(Calendar.MINUTE, interval);
            }

            // Copies the time into the existing dataEHora object instead of replacing the
            // reference.
            notificationTime.setTimeInMillis(nextNotificationTime.getTimeInMillis());
        }
        return this;
    }

    /**
     * Saves without scheduling a notification.
     */
    public boolean save(Context context) {
        return save(context, false);
    }


    /**
     * Salva no banco dados o remedio.
     *
     * @param createNotification quando for true, cria uma notificacao depois de salvar o remedio no banco de dados
     */

    public boolean save(Context context, boolean createNotification) {
        // The notification is dispatched even if the write fails; the return value reflects only
        // the database result.
        boolean salvo = Database.newInstace(context).saveRemedio(this);
        if (createNotification) {
            Notificacao.dispatchNotification(context, this);
        }
        return salvo;
    }

    public boolean delete(Context context, boolean deleteNotifications) {
        // Cancels first so that no alarm is left behind for a row that is about to be removed.
        if (deleteNotifications) {
            Notificacao.cancelNotification(context, this);
        }
        return Database.newInstace(context).deleteRemedio(this);
    }

    /**
     * One above the largest stored id; two calls before either record is saved return the same
     * value.
     */
    public static int getNewID(Context context) {
        return (Database.newInstace(context).maxIDRemedio() + 1);
    }

    public static List<Remedio> getAllRemedio(Context context) {
        return Database.newInstace(context).listRemedio();
    }

    public static Remedio getRemedio(Context context, int id) {
        return Database.newInstace(context).findRemedioByID(id);
    }

}
