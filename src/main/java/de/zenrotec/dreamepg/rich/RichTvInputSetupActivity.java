/*
 * Activity for the TV input setup; on creation it only inflates the rich_setup layout.
 */
package de.zenrotec.dreamepg.rich;

import android.app.Activity;
import android.os.Bundle;

import de.zenrotec.dreamepg.tv.player.R;

public class RichTvInputSetupActivity extends Activity {
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rich_setup);
	}
}
