/*
 * Guidance stylist whose layout is chosen by the integer that each step fragment passes in. Types
 * 0, 1 and 3 give the data policy layout, 2 gives the debug log layout, and any other value, such
 * as 4, gives the custom layout.
 */
package app.renvalia;

import androidx.leanback.widget.GuidanceStylist;

import de.zenrotec.dreamepg.tv.player.R;

public final class GuidanceStylistByType extends GuidanceStylist
{
	public final int styleType;

	public GuidanceStylistByType(int styleType)
	{
		this.styleType = styleType;
	}

	@Override
	public int onProvideLayoutId()
	{
		switch (this.styleType)
		{
			case 0:
			case 3:
				return R.layout.guidedstep_datapolicy_guidance;
			case 1:
				return R.layout.guidedstep_datapolicy_guidance;
			case 2:
				return R.layout.guidedstep_debuglog;
			default:
				return R.layout.guidedstep_custom_guidance;
		}
	}
}
