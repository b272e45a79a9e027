/*
 * Dispatches a click to one of seven behaviours chosen by kind, with source and value holding the
 * objects that behaviour needs. The behaviours are opening a store page, copying an export log to
 * the clipboard, starting an intent, switching the XMP template choice, splitting an
 * EditToggleButton click between toggle and action, adding a keyword and deleting a keyword. Each
 * branch casts source and value to fixed types, so the constructor arguments must match the kind
 * or onClick throws ClassCastException.
 */
package com.elrelia.component.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.view.EditToggleButton;
import com.tssystems.photomate3.R;

import dialogs.EventBuilder;
import app.gallery.ViewHelper;

public final class ActionClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object value;
	public final Object source;

	/**
	 * Shortcut for kind 2: it stores the context as value and the intent as source, and onClick
	 * later starts that intent.
	 */
	public ActionClickListener ( final Context context, final Intent intent )
	{
		this.kind = 2;
		this.value = context;
		this.source = intent;
	}

	@Override
	public void onClick ( final View v )
	{
		switch ( this.kind )
		{
			case 0:
			{
				// value must be a package name string, and the market URI built from it opens that
				// package's store page.
				final Intent intent = new Intent ( android.content.Intent.ACTION_VIEW, Uri.parse ( "market://details?id=" + (String) this.value ) );
				( (AboutActivity) this.source ).startActivity ( intent );
				break;
			}

			case 1:
			{
				final ExportWorkerActivity activity = (ExportWorkerActivity) this.source;
				final ClipboardManager cm = (ClipboardManager) activity.getSystemService ( Context.CLIPBOARD_SERVICE );
				// If getSystemService returns null, nothing is copied and no toast appears.
				if ( cm != null )
				{
					cm.setPrimaryClip ( ClipData.newPlainText ( "PhotoMate export log", (String) this.value ) );
					Toast.makeText ( activity.hostContext, "Log kopiert", Toast.LENGTH_SHORT ).show ();
				}
				break;
			}

			case 2:
			{
				// A missing handler for the intent is logged instead of crashing the click.
				try
				{
					( (Context) this.value ).startActivity ( (Intent) this.source );
				}
				catch ( final ActivityNotFoundException e )
				{
					Log.e ( "DeferredLifecycleHelper", "Failed to start resolution intent", e );
				}
				break;
			}

			case 3:
			{
				final com.google.android.gms.internal.consent_sdk.p_2 consent = (com.google.android.gms.internal.consent_sdk.p_2) this.source;
				// When consent.g is null, the click opens the template picker. Otherwise the click
				// sets it back to null and restores the button label, so repeated clicks alternate
				// between the two.
				if ( consent.g == null )
					ViewHelper.showXmpTemplatePicker ( (androidx.fragment.app.FragmentActivity) consent.e, null, null, new XmpSavedCallback ( this, 1 ) );
				else
				{
					consent.g = null;
					( (Button) this.value ).setText ( R.string.xmpBatch );
				}
				break;
			}

			case 4:
			{
				final EditToggleButton button = (EditToggleButton) this.source;
				// A touch on the toggle area at the right edge flips the toggle instead of clicking
				if ( button.touchX > button.getWidth () - button.minTouchSize && button.checkboxVisible )
				{
					// The state is flipped and the drawables are redrawn before the listener is
					// called, so the listener receives the new state; null is passed as the button
					// argument.
					button.checked = !button.checked;
					button.updateCompoundDrawables ();
					button.checkedChangeListener.onCheckedChanged ( null, button.checked );
				}
				else
					( (View.OnClickListener) this.value ).onClick ( v );
				break;
			}

			case 5:
				( (EventBuilder) this.source ).addKeywordFrom ( (EditText) this.value );
				break;

			default:
			{
				// Any kind above 5 deletes the keyword held in value. It is dropped from the
				// builder's selection and removed from the keywords table by exact text match,
				// then the list and views are redrawn.
				final EventBuilder builder = (EventBuilder) this.source;
				final String[] args = new String[1];
				EventBuilder.removeSelected ( builder, args[0] = (String) this.value );
				PhotoDatabase.database.delete ( "keywords", "text = ?", args );
				builder.refreshList ();
				builder.updateViews ();
				break;
			}
		}
	}

	public ActionClickListener ( final Object source, final int kind, final Object value )
	{
		this.kind = kind;
		this.source = source;
		this.value = value;
	}
}
