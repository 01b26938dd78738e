package list;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * An ActivityC whose action bar leads back to the screen that opened it.
 */
public class ActivityBack extends ActivityC {

    public ActionBar restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        return actionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
