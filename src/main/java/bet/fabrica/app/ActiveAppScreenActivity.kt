/*
 * Declares a class in this package with no body, members or supertype.
 */
package bet.fabrica.app

class ActiveAppScreenActivity
