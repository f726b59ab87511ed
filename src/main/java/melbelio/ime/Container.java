/*
 * Lays out its children in a LinearLayout whose measured size comes from the display alone; the
 * width and height offered by the parent are ignored.
 */
package melbelio.ime;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Container extends LinearLayout {

  public Container(Context context) {
    super(context);
  }

  // Full screen width; the height depends only on the display resolution
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    WindowManager winMgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    winMgr.getDefaultDisplay().getMetrics(metrics);
    // A display counts as high resolution if either side reaches 800 px, so 480x800 gives a height
    // of 57 and 320x480 gives 43; these heights are raw pixels, not scaled by density.
    boolean hires = metrics.widthPixels >= 800 || metrics.heightPixels >= 800;
    super.onMeasure(MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(hires ? 57 : 43, MeasureSpec.EXACTLY));
  }
}
