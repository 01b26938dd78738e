package com.batch.android.l;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleCappingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final com.batch.android.a.c storage = new com.batch.android.a.c(context);

    private static a modulo(String id, e tipo, b regra) {
        return new a(id, tipo, Collections.singletonMap("abertura", regra));
    }

    @Test
    public void umModuloMostradoDuasVezesAtingeOLimiteDeDuas() {
        a modulo = modulo("boas-vindas", e.ALERT, new b(2, null, null, null));
        d.a().a(storage, modulo);
        assertTrue(d.a().a(context, storage, modulo, "abertura"));

        d.a().a(storage, modulo);

        assertEquals(2, storage.a("boas-vindas").c());
        assertEquals(2, storage.a(e.ALERT).c());
        assertEquals(2, storage.a(e.ALERT).d());
        assertFalse(d.a().a(context, storage, modulo, "abertura"));
        assertTrue(d.a().a(context, storage, modulo, "outro contexto"));
        assertFalse(d.a().a(context, storage, e.ALERT, new b(null, 2, null, null)));
        assertTrue(d.a().a(context, storage, e.LANDING, new b(null, 2, null, null)));
    }

    @Test
    public void umaFalhaAoGravarPorIdNaoImpedeORegistroPorTipo() {
        com.batch.android.a.c falha = new com.batch.android.a.c(context) {
            @Override
            public void a(a module, c uiInfos) {
                throw new IllegalStateException("disco cheio");
            }
        };

        d.a().a(falha, modulo("promo", e.LANDING, null));

        assertNull(falha.a("promo"));
        assertEquals(1, falha.a(e.LANDING).c());
    }

    @Test
    public void pacotesInstaladosBloqueiamOuSaoExigidos() {
        PackageInfo instalado = new PackageInfo();
        instalado.packageName = "com.concorrente";
        shadowOf(context.getPackageManager()).installPackage(instalado);
        List<String> concorrente = Collections.singletonList("com.concorrente");
        List<String> ausente = Collections.singletonList("com.ausente");

        assertFalse(d.a().a(context, storage, modulo("m", e.ALERT, new b(null, null, concorrente, null)), "abertura"));
        assertTrue(d.a().a(context, storage, modulo("m", e.ALERT, new b(null, null, ausente, null)), "abertura"));
        assertFalse(d.a().a(context, storage, modulo("m", e.ALERT, new b(null, null, null, ausente)), "abertura"));
        assertTrue(d.a().a(context, storage, modulo("m", e.ALERT, new b(null, null, null, concorrente)), "abertura"));
        assertTrue(d.a().a(context, storage, modulo("m", e.ALERT, new b(null, null, null, Collections.<String>emptyList())), "abertura"));
    }
}
