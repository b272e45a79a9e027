/*
 * One click listener class serving several unrelated views, with kind choosing the branch and
 * target cast to what that branch needs. The branches show EXIF GPS on a map, close stacking
 * screens, route dialog button messages, forward to a choice dialog, collapse a toolbar action
 * view, perform navigation menu items and switch the histogram height. The target passed at
 * construction must match the kind, or the cast throws.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.internal.NavigationMenuItemView;
import com.elrelia.component.view.HistogramViewV2;

import appcompat.DialogHolder;
import menu.MenuItemData;
import navigation.NavigationPresenter;
import ui.navigation.CarouselHolder;
import ui.navigation.CheckableNavigationView;
import ui.navigation.NavigationMenuPresenter;
import ui.navigation.NavigationMenuState2;
import picker.ChoiceDialogHost;
import widget.ActionViewHolder;

public final class MultiActionClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;

	public MultiActionClickListener ( final Object target, final int kind )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick ( final View v )
	{
		switch ( this.kind )
		{
			case 0:
			{
				final ExifInfoActivity t = (ExifInfoActivity) this.target;
				// Use GPS coordinates of EXIF info to open Google
				// Maps if possible
				final double latitude = t.exif.getGPSPosition ().latitude;
				final double longitude = t.exif.getGPSPosition ().longitude;
				// The geo URI asks a map app to search for the point: latitude 48.1 and longitude
				// 11.5 give geo:0,0?q=48.1,11.5.
				final Uri latLngUri = Uri.parse ( "geo:0,0?q=" + latitude + "," + longitude );
				final Intent i = new Intent ( android.content.Intent.ACTION_VIEW, latLngUri );
				try
				{
					// Any exception from this start, such as no handler, leads to the fallbacks
					// below.
					t.startActivity ( i );
				}
				catch ( final Exception e )
				{
					// Retry the geo location if an activity resolves it
					Intent intent = new Intent ( android.content.Intent.ACTION_VIEW, latLngUri );
					if ( intent.resolveActivity ( t.getPackageManager () ) != null )
						t.startActivity ( intent );
					else
					{
						// Open Google Maps in browser
						final String uri = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
						intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( uri ) );
						// This last start isn't wrapped in a try, so a failure here propagates.
						t.startActivity ( intent );
					}
				}
				break;
			}

			case 1:
			{
				final StackingSetupActivity t = (StackingSetupActivity) this.target;
				t.finish ();
				break;
			}

			case 2:
			{
				final StackingWorkerActivity t = (StackingWorkerActivity) this.target;
				// The dialog fragment, if present, is cancelled before the activity finishes, so
				// its cancel handling runs first.
				if ( t.dialogFragment != null )
					t.dialogFragment.onCancel ( null );
				t.finish ();
				break;
			}

			case 3:
			{
				final DialogHolder t = (DialogHolder) this.target;
				Message m = null;
				// Only the message for the clicked button is sent, and only if one was set.
				// Message.obtain copies it, so the stored template can be sent again on later
				// clicks.
				if ( v == t.positiveButton && t.positiveMessage != null )
					m = Message.obtain ( t.positiveMessage );
				else if ( v == t.negativeButton && t.negativeMessage != null )
					m = Message.obtain ( t.negativeMessage );
				else if ( v == t.neutralButton && t.neutralMessage != null )
					m = Message.obtain ( t.neutralMessage );
				if ( m != null )
					m.sendToTarget ();
				// Message 1 carrying the dialog is sent to the handler every time, whether or not
				// a button message went out.
				t.handler.obtainMessage ( 1, t.dialog ).sendToTarget ();
				break;
			}

			case 4:
			{
				final ChoiceDialogHost t = (ChoiceDialogHost) this.target;
				t.onButtonClicked ();
				break;
			}

			case 5:
			{
				final Toolbar t = (Toolbar) this.target;
				// Collapse the currently expanded action view, if any
				final ActionViewHolder currentExpandedActionView = t.P3;
				final MenuItemData itemData = currentExpandedActionView == null ? null : currentExpandedActionView.currentItem;
				if ( itemData != null )
					itemData.collapseActionView ();
				break;
			}

			case 6:
			{
				final NavigationMenuItemView itemView = (NavigationMenuItemView) v;
				final NavigationPresenter t = (NavigationPresenter) this.target;
				// updateSuspended stays true only while the item action runs and the checked item
				// is set, and it is cleared before the menu view updates.
				if ( t.menuState != null )
					t.menuState.updateSuspended = true;
				final MenuItemData itemData = itemView.getItemData ();
				final boolean successful = t.menu.performItemAction ( itemData, t, 0 );
				// An item counts as checked only if it exists, is checkable and its action
				// succeeded; only then is the menu view updated.
				final boolean checkedItem = itemData != null && itemData.isCheckable () && successful;
				if ( checkedItem )
					t.menuState.setCheckedItem ( itemData );
				if ( t.menuState != null )
					t.menuState.updateSuspended = false;
				if ( checkedItem )
					t.updateMenuView ( false );
				break;
			}

			case 7:
			{
				final CarouselHolder t = (CarouselHolder) v;
				final MenuItemData itemData = t.getItemData ();
				final CheckableNavigationView navigationView = (CheckableNavigationView) this.target;
				final NavigationMenuPresenter presenter = navigationView.presenter;
				final NavigationMenuState2 menuState = navigationView.menuState;
				final boolean successful = presenter.menu.performItemAction ( itemData, menuState, 0 );
				// Here the checked item is set when the action failed or the item is already
				// checked, so a checkable item whose action succeeded but is still unchecked is
				// left alone.
				if ( itemData != null && itemData.isCheckable () && ( !successful || itemData.isChecked () ) )
					navigationView.setCheckedItem ( itemData );
				break;
			}

			default:
			{
				final HistogramViewV2 histogram = (HistogramViewV2) this.target;
				final ViewGroup.LayoutParams lp = histogram.getLayoutParams ();
				// hasData works as the expanded flag: true halves the height and false doubles it,
				// for example 200 to 100 and back to 200. The flag is flipped before the new
				// params are applied.
				if ( histogram.hasData )
					lp.height = histogram.getHeight () / 2;
				else
					lp.height = histogram.getHeight () * 2;
				histogram.hasData = !histogram.hasData;
				histogram.setLayoutParams ( lp );
				break;
			}
		}
	}
}
