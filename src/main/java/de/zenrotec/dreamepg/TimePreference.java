/*
 * Dialog preference that stores a time of day as epoch milliseconds. The GregorianCalendar field
 * holds the current value: onSetInitialValue fills it, onBindDialogView copies its hour and minute
 * into the TimePicker built by onCreateDialogView, and a confirmed dialog writes them back and
 * persists calendar.getTimeInMillis. Only hour and minute change there, so the stored millis keep
 * the calendar's date part.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference
{
	/**
	 * Starts at the current time and keeps it whenever no value can be read.
	 */
	public final GregorianCalendar calendar;
	/**
	 * Created in onCreateDialogView, which the dialog calls before onBindDialogView reads it.
	 */
	public TimePicker timePicker = null;

	public TimePreference(final Context context)
	{
		this(context, null);
	}

	public TimePreference(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimePreference(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs);
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
		calendar = new GregorianCalendar();
	}

	@Override
	public final void onBindDialogView(final View v)
	{
		super.onBindDialogView(v);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	public final View onCreateDialogView()
	{
		timePicker = new TimePicker(getContext());
		// Follows the device's 12 or 24 hour setting.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return (timePicker);
	}

	@Override
	public final void onDialogClosed(final boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			// Clearing focus commits a value still being typed into the picker before it is read.
			timePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			setSummary(getSummary());

			// Persists only when the change listener accepts the millis. Example: a calendar at
			// 14:05 on some day and a picker showing 07:30 give that same day at 07:30, and those
			// millis are stored.
			if (callChangeListener(calendar.getTimeInMillis()))
			{
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}

	@Override
	public final Object onGetDefaultValue(final TypedArray a, final int index)
	{
		// The XML default is returned as a string, which onSetInitialValue parses.
		return (a.getString(index));
	}

	@Override
	public final void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue)
	{
		long time = 0;
		if (restorePersistedValue)
		{
			// When restoring with no default, the stored long is used, or the current time if none
			// is stored. With a default, the persisted value is read as a string and parsed as
			// decimal millis.
			if (defaultValue == null)
			{
				time = getPersistedLong(System.currentTimeMillis());
			}
			else
			{
				time = Long.parseLong(getPersistedString((String) defaultValue));
			}
			calendar.setTimeInMillis(time);
		}
		else
		{
			if (defaultValue == null)
			{
				time = System.currentTimeMillis();
				calendar.setTimeInMillis(time);
			}
			else
			{
				try
				{
					// Without restoring, the default string is parsed with the app's time
					// formatter; a ParseException leaves the calendar at its construction time.
					Date date = DateUtils.parse((String) defaultValue, EpgDatabase.getTimeFormatter());
					time = date.getTime();
					calendar.setTimeInMillis(time);
				}
				catch (ParseException e)
				{
				}
			}
		}

		setSummary(getSummary());
	}
}
