/*
 * Bundles a reference string and a name with an ImageManager.
 */
package bet.fabrica.app.components

data class AnimalItem (val reference:String,val image:ImageManager,val name:String)
