/*
 * Key function that gives null for any item.
 */
package bet.fabrica.app

private class ItemsDefaultKey : (Any?) -> Void?
{ override fun invoke(item: Any?): Void? = null }
