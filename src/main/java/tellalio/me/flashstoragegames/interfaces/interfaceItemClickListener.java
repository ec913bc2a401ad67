/*
 * Callback reporting a tapped view, its position and whether the press was long.
 */
package tellalio.me.flashstoragegames.interfaces;

import android.view.View;

public interface interfaceItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
