/*
 * Declares an empty class with no members, constructor parameters or supertype.
 */
package bet.fabrica.app

class Two500PuleActivity
