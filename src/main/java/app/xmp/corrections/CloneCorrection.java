/*
 * A BrushCorrection that keeps all of its point storage and drawing and reports only the clone
 * name resource.
 */
package app.xmp.corrections;

import app.crop.RawSettings;

import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

public final class CloneCorrection extends BrushCorrection {
  public CloneCorrection(RawSettings rawSettings, Node node) {
    super(rawSettings, node);
  }

  @Override public final int getNameResource() {
    return R.string.cloneName;
  }
}
