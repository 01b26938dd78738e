/*
 * Tests of the paid state kept in SharedConstant's "premium" config. Purchases come from the
 * IabHelper stub, whose store holds nothing until recordPurchase adds a SKU. They also come from a
 * purchase result delivered straight to VersaoCompletaActivity, or from an offer passed to
 * onRedeemAutomaticOffer. Each test opens real activities with abrir and then reads the stored
 * config and the visible views.
 */
package com.valnodor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.batch.android.Offer;
import com.util.IabHelper;
import com.valnodor.telas.MeusRemediosActivity;
import com.valnodor.telas.VersaoCompletaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import list.SharedConstant;

public class VersaoCompletaTest extends AppTest {

    /**
     * Builds the activity with no intent, runs setup(), then calls idle() before returning, so the
     * results of opening are in place when the test reads them.
     */
    private <T extends Activity> T abrir(Class<T> tela) {
        T aberta = Robolectric.buildActivity(tela).setup().get();
        idle();
        return aberta;
    }

    private boolean premium() {
        // Default false, so a key that was never written reads as the free version.
        return SharedConstant.getConfigBoolean(app, "premium", false);
    }

    @Test
    public void aLojaSemCompraDeixaOAppGratisEUmaCompraOLibera() {
        abrir(MeusRemediosActivity.class);
        assertFalse(premium());
        // The price is stored from the store's product listing, so it equals the stub's fixed
        // PRICE.
        assertEquals(IabHelper.PRICE, SharedConstant.getConfigString(app, "price", ""));

        // The SKU is recorded in the stub store, so the next screen that queries the inventory
        // finds the purchase, marks the app premium and hides the ads.
        IabHelper.recordPurchase("version.without.ads");
        MeusRemediosActivity tela = abrir(MeusRemediosActivity.class);
        assertTrue(premium());
        assertEquals(View.GONE, tela.findViewById(R.id.ads).getVisibility());
        abrir(VersaoCompletaActivity.class);
        assertTrue(premium());
    }

    @Test
    public void comprarSemPagarNaoMudaNada() {
        abrir(MeusRemediosActivity.class);
        VersaoCompletaActivity tela = abrir(VersaoCompletaActivity.class);
        assertEquals(IabHelper.PRICE, ((TextView) tela.findViewById(R.id.preco)).getText().toString());

        // The store answers no purchase here, so the click must leave the flag false and the
        // screen open.
        tela.findViewById(R.id.comprar).performClick();
        idle();

        assertFalse(premium());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void aRespostaDaCompraLiberaEFechaATela() {
        VersaoCompletaActivity tela = abrir(VersaoCompletaActivity.class);
        // Mimics the store's answer: response code 0 plus purchase data whose developerPayload
        // "#abc" is expected to be saved.
        Intent compra = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"developerPayload\":\"#abc\",\"purchaseToken\":\"token\"}");

        // Delivered under request code 1001. On success the screen stores the payload, sets
        // premium and finishes with RESULT_OK.
        shadowOf(tela).callOnActivityResult(1001, Activity.RESULT_OK, compra);

        assertTrue(premium());
        assertEquals("#abc", SharedConstant.getConfigString(app, "developerPayload", ""));
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    @Test
    public void umaOfertaComRecursosDaAVersaoCompleta() {
        MeusRemediosActivity tela = abrir(MeusRemediosActivity.class);
        // An offer with no features (hasFeatures() false) must change nothing; one with a feature
        // sets appGratis and premium and shows the free-app message.
        tela.onRedeemAutomaticOffer(new Offer(Collections.<String>emptyList()));
        assertFalse(SharedConstant.getConfigBoolean(app, "appGratis", false));

        tela.onRedeemAutomaticOffer(new Offer(List.of("sem_anuncios")));
        idle();

        assertTrue(SharedConstant.getConfigBoolean(app, "appGratis", false));
        assertTrue(premium());
        assertEquals(app.getString(R.string.mensagem_app_gratis),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, tela.findViewById(R.id.ads).getVisibility());
    }
}
