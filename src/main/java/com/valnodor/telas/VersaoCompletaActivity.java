package com.valnodor.telas;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.R;
import com.valnodor.ValnoDorApplication;

import list.ActivityBack;
import list.SharedConstant;

/**
 * The purchase of the full version: its price, as the store gave it, and the buy button. Once
 * bought, ActivityC closes this screen with RESULT_OK.
 */
public class VersaoCompletaActivity extends ActivityBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versao_completa);
        setSupportActionBar(findViewById(R.id.toolbar));
        restoreActionBar().setTitle(R.string.versao_completa);

        ((TextView) findViewById(R.id.preco)).setText(SharedConstant.getConfigString(this, "price", ""));
        findViewById(R.id.comprar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseAnItem(PRODUCT_ID);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((ValnoDorApplication) getApplication()).getTracker();
        t.setScreenName("Tela Versão Completa");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
