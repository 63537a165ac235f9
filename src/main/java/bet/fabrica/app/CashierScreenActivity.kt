/*
 * Declares an empty class with no members or supertype.
 */
package bet.fabrica.app

class CashierScreenActivity
