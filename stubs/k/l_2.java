package k;

import android.view.Menu;

/** Stand-in for androidx.appcompat.view.menu.MenuBuilder: {@code s} is its optional-icons flag. */
public abstract class l_2 implements Menu {
    public boolean s;
}
