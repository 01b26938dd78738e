package com.valnodor.telas;

import android.content.Context;
import android.content.Intent;

import com.valnodor.basicas.Remedio;

/**
 * The form of AdicionarRemedioActivity, filled with a stored medicine, which it saves under the
 * same id; RESULT_OK after a save.
 */
public class EditarRemedioActivity extends AdicionarRemedioActivity {

    public static Intent intentEditarRemedioActivity(Context context, Remedio remedio) {
        Intent intent = new Intent(context, EditarRemedioActivity.class);
        intent.putExtra(EXTRA_REMEDIO, remedio.getID());
        return intent;
    }
}
