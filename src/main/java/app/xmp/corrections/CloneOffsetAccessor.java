/*
 * Read and write access to a correction's horizontal and vertical clone offsets.
 */
package app.xmp.corrections;

public interface CloneOffsetAccessor {

  boolean hasCloneOffset();

  void setCloneOffsetY(float v);

  float getCloneOffsetX();

  float getCloneOffsetY();

  void setCloneOffsetX(float v);
}
