/*
 * Declares TicketsScreenActivity as a plain class with no members, no superclass and no behaviour.
 */
package bet.fabrica.app

class TicketsScreenActivity {

}
