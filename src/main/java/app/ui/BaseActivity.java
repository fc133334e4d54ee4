/*
 * Abstract activity base that is both property-change and dialog listener, and holds static state
 * every subclass shares: a pending-event list, a current service and a title.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.callbacks.DialogListener;
import data.EventLogger2;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements PropertyChangeListener, DialogListener{
	
	public final static ArrayList pendingEvents = new ArrayList();
	
	public static EventLogger2 currentService = null;
	public static String currentTitle = "";
	
}
