/*
 * Abstract View base adding only a context constructor and a zero DEFAULT_STATE constant.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public abstract class BaseView extends View {
   public static final int DEFAULT_STATE = 0;

   public BaseView(Context context) {
      super(context);
   }
}
