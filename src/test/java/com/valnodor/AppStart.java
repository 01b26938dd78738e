package com.valnodor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnodor.telas.AdicionarRemedioActivity;
import com.valnodor.telas.MeusRemediosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: launches the launcher screen under Robolectric, first adding through its add
 * button each medicine named in -Dremedios="A;B", then prints the texts it shows and writes
 * target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "b+pt+BR-w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<MeusRemediosActivity> controller = Robolectric.buildActivity(MeusRemediosActivity.class).setup();
        MeusRemediosActivity tela = controller.get();
        for (String nome : System.getProperty("remedios", "").split(";")) {
            if (nome.trim().isEmpty()) continue;
            tela.findViewById(R.id.imgAddRemedio).performClick();
            AdicionarRemedioActivity form = Robolectric.buildActivity(AdicionarRemedioActivity.class,
                    shadowOf(tela).getNextStartedActivity()).setup().get();
            ((EditText) form.findViewById(R.id.nomeRemedio)).setText(nome.trim());
            form.findViewById(R.id.salvarRemedio).performClick();
            controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View tudo = tela.getWindow().getDecorView();
        imprimir(tudo);
        Bitmap imagem = Bitmap.createBitmap(tudo.getWidth(), tudo.getHeight(), Bitmap.Config.ARGB_8888);
        tudo.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("screen written to target/tela.png");
    }

    private static void imprimir(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
