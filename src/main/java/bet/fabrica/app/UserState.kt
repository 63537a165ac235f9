/*
 * Holds a smaller user snapshot whose id accepts any Number, not only Int.
 */
package bet.fabrica.app

data class UserState(val id:Number, val name:String,val situacao:String,val username:String,val site_id:String)
