/*
 * Declares a class with no members, state or behavior.
 */
package bet.fabrica.app

class HomeActivity {

}
