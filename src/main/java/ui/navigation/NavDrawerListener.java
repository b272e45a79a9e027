/*
 * Reacts to drawer events only when the drawer is its own NavigationView. On open, it posts a
 * runnable built from A3 to the drawer's message queue. On close, it detaches the ViewCallback
 * held in A3.third from the FrameLayout in A3.second. If y2 is set and x2 is non-zero, it then
 * resets x2 and calls h with the view's current width and height.
 */
package ui.navigation;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Objects;

import callbacks.ViewCallback;
import drawer.DrawerCallback;
import holder.ValueHolder;

public final class NavDrawerListener
  implements DrawerCallback
{
  public final NavigationView navigationView;

  public NavDrawerListener(NavigationView navigationView)
  {
    this.navigationView = navigationView;
  }

  @Override
  public final void onDrawerOpened(View drawer)
  {
    NavigationView view = this.navigationView;
    if (drawer == view)
    {
      ValueHolder statusBarBehavior = view.A3;
      Objects.requireNonNull(statusBarBehavior);
      // The work is posted rather than run directly, so it runs on a later pass of the drawer's
      // message queue.
      drawer.post(new androidx.activity.d_2(statusBarBehavior, 24));
    }
  }

  @Override
  public final void onDrawerClosed(View drawer)
  {
    NavigationView view = this.navigationView;
    if (drawer == view)
    {
      ValueHolder statusBarBehavior = view.A3;
      ViewCallback windowInsetsBehavior = (ViewCallback)statusBarBehavior.third;
      if (windowInsetsBehavior != null)
      {
        windowInsetsBehavior.detach((FrameLayout)statusBarBehavior.second);
      }
      if (view.y2)
      {
        int i = view.x2;
        // x2 is cleared before h is called, so closing again does not repeat the call.
        if (i != 0)
        {
          view.x2 = 0;
          view.h(view.getWidth(), view.getHeight());
        }
      }
    }
  }

  @Override
  public final void onDrawerSlide(float slideOffset)
  {
  }
}
