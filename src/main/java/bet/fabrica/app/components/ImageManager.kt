/*
 * Holds one Int that the DrawableRes annotation marks as a drawable resource ID.
 */
package bet.fabrica.app.components

import androidx.annotation.DrawableRes

class ImageManager (
    @DrawableRes val imageRes: Int,
)
