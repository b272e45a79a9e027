/*
 * Handles a long click on one camera grid cell: it passes the owning adapter's grid, the adapter
 * itself and the position captured when the cell was built to ViewHelper.updateGridSelection, and
 * returns true to consume the click.
 */
package app.gallery2;

import android.view.View;

import app.gallery.ViewHelper;

public final class CellLongClickListener
    implements View.OnLongClickListener
  {
    public final CameraToggle owner;
    public final int position;

    @Override
    public boolean onLongClick
      (
        View view
      )
      {
        ViewHelper.updateGridSelection(this.owner.grid, this.owner, this.position);
        return true;
      }

    public CellLongClickListener
      (
        CameraToggle CameraToggle,
        int position
      )
      {
        this.owner = CameraToggle;
        this.position = position;
      }

  }
