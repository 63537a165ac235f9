/*
 * Declares an empty class with no constructor parameters, members or behavior.
 */
package bet.fabrica.app

class RegulationScreenActivity(
) {
}
