/*
 * Holds one user record; email is the only nullable field, and both balances are kept as strings.
 */
package bet.fabrica.app

data class UserResponse(val id:Int,val gerente_id:Int,val name:String,val username:String,val email:String?,val nivel:String,val situacao:String,val contato:String,val endereco:String,val site_id:String,val saldo_simples:String,val saldo_casadinha:String)
