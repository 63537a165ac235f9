/*
 * Holds one user's cashier figures in two parallel groups, loto and traditional. Each group has an
 * integer quantity and six string-valued figures, and each has its own current balance.
 */
package bet.fabrica.app

 /**
  * As a data class, its equality, hashing and copy cover all seventeen constructor properties.
  */
 data class Cashier(
     val username:String,
     val loto_quantity:Int,
     val loto_entries:String,
     val loto_opened_entries:String,
     val loto_outputs:String,
     val loto_commission:String,
     val loto_releases:String,
     val loto_total:String,
     val traditional_quantity:Int,
     val traditional_entries:String,
     val traditional_opened_entries:String,
     val traditional_outputs:String,
     val traditional_commission:String,
     val traditional_releases:String,
     val traditional_total:String,
     val current_balance_loto:String,
     val current_balance_traditional:String
)
