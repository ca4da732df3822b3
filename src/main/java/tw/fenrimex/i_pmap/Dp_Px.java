/*
 * Converts dp to pixels as dp times densityDpi over 160; at 480 dpi, 10 dp gives 30 px.
 */
package tw.fenrimex.i_pmap;

import android.content.Context;
import android.util.DisplayMetrics;

public class Dp_Px {
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
}
