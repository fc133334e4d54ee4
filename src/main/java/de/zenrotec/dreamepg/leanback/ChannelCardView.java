/*
 * Card view that reapplies CardPresenter's shared colours on every selection change before the
 * base class records it.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;

	public final class ChannelCardView extends ChannelImageCardView
	{
		
		protected ChannelCardView(Context context)
		{
			super(context);
		}
		
		@Override
		public void setSelected(boolean selected)
		{
			CardPresenter.applyColors(this, selected);
			
			super.setSelected(selected);
		}
	}
